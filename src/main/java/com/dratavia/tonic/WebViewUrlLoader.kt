package com.dratavia.tonic

import android.os.Handler
import android.os.Looper
import com.tencent.smtt.sdk.WebView
import java.lang.ref.WeakReference

/**
 * Loads the URLs the engine announces into the monitored WebView (the demo's only page loads).
 */
class WebViewUrlLoader : TonicListener {
    private var webViewRef: WeakReference<WebView>? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    fun monitor(webView: WebView) {
        webViewRef = WeakReference(webView)
    }

    override fun onLoadUrl(url: String) {
        mainHandler.post { webViewRef?.get()?.loadUrl(url) }
    }
}
