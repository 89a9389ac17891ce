package com.dratavia.tonic

import android.os.Handler
import android.os.Looper
import com.tencent.smtt.sdk.WebView

/**
 * Opens the pages the engine hands over in the bound WebView; released bridges ignore them.
 */
class TonicBridge : TonicListener {
    @Volatile
    private var webView: WebView? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    fun bind(webView: WebView) {
        this.webView = webView
    }

    fun release() {
        webView = null
    }

    fun isReleased(): Boolean = webView == null

    override fun onLoadUrl(url: String) {
        mainHandler.post { webView?.loadUrl(url) }
    }
}
