/*
 * Client for the account server's calls. Each public method picks an HTTP method, a path, the
 * request's params and a pair of handlers, then hands them to send. send adds the partner
 * credentials, signs the values, builds a query string for GET or a form body otherwise, and
 * enqueues the call on the instance's OkHttpClient. Register and the login variants go through
 * signIn, which, on success, saves the user, tracks the event and starts device registration
 * before calling back.
 */
package com.dalmedor.sdk.services

import android.util.Log
import com.dalmedor.sdk.commons.AMApplication
import com.dalmedor.sdk.commons.AMSignature
import com.dalmedor.sdk.models.AMBaseRequest
import com.dalmedor.sdk.models.AMBaseResponse
import com.dalmedor.sdk.models.AMConfig
import com.dalmedor.sdk.models.AMConfigResponse
import com.dalmedor.sdk.models.AMDeviceRequest
import com.dalmedor.sdk.models.AMPasswordRequest
import com.dalmedor.sdk.models.AMProductResponse
import com.dalmedor.sdk.models.AMRechargeRequest
import com.dalmedor.sdk.models.AMRegisterRequest
import com.dalmedor.sdk.models.AMRegisterResponse
import com.dalmedor.sdk.models.AMUser
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Talks to the game's account server at AMSdkConfig.apiUrl. Every call sends the request's params
 * with the partner credentials and a sign over them, and answers on OkHttp's thread.
 */
class AMServices {
    companion object {
        val TAG: String = AMServices::class.java.simpleName

        /**
         * Process-wide instance; its OkHttpClient is reused for every call made through it.
         */
        val shared = AMServices()
    }

    private val client = OkHttpClient()

    fun config(onComplete: (AMConfigResponse) -> Unit) {
        send(AMMethod.GET, "config", AMBaseRequest().getBaseParams(),
            { error -> onComplete(AMConfigResponse.from(0, error)) }) { json ->
            val response = try {
                AMConfigResponse.from(json)
            } catch (e: Exception) {
                // Unparseable JSON becomes the same code-0 failure carrying the exception message,
                // instead of throwing on OkHttp's thread.
                AMConfigResponse.from(0, e.localizedMessage ?: "")
            }
            if (response.isSuccess) {
                // AMConfig changes only on success, so a failed fetch keeps the previous flags.
                AMConfig.update(response.data)
            }
            onComplete(response)
        }
    }

    fun termInfo() {
        // There is no caller callback: the outcome goes only to TermInfoErrorHandler and
        // TermInfoJsonHandler.
        send(AMMethod.GET, "term", AMBaseRequest().getBaseParams(), TermInfoErrorHandler, TermInfoJsonHandler)
    }

    fun register(request: AMRegisterRequest, onComplete: (AMRegisterResponse) -> Unit) {
        // Register is tracked as AMTracking.register, while every login variant below uses
        // AMTracking.login.
        signIn("register", request.params, AMTracking.register, RegisterLogger, RegisterErrorHandler(onComplete), onComplete)
    }

    fun login(request: AMRegisterRequest, onComplete: (AMRegisterResponse) -> Unit) {
        signIn("login", request.params, AMTracking.login, LoginLogger, LoginErrorHandler(onComplete), onComplete)
    }

    fun loginSocial(request: AMRegisterRequest, onComplete: (AMRegisterResponse) -> Unit) {
        signIn("login/social", request.params, AMTracking.login, LoginSocialLogger, LoginSocialErrorHandler(onComplete), onComplete)
    }

    fun quickLogin(onComplete: (AMRegisterResponse) -> Unit) {
        val request = AMRegisterRequest()
        // The device id from AMApplication is the only value set, so the server identifies the
        // player by device.
        request.deviceId = AMApplication.deviceId
        signIn("login/quick", request.params, AMTracking.login, QuickLoginLogger, QuickLoginErrorHandler(onComplete), onComplete)
    }

    fun forgot(request: AMRegisterRequest, onComplete: (AMBaseResponse) -> Unit) {
        send(AMMethod.POST, "password/forgot", request.params, ForgotErrorHandler(onComplete), ForgotJsonHandler(onComplete))
    }

    fun changePassword(request: AMPasswordRequest, onComplete: (AMBaseResponse) -> Unit) {
        send(AMMethod.PUT, "password", request.getParams(),
            { error -> onComplete(AMBaseResponse.from(0, error)) }) { json ->
            val response = try {
                AMBaseResponse.from(json)
            } catch (e: Exception) {
                AMBaseResponse.from(0, e.localizedMessage ?: "")
            }
            onComplete(response)
        }
    }

