/*
 * Base activity that keeps the screen on, builds a non-cancelable loading dialog, and hosts
 * AMBaseFragment screens in a container view chosen by the subclass. The fragment helpers add,
 * replace, remove and pop on supportFragmentManager and keep mCurrentFragment pointing at the
 * fragment just shown or the last one left in the manager. requestLocation starts
 * AMLocation.shared at once when location permission is held; otherwise it asks for permission,
 * and onRequestPermissionsResult starts it when the grant arrives. showLoading and hideLoading
 * only work after onCreate, because the dialog is built there.
 */
package com.dalmedor.sdk.scenes.activities

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.WindowManager

import com.dalmedor.sdk.R
import com.dalmedor.sdk.commons.AMConstants
import com.dalmedor.sdk.commons.AMLocation
import com.dalmedor.sdk.commons.hasAccessLocationPermission
import com.dalmedor.sdk.commons.requestAccessLocationPermission
import com.dalmedor.sdk.scenes.fragments.AMBaseFragment

abstract class AMBaseActivity : FragmentActivity() {

    private var progressDialog: ProgressDialog? = null
    lateinit var mCurrentFragment: AMBaseFragment

    // region View Functions

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These run after super.onCreate, so the window and resources are ready; before this point
        // progressDialog is still null.
        configWindow()
        initSubViews()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Location starts only when the result carries the location request code and at least one
        // entry was granted; grantResults of [DENIED, GRANTED] still starts it.
        if (requestCode == AMConstants.REQUEST_PERMISSION_ACCESS_LOCATION_CODE && grantResults.contains(PackageManager.PERMISSION_GRANTED))
            AMLocation.shared.initLocationManager(this)
    }

    /**
     * Every add and replace transaction puts its fragment into the view with this id.
     */
    abstract fun fragmentContainerViewId(): Int

    // Starts the location manager, asking for the location permission first if it is missing.
    fun requestLocation() {
        if (hasAccessLocationPermission())
            AMLocation.shared.initLocationManager(this)
        else
            requestAccessLocationPermission(this)
    }

    fun cancelLocation() {
        AMLocation.shared.deinitLocationManager()
    }
    // endregion

    // region private functions
    private fun configWindow() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON)
        supportFragmentManager.addOnBackStackChangedListener { }
    }

    // Handling fragment
    fun addFragment(fragment: AMBaseFragment, tag: String = "") {
        mCurrentFragment = fragment
        // Add keeps the previous fragment in the container beneath the new one, and addToBackStack
        // lets a back press undo the add; commit is asynchronous.
        supportFragmentManager.beginTransaction()
                .add(fragmentContainerViewId(), mCurrentFragment, tag)
                .addToBackStack(tag)
                .commit()
    }

    fun replaceFragment(fragment: AMBaseFragment, tag: String = "") {
        mCurrentFragment = fragment
        supportFragmentManager.beginTransaction()
                .replace(fragmentContainerViewId(), mCurrentFragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss()
    }

    fun removeFragment(fragment: AMBaseFragment) {
        // commitNow applies the removal synchronously, so the fragments list read next no longer
        // holds it; the removal is not put on the back stack.
        supportFragmentManager.beginTransaction()
                .remove(fragment)
                .commitNow()
        // The last element of the fragments list becomes current, and the cast expects it to be an
        // AMBaseFragment.
        supportFragmentManager.fragments.last()?.let {
            mCurrentFragment = it as AMBaseFragment
        }
    }

    fun clearBackStackFragment() {
        val backStackCount = supportFragmentManager.backStackEntryCount
        // The count is read once because popBackStack is asynchronous; each call queues one pop,
        // so 3 entries queue 3 pops.
        for (index in 1..backStackCount) {
            supportFragmentManager.popBackStack()
        }
    }

    // This method will completely remove the current fragment from display view
    fun removeCurrentFragment() {
        supportFragmentManager.beginTransaction()
                .remove(mCurrentFragment)
                .commitNow()

        val nextFragment = supportFragmentManager.fragments.last()
        mCurrentFragment = nextFragment as AMBaseFragment
    }

    // This method just pops the back stack
    fun removeCurrentFragmentInBackStack() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            // popBackStackImmediate runs the pop now, so the fragments list read below already
            // reflects it.
            supportFragmentManager.popBackStackImmediate()
        }

        val nextFragment = supportFragmentManager.fragments.last()
        mCurrentFragment = nextFragment as AMBaseFragment
    }


    fun popBackStack() {
        supportFragmentManager.popBackStack()
    }

    private fun initSubViews() {
        progressDialog = ProgressDialog(this).apply {
            setMessage(resources.getString(R.string.message_requesting))
            setCancelable(false)
            isIndeterminate = true
        }
    }
    // endregion

    // region public functions
    fun showLoading() {
        progressDialog?.let {
            // The check stops repeated calls from showing the dialog again while it is already
            // visible.
            if (!it.isShowing) {
                it.show()
            }
        }
    }

    fun hideLoading() {
        progressDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }
    // endregion
}
