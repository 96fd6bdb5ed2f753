package com.dalmedor.sdk.scenes.activities

import android.os.Bundle
import com.dalmedor.sdk.R
import com.dalmedor.sdk.scenes.fragments.AMPanelFragment

/**
 * The menu of a signed-in player: starts on the panel, whose buttons replace it with the payment
 * and account screens.
 */
class AMMenuActivity : AMBaseActivity() {

    override fun fragmentContainerViewId(): Int {
        return R.id.mFragmentContainer
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_menu)
        replaceFragment(AMPanelFragment(), AMPanelFragment.TAG)
    }
}
