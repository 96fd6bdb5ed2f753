/*
 * Hosts the login fragment and feeds two social sign-in flows into it. signInByGoogle and
 * signInByFacebook start the provider screens, and results return through onActivityResult, which
 * hands every result to the Facebook callback manager and sends RC_SIGN_IN results to Google
 * handling. Each flow takes the provider's user id, wraps it in an AMRegisterRequest tagged with
 * the provider, and passes it to the current AMLoginFragment's loginBySocial. The Google client
 * and Facebook callback are set up in onCreate, so the sign-in methods depend on that having run.
 * Location requests start in onCreate and are cancelled in onDestroy.
 */
package com.dalmedor.sdk.scenes.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import com.dalmedor.sdk.R
import com.dalmedor.sdk.commons.AMApplication
import com.dalmedor.sdk.models.AMLoginSocialProvider
import com.dalmedor.sdk.models.AMRegisterRequest
import com.dalmedor.sdk.scenes.fragments.AMLoginFragment
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task

class AMAuthenActivity : AMBaseActivity() {

    private var mGoogleSignInClient: GoogleSignInClient? = null

    /**
     * Created once per activity so the callback registered in initFacebookSdkLogin and the
     * forwarding in onActivityResult use the same manager.
     */
    private val callbackManager: CallbackManager = CallbackManager.Factory.create()

    companion object {

        val TAG: String = AMAuthenActivity::class.java.simpleName
        // Request code that onActivityResult matches to pick out Google sign-in results.
        private val RC_SIGN_IN = 999
        private val FB_SIGN_IN = listOf("public_profile")
    }

    override fun fragmentContainerViewId(): Int {
        return R.id.mFragmentContainer
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_authen)
        replaceFragment(AMLoginFragment(), AMLoginFragment.TAG)
        initFacebookSdkLogin()
        initGoogleSignIn()
        AMApplication.printKeyHash(this)
        requestLocation()
    }

    override fun onDestroy() {
        super.onDestroy()
        cancelLocation()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Facebook delivers its login result through the activity result, so without this call the
        // registered FacebookCallback would not fire.
        callbackManager.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_SIGN_IN) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        }
    }

    /**
     * An empty account id skips the social login but still shows the success toast; a current
     * fragment that is not AMLoginFragment returns before any toast.
     */
    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            val account = completedTask.getResult(ApiException::class.java)
            val socialId = account?.id ?: ""
            val name = account?.displayName ?: ""
            if (socialId.isNotEmpty()) {
                val request = AMRegisterRequest()
                request.socialId = socialId
                request.provider = AMLoginSocialProvider.google
                val fragment = mCurrentFragment as? AMLoginFragment ?: return
                fragment.loginBySocial(request)
            }
            Toast.makeText(this, "Login Success $name", Toast.LENGTH_SHORT).show()
        } catch (e: ApiException) {
            Toast.makeText(this, "Login Failure ${e.localizedMessage}", Toast.LENGTH_SHORT).show()
        }
    }

    private fun initFacebookSdkLogin() {
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult?) {
                val accessToken = result!!.accessToken
                fetchFacebookUser(accessToken)
            }

            override fun onCancel() {
            }

            override fun onError(error: FacebookException?) {
                Toast.makeText(this@AMAuthenActivity, "Login Failure ${error?.localizedMessage}", Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun initGoogleSignIn() {
        // Default sign-in scopes plus the account email.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build()
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso)
    }

    fun signInByGoogle() {
        // Throws if initGoogleSignIn has not run, since the client is only set there.
        val socialIntent = mGoogleSignInClient!!.signInIntent
        startActivityForResult(socialIntent, RC_SIGN_IN)
    }

    fun signInByFacebook() {
        LoginManager.getInstance().logInWithReadPermissions(this, FB_SIGN_IN)
    }

    private fun fetchFacebookUser(accessToken: AccessToken) {
        // The callback runs when the Graph response arrives and reads the id and name from the
        // returned JSON object.
        val request = GraphRequest.newMeRequest(accessToken) { `object`, response ->
            Log.e(TAG, `object`.toString())
            Log.e(TAG, response.toString())
            // A missing or non-string id becomes "", which skips the login request.
            val socialId = `object`.get("id") as? String ?: ""
            val name = `object`.get("name") as? String ?: ""
            if (socialId.isNotEmpty()) {
                val request = AMRegisterRequest()
                request.socialId = socialId
                request.provider = AMLoginSocialProvider.facebook
                // Returns only from the lambda, so the success toast is skipped when the login
                // fragment is not current.
                val fragment = mCurrentFragment as? AMLoginFragment ?: return@newMeRequest
                fragment.loginBySocial(request)
            }
            Toast.makeText(this@AMAuthenActivity, "Login Success $name", Toast.LENGTH_SHORT).show()
        }
        val parameters = Bundle()
        // Limits the Graph response to the id, name and link fields.
        parameters.putString("fields", "id,name,link")
        request.parameters = parameters
        request.executeAsync()
    }
}
