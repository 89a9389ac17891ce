/*
 * launch packs the path, top-bar flag, orientation and present values as string extras and starts
 * this screen. onCreate reads them after the base setup: it applies the orientation, hides the top
 * bar for "1" or "true", calls initContent, then loads the path, if there is one, into webView.
 * bindViews wires the back button to onBackPressed. Page title changes go to the title view.
 * openMainWeb hands over to MainWebViewActivity and finishes this screen.
 */
package com.dratavia.KidReading.bookbook.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.dratavia.KidReading.R

/**
 * A web page opened over the main screen (openView "/web"): optional top bar with back and the
 * page title, orientation chosen by the opener. closeWebview and back finish it.
 */
class WebWindowActivity : AbsWebViewActivity() {

    companion object {
        private const val EXTRA_PATH = "path"
        private const val EXTRA_HIDE_TOP_BAR = "hideTopBar"
        private const val EXTRA_ORIENTATION = "orientation"
        private const val EXTRA_PRESENT = "present"

        @JvmStatic
        fun launch(activity: Activity, path: String?, hideTopBar: String?, orientation: String?, present: String?) {
            val intent = Intent(activity, WebWindowActivity::class.java)
            // Null values are stored as null and read back as null, so each option may be left
            // out.
            intent.putExtra(EXTRA_PATH, path)
            intent.putExtra(EXTRA_HIDE_TOP_BAR, hideTopBar)
            intent.putExtra(EXTRA_ORIENTATION, orientation)
            intent.putExtra(EXTRA_PRESENT, present)
            activity.startActivity(intent)
        }
    }

    private var topBar: View? = null
    private var titleView: TextView? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_web_window
    }

    override fun bindViews() {
        super.bindViews()
        topBar = findViewById(R.id.topBar)
        titleView = findViewById(R.id.tv_title)
        findViewById<View>(R.id.btn_back)!!.setOnClickListener { onBackPressed() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before initContent: the share sheet is built for the requested orientation.
        when (intent.getStringExtra(EXTRA_ORIENTATION)) {
            "landscape" -> toggleOrientation()
            "portrait" -> requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        val hideTopBar = intent.getStringExtra(EXTRA_HIDE_TOP_BAR)
        // Any other value, null included, leaves the top bar shown.
        if ("1" == hideTopBar || "true" == hideTopBar) {
            topBar?.visibility = View.GONE
        }
        initContent()
        // Runs after initContent; with no path, no load call is made here.
        intent.getStringExtra(EXTRA_PATH)?.let { webView.loadUrl(it) }
    }

    override fun openMainWeb(url: String?) {
        MainWebViewActivity.start(this, url)
        // Finishing means this window does not stay in the back stack under the main web screen.
        finish()
    }

    override fun onPageTitleChanged(title: String?) {
        titleView?.text = title
    }
}