    fun updateProfile(request: AMRegisterRequest, onComplete: (AMRegisterResponse) -> Unit) {
        // Fills in the signed-in user's id on the caller's request object, which is changed in
        // place.
        request.userId = AMUser.shared.userId
        send(AMMethod.PUT, "profile", request.params, UpdateProfileErrorHandler(onComplete), UpdateProfileJsonHandler(onComplete))
    }

    fun paymentInfo(onComplete: (AMProductResponse) -> Unit) {
        send(AMMethod.GET, "products", AMBaseRequest().getBaseParams(), PaymentInfoErrorHandler(onComplete), PaymentInfoJsonHandler(onComplete))
    }

    fun recharge(request: AMRechargeRequest, onComplete: (AMBaseResponse) -> Unit) {
        send(AMMethod.POST, "recharge", request.params, RechargeErrorHandler(onComplete), RechargeJsonHandler(request, onComplete))
    }

    fun device(request: AMDeviceRequest) {
        // No caller hears the result; the response JSON is only written to the log under TAG.
        val onComplete: (AMBaseResponse) -> Unit = { response -> Log.e(TAG, response.json) }
        send(AMMethod.POST, "device", request.getParams(), DeviceErrorHandler(onComplete), DeviceJsonHandler(onComplete))
    }

    /**
     * Register and every kind of login: on success the user is saved, the event tracked and the
     * device registered before the caller hears the answer.
     */
    private fun signIn(path: String, params: HashMap<String, Any>, event: String, logger: (AMBaseResponse) -> Int,
                       onError: (String) -> Unit, onComplete: (AMRegisterResponse) -> Unit) {
        send(AMMethod.POST, path, params, onError) { json ->
            val response = try {
                AMRegisterResponse.from(json)
            } catch (e: Exception) {
                AMRegisterResponse.from(0, e.localizedMessage ?: "")
            }
            // The logger's Int result is not used.
            logger(response)
            if (response.isSuccess) {
                // The user is saved before onComplete, so the caller already sees the signed-in
                // state. Device registration is started on the next line but not awaited.
                AMUser.update(response.data)
                // The event carries the request params as they were passed in, without the partner
                // fields that send adds.
                AMTracking.track(event, params)
                device(AMDeviceRequest())
            }
            onComplete(response)
        }
    }

    /**
     * The text that is signed: every sent value but the sign, as key=value sorted by key and
     * joined with '&'.
     */
    internal fun signData(values: Map<String, String>): String =
        values.toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" }

    private fun send(method: AMMethod, path: String, params: HashMap<String, Any>,
                     onFailure: (String) -> Unit, onResponse: (String) -> Unit) {
        // Every param value is turned into text, so a number is signed and sent exactly as its
        // toString.
        val values = params.mapValues { it.value.toString() }.toMutableMap()
        // The partner fields are written after the request's params, so they replace any param of
        // the same name and are part of the signed text.
        values["partner_username"] = AMSdkConfig.username
        values["partner_password"] = AMSdkConfig.password
        // createSignature gives the sign URL-encoded already, so it is added as encoded.
        val sign = AMSignature.createSignature(AMSdkConfig.privateKey, signData(values))
        // toHttpUrl throws IllegalArgumentException when apiUrl plus the path is not a valid http
        // or https URL, before any request is made.
        val url = "${AMSdkConfig.apiUrl}/$path".toHttpUrl()

        val builder = Request.Builder()
        if (method == AMMethod.GET) {
            val query = url.newBuilder()
            // addQueryParameter percent-encodes each value, while the sign bypasses encoding and
            // always comes last in the query.
            values.forEach { (key, value) -> query.addQueryParameter(key, value) }
            builder.url(query.addEncodedQueryParameter("sign", sign).build()).get()
        } else {
            val body = FormBody.Builder()
            values.forEach { (key, value) -> body.add(key, value) }
            // method.name is used as the HTTP verb, so every non-GET AMMethod constant must be
            // named after a verb that takes a body, such as POST or PUT.
            builder.url(url).method(method.name, body.addEncoded("sign", sign).build())
        }
        // GET and the other methods get different callback types, and both receive the same
        // failure and response handlers.
        val callback = if (method == AMMethod.GET) GetCallback(onFailure, onResponse) else PostCallback(onFailure, onResponse)
        // enqueue returns at once; the result arrives later through the callback.
        client.newCall(builder.build()).enqueue(callback)
    }
}
