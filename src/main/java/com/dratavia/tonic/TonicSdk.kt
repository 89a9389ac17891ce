/*
 * Runs delayed work on its own handler thread and immediate work on the shared TonicThreadPool,
 * and keeps its settings in the private "tonic" preferences: the first page URL, an enabled flag
 * and the last committed assets version. checkAssetsUpdate caches whether the stored version
 * differs from currentAssetsVersion, and commitAssetsVersion stores that version and clears the
 * cache.
 */
package com.dratavia.tonic

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import com.dratavia.kidreading.basic.TaskExecutor
import com.dratavia.kidreading.basic.bean.AssetModel
import com.dratavia.kidreading.basic.utils.NetStatusUtils
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import java.io.InputStream

class TonicSdk(val context:Context,val currentAssetsVersion:String):TaskExecutor{
    private val looper: Looper
    private val handler: Handler

    /**
     * Started here and kept alive until release quits its looper.
     */
    init {
        val fileHandlerThread = HandlerThread("TonicSdk_FileThread")
        fileHandlerThread.start()
        looper = fileHandlerThread.looper
        handler = Handler(looper)
    }

    override fun postDelayed(task: Runnable, delay: Long) {
        handler.postDelayed(task,delay)
    }

    fun getAssetPath(model: AssetModel): String {
        return CachePaths.getCachePath(model.identity)
    }

    fun getAssetUrl(model: AssetModel): String {
        return model.src ?: ""
    }

    /**
     * apply writes in the background and reports nothing, while the commit calls below block and
     * return whether the write succeeded.
     */
    fun setInitialUrl(url: String) {
        context.getSharedPreferences("tonic",Context.MODE_PRIVATE).edit().putString("InitialUrl",url).apply()
    }

    /**
     * Pending callbacks are dropped before quitting so queued delayed tasks never run; the pool is
     * static, so its shutdown affects every TonicSdk.
     */
    fun release() {
        handler.removeCallbacksAndMessages(null)
        looper.quit()
        TonicThreadPool.shutdown()
    }

    /**
     * Volatile so getNeedsUpdate on any thread sees the latest write.
     */
    @Volatile
    private var needsUpdate: Boolean = false
    fun checkAssetsUpdate(): Boolean {
        val currentVersion = context.getSharedPreferences("tonic",Context.MODE_PRIVATE).getString("AssetsVersion","")
        // Any difference counts, not just a newer version: stored "2" against current "1" still
        // sets needsUpdate.
        needsUpdate = currentVersion != currentAssetsVersion
        return needsUpdate
    }

    fun isNetworkAvailable(): Boolean {
        return NetStatusUtils.isNetworkConnected(context)
    }

    fun getNeedsUpdate(): Boolean {
        return needsUpdate
    }

    override fun execute(task: Runnable):Boolean {
        return TonicThreadPool.execute(task)
    }

    fun createResponse(
        mimeType: String,
        encoding: String,
        data: InputStream,
        headers: Map<String, String>
    ): WebResourceResponse {
        return WebResourceResponse(mimeType,encoding,data).apply { responseHeaders = headers }
    }

    fun setEnabled(enable: Boolean): Boolean {
       return context.getSharedPreferences("tonic",Context.MODE_PRIVATE).edit().putBoolean("isEnable",enable).commit()
    }

    fun isEnabled(): Boolean {
        // Defaults to true until setEnabled(false) is saved.
        return context.getSharedPreferences("tonic",Context.MODE_PRIVATE).getBoolean("isEnable",true)
    }

    fun clearInitialUrl(): Boolean {
        return context.getSharedPreferences("tonic",Context.MODE_PRIVATE).edit().remove("InitialUrl").commit()
    }

    fun commitAssetsVersion(): Boolean {
        needsUpdate = false
        return context.getSharedPreferences("tonic",Context.MODE_PRIVATE).edit().putString("AssetsVersion",currentAssetsVersion).commit()
    }

    /**
     * Only the first URL is kept: resolveInitialUrl("a") stores and returns "a", and a later call
     * with "b" still returns "a" until clearInitialUrl or setInitialUrl changes it.
     */
    fun resolveInitialUrl(url: String): String {
        val preferences = context.getSharedPreferences("tonic",Context.MODE_PRIVATE)
        val initialUrl = preferences.getString("InitialUrl", "")
        val replaceUrl:String
        if (initialUrl.isNullOrEmpty()){
            preferences.edit().putString("InitialUrl",url).apply()
            replaceUrl = url
        }else{
            replaceUrl = initialUrl
        }
        return replaceUrl
    }

}
