/*
 * Lists purchasable products in a vertical RecyclerView and starts a purchase when a row is
 * tapped. The fragment is the AMAccountDelegate of an AMAccountPresenter created in
 * initFragmentVariables. Each onStart asks that presenter for paymentInfo, and results come back
 * through the delegate callbacks. onStartRequesting and onStopRequesting show and hide loading
 * around a request, and the product-fetch callbacks fill or empty the adapter. The login,
 * registration, profile, password and purchase-result callbacks are left empty, so this screen
 * ignores those events.
 */
package com.dalmedor.sdk.scenes.fragments

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.ImageButton
import com.dalmedor.sdk.R
import com.dalmedor.sdk.models.AMBaseResponse
import com.dalmedor.sdk.models.AMProduct
import com.dalmedor.sdk.models.AMProductResponse
import com.dalmedor.sdk.models.AMRegisterResponse
import com.dalmedor.sdk.models.AMUser
import com.dalmedor.sdk.scenes.activities.AMMenuActivity
import com.dalmedor.sdk.scenes.adapters.AMProductAdapter
import com.dalmedor.sdk.scenes.presenters.AMAccountDelegate
import com.dalmedor.sdk.scenes.presenters.AMAccountPresenter
import com.android.billingclient.api.Purchase
import com.facebook.FacebookSdk

class AMProductFragment : AMBaseFragment(), AMAccountDelegate {
    companion object {
        val TAG: String = AMProductFragment::class.java.simpleName
    }

    private lateinit var mCloseButton: ImageButton
    private lateinit var mBackButton: ImageButton

    private lateinit var mProductListView: RecyclerView
    private lateinit var mAdapter: AMProductAdapter

    private lateinit var presenter: AMAccountPresenter

    override fun contentViewId(): Int {
        return R.layout.fragment_product
    }

    override fun initFragmentVariables() {
        // The presenter gets this fragment as its delegate plus the host activity, and it must
        // exist before onStart calls paymentInfo.
        presenter = AMAccountPresenter(this, activity)
    }

    override fun configSubViewsOf(view: View) {
        mCloseButton = view.findViewById(R.id.mCloseButton)
        mCloseButton.setOnClickListener {
            onClickedCloseButton()
        }

        mBackButton = view.findViewById(R.id.mBackButton)
        mBackButton.setOnClickListener {
            onClickedBackButton()
        }

        mProductListView = view.findViewById(R.id.mProductListView)
        // The layout manager takes the application context from FacebookSdk, while the adapter
        // below takes the fragment's own context, which must be non-null here.
        val linearLayoutManager = LinearLayoutManager(FacebookSdk.getApplicationContext())
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        mProductListView.layoutManager = linearLayoutManager
        mAdapter = AMProductAdapter(context!!)
        // A tap logs the product and hands it, with the host activity, to presenter.purchase, and
        // the outcome arrives through onProductPurchasedSuccess or onProductPurchasedFailure.
        mAdapter.onItemClickedListener = object : AMProductAdapter.OnItemClickedListener {
            override fun onItemClick(product: AMProduct) {
                Log.e(TAG, product.toString())
                presenter.purchase(product, activity!!)
            }
        }
        mProductListView.adapter = mAdapter
    }

    override fun onStart() {
        super.onStart()
        // A fresh fetch runs on every start, so the list is reloaded each time the screen becomes
        // visible.
        presenter.paymentInfo()
    }

    /**
     * This pairs with onStopRequesting, which hides the loading indicator shown here once the
     * request ends.
     */
    override fun onStartRequesting() {
        showLoading()
    }

    override fun onAccountLoggedInSuccess(response: AMRegisterResponse) {}

    override fun onAccountRegisteredSuccess(response: AMRegisterResponse) {}

    override fun onAccountLoggedInFailure(response: AMRegisterResponse) {}

    override fun onAccountRegisteredFailure(response: AMRegisterResponse) {}

    override fun onAccountLoggedOut(user: AMUser) {}

    override fun onProfileUpdatedSuccess(response: AMBaseResponse) {}

    override fun onProfileUpdatedFailure(response: AMBaseResponse) {}

    override fun onPasswordRequestedSuccess(response: AMBaseResponse) {}

    override fun onPasswordRequestedInFailure(response: AMBaseResponse) {}

    override fun onPasswordChangedSuccess(response: AMBaseResponse) {}

    override fun onPasswordChangedFailure(response: AMBaseResponse) {}

    override fun onProductFetchedSuccess(response: AMProductResponse) {
        // This replaces the adapter's whole product list with the list from the response data.
        mAdapter.products = response.data.list
    }

    override fun onProductFetchedFailure(response: AMProductResponse) {
        // A failed fetch empties the current list in place and notifies the adapter, so earlier
        // products are not left on screen.
        mAdapter.products.clear()
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Purchase results are not acted on here, and the list stays as fetched.
     */
    override fun onProductPurchasedSuccess(response: AMBaseResponse, product: AMProduct, purchase: Purchase) {}

    override fun onProductPurchasedFailure(response: AMBaseResponse, product: AMProduct, purchase: Purchase) {}

    override fun onStopRequesting() {
        hideLoading()
    }

    private fun onClickedCloseButton() {
        activity?.finish()
    }

    private fun onClickedBackButton() {
        (activity as? AMMenuActivity)?.popBackStack()
    }
}
