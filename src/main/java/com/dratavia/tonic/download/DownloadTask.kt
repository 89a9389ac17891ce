/*
 * Holds one asset's download state, which the engine and the download runner share: its listeners,
 * an atomic state code, response headers, and the cache file, target path and URL it resolved to.
 */
package com.dratavia.tonic.download

import com.dratavia.kidreading.basic.bean.AssetModel
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

class DownloadTask(val assetModel: AssetModel) {
    val callbacks = mutableListOf<DownloadCallback>()
    val state = AtomicInteger(0)
    var src: String? = null
    var responseHeaders: Map<String, String>? = null

    var cacheFile: File? = null
    var downloadPath: String? = null
    var downloadUrl: String? = null

    fun setFile(file: File?) { cacheFile = file }

    fun setPath(path: String?) { downloadPath = path }

    fun setUrl(url: String?) { downloadUrl = url }

    companion object
}
