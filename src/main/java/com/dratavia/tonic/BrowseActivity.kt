/*
 * Shows web content in a Tencent smtt WebView whose requests are first offered to TonicEngine,
 * which may answer them from local resources. onCreate sets the engine's base URL, installs the
 * intercepting client, configures the WebView, lets the d01 view refresh the base URL, then has
 * urlLoader monitor the WebView and registers it as an engine listener. onDestroy clears
 * disposables, exits the engine and destroys the WebView.
 */
package com.dratavia.tonic

import android.annotation.TargetApi
import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.view.View
import com.dratavia.kidreading.basic.base.BaseApplication
import com.dratavia.kidreading.basic.log.Logger2
import com.dratavia.kidreading.basic.utils.DeviceUtils
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

class BrowseActivity : Activity() {
    val TAG = "BrowseActivity"
    private val disposables = io.reactivex.disposables.CompositeDisposable()

    /**
     * Looked up on every access; the !! throws if read before setContentView or if the layout
     * lacks R.id.webView.
     */
    private val webView: WebView
        get() = findViewById<WebView>(R.id.webView)!!

    private val urlLoader = WebViewUrlLoader()

    private fun reloadBaseUrl() {
        val baseUrl = BaseApplication.getContext().urlConfig.webBaseUrl()
        TonicEngine.instance()!!.baseUrl(baseUrl + "/")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val startTime = System.currentTimeMillis()
        // Runs before the WebView exists, so the engine has its base URL before any request can be
        // intercepted.
        reloadBaseUrl()
        setContentView(R.layout.activity_browse)
        webView.setWebViewClient(object : WebViewClient() {

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
                val url = request.url.toString()
                // The request-object overload delegates to the URL overload, so both paths share
                // one lookup.
                return shouldInterceptRequest(view, url)
            }

            override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
                val response = TonicEngine.instance()?.interceptRequest(url)

                // A null response lets the WebView fetch the URL from the network itself; a
                // missing engine also yields null through the safe call.
                if (response != null) {
                    Logger2.tag(TAG).debug("shouldInterceptRequest url = $url  找到资源啦----ok")
                } else {
                    Logger2.tag(TAG).debug("shouldInterceptRequest url = $url  本地没有资源")
                }

                return response
            }
        })

        val cacheDir = "${filesDir.absolutePath}/webcache"
        webView.settings.apply {
            domStorageEnabled = true
            allowFileAccess = false
            setAppCacheEnabled(true)
            cacheMode = android.webkit.WebSettings.LOAD_DEFAULT
            javaScriptEnabled = true
            loadWithOverviewMode = true
            setAppCachePath(cacheDir)
            useWideViewPort = true
            userAgentString = "$userAgentString${if (DeviceUtils.isTablet(this@BrowseActivity)) " Tablet" else ""} BookBook/${DeviceUtils.getVersionName(this@BrowseActivity)})"
            textZoom = 100
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(false)
        }
        findViewById<View>(R.id.d01)!!.setOnClickListener {
            reloadBaseUrl()
        }
        val endTime = System.currentTimeMillis()
        // endTime is read before monitoring and listener registration, so the logged duration leaves
        // those two steps out.
        urlLoader.monitor(webView)
        TonicEngine.instance()?.registerListener(urlLoader)
        Logger2.tag(TAG).debug("$TAG onCreate duration = ${endTime - startTime}")
    }

    override fun onDestroy() {
        disposables.clear()
        TonicEngine.instance()?.exit()
        webView.destroy()
        super.onDestroy()
    }
}
