/*
 * Base for the SDK's fragments: subclasses supply a layout id, and onViewCreated then calls
 * initFragmentVariables before configSubViewsOf, so state exists before views are wired. The other
 * helpers forward to the host AMBaseActivity when there is one.
 */
package com.dalmedor.sdk.scenes.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dalmedor.sdk.commons.dismissKeyboard
import com.dalmedor.sdk.scenes.activities.AMBaseActivity

abstract class AMBaseFragment : Fragment() {

    abstract fun configSubViewsOf(view: View)
    abstract fun contentViewId(): Int
    abstract fun initFragmentVariables()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates without attaching, because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(contentViewId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initFragmentVariables()

        configSubViewsOf(view)
    }

    fun showLoading(){
        (activity as? AMBaseActivity)?.showLoading()
    }

    fun hideLoading() {
        (activity as? AMBaseActivity)?.hideLoading()
    }

    fun dismissKeyboard() {
        dismissKeyboard(activity!!)
    }
}
