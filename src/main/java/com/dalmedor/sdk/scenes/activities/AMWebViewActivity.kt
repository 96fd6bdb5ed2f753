/*
 * A page screen driven entirely by intent extras: a title, then either a URL to load or inline
 * HTML to show.
 */
package com.dalmedor.sdk.scenes.activities

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.TextView
import com.dalmedor.sdk.R

/**
 * Shows PARAM_TITLE above a web view that loads PARAM_URL, or the HTML of PARAM_CONTENT when no
 * URL is given.
 */
class AMWebViewActivity : Activity() {
    companion object {
        /**
         * Extra keys shared with the callers that build the intent, such as AMNewsFanpageActivity.
         */
        const val PARAM_URL = "url"
        const val PARAM_CONTENT = "content"
        const val PARAM_TITLE = "title"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        findViewById<ImageButton>(R.id.mCloseButton).setOnClickListener { finish() }
        findViewById<TextView>(R.id.mTitleTextView).text = intent.getStringExtra(PARAM_TITLE) ?: ""

        val webView = findViewById<WebView>(R.id.mWebView)
        // With a WebViewClient set, links open inside this view rather than in an outside browser.
        webView.webViewClient = WebViewClient()
        webView.settings.javaScriptEnabled = true
        val url = intent.getStringExtra(PARAM_URL) ?: ""
        // An empty or missing URL falls back to PARAM_CONTENT; if that is missing too, an empty
        // page is shown.
        if (url.isNotEmpty()) {
            webView.loadUrl(url)
        } else {
            // A null base URL makes relative links in the HTML resolve against about:blank.
            webView.loadDataWithBaseURL(null, intent.getStringExtra(PARAM_CONTENT) ?: "", "text/html", "UTF-8", null)
        }
    }
}
