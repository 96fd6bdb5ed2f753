/*
 * A small screen with close, news and fanpage buttons. Each page button passes a URL from AMConfig
 * and a localized title to AMWebViewActivity, which loads the page.
 */
package com.dalmedor.sdk.scenes.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageButton
import com.dalmedor.sdk.R
import com.dalmedor.sdk.models.AMConfig

/**
 * Opens the game's news page or fanpage, both from AMConfig, in AMWebViewActivity.
 */
class AMNewsFanpageActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news_fanpage)

        findViewById<ImageButton>(R.id.mCloseButton).setOnClickListener { finish() }
        findViewById<Button>(R.id.mNewsButton).setOnClickListener {
            // The URL is read from AMConfig.shared at tap time, so a config refreshed after the
            // screen opened is still used.
            openPage(AMConfig.shared.news, R.string.news)
        }
        findViewById<Button>(R.id.mFanpageButton).setOnClickListener {
            openPage(AMConfig.shared.fanpage, R.string.fanpage)
        }
    }

    private fun openPage(url: String, titleId: Int) {
        val intent = Intent(this, AMWebViewActivity::class.java)
        intent.putExtra(AMWebViewActivity.PARAM_URL, url)
        // The title is resolved to text here because the web view screen reads PARAM_TITLE as a
        // string extra.
        intent.putExtra(AMWebViewActivity.PARAM_TITLE, getString(titleId))
        startActivity(intent)
    }
}
