/*
 * Shows a web page, such as an agreement, under a top bar with a back button and the page title.
 */
package com.dalvaren.maoqiudaily.ui.webview

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dalvaren.maoqiudaily.R
import com.dalvaren.maoqiudaily.util.SystemBars

class WebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemBars.enableEdgeToEdge(this)
        setContentView(R.layout.activity_webview)
        SystemBars.applySystemBarInsets(findViewById(R.id.webview_top_bar), bottom = false, usePadding = true)
        findViewById<View>(R.id.btn_webview_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_webview_title).text = intent.getStringExtra(EXTRA_TITLE).orEmpty()
        findViewById<WebView>(R.id.webview_content).apply {
            // Links open inside this page rather than handing off to a browser.
            webViewClient = WebViewClient()
            loadUrl(intent.getStringExtra(EXTRA_URL).orEmpty())
        }
    }

    companion object {
        private const val EXTRA_URL = "extra_url"
        private const val EXTRA_TITLE = "extra_title"

        fun start(activity: Activity, url: String, title: String) {
            activity.startActivity(
                Intent(activity, WebViewActivity::class.java)
                    .putExtra(EXTRA_URL, url)
                    .putExtra(EXTRA_TITLE, title),
            )
        }
    }
}
