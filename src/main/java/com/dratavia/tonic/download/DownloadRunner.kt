/*
 * Downloads one asset per DownloadTask over a shared OkHttp client, with up to three attempts.
 * start() notifies the task's callbacks, runs download() in a retry loop and records the outcome
 * in the task's state and callbacks. Each download() attempt streams into a .tmp file beside the
 * target. It keeps a ResourceStore download record so a later attempt can resume with a Range
 * request, then checks the md5, renames the temp file into place, writes the filtered response
 * headers as JSON and saves the asset to the store.
 */
package com.dratavia.tonic.download

import com.dratavia.kidreading.basic.bean.AssetDownloadRecord
import com.dratavia.kidreading.basic.log.Logger2
import com.dratavia.kidreading.pingback.TraceAgent
import com.dratavia.kidreading.pingback.bean.CheckMD5Track
import com.dratavia.tonic.ResourceStore
import com.dratavia.tonic.TonicUtils
import com.dratavia.tonic.identity
import com.dratavia.tonic.md5
import com.dratavia.tonic.toMap
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Client for manifest, package list and asset downloads.
 */
internal val tonicHttpClient: OkHttpClient by lazy {
    // Built on first access; every later access gets the same client and its connection pool.
    OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()
}

/**
 * Downloads one asset to its cache path (resuming a recorded partial download), checks its md5,
 * records size and time, stores the asset, then tells the task's callbacks.
 */
class DownloadRunner(private val task: DownloadTask) {
    private val tag = "TonicDownloadRunner"

    fun start() {
        val asset = task.assetModel
        // onStart goes to a copy taken under the list's lock. Callbacks added during the download
        // miss onStart, but they are in the second copy taken afterwards, so they still get the
        // outcome and onFinish.
        val callbacks = synchronized(task.callbacks) { task.callbacks.toList() }
        callbacks.forEach { it.onStart() }
        val url = task.downloadUrl
        val path = task.downloadPath
        var headers: Map<String, String>? = null
        val startTime = System.currentTimeMillis()
        var attempt = 0
        // With an empty url or path no attempt is made and headers stays null, so the task ends as
        // failed with code -2.
        if (!url.isNullOrEmpty() && !path.isNullOrEmpty()) {
            // With MAX_ATTEMPTS 3 and RETRY_DELAY_MS 500, the first attempt starts at once, the
            // second after 500 ms and the third after 1000 ms; asset.retry reaches at most 2.
            while (attempt < MAX_ATTEMPTS) {
                if (attempt > 0) {
                    asset.retry++
                    Thread.sleep(RETRY_DELAY_MS * attempt)
                }
                attempt++
                try {
                    headers = download(url, path)
                    break
                } catch (e: Exception) {
                    Logger2.withTag(tag).log("download $url attempt $attempt failed: ${e.message}")
                }
            }
        }
        asset.costTime = System.currentTimeMillis() - startTime
        val latest = synchronized(task.callbacks) { task.callbacks.toList() }
        if (headers != null) {
            task.responseHeaders = headers
            // headers is only set inside the branch that checked path, so path is non-null here.
            task.setFile(File(path!!))
            // downloaded
            task.state.set(4)
            latest.forEach { it.onSuccess(asset, headers) }
        } else {
            // failed
            task.state.set(3)
            latest.forEach { it.onError(-2, asset) }
        }
        latest.forEach { it.onFinish() }
    }

    /**
     * One attempt; throws on any failure. Returns the response headers kept with the file.
     */
    private fun download(url: String, path: String): Map<String, String> {
        val asset = task.assetModel
        val identity = asset.identity
        val target = File(path)
        val temp = File("$path.tmp")
        target.parentFile?.mkdirs()

        // The record is keyed by the asset's identity. It is dropped when it was made for another
        // URL or no longer matches the temp file's length, since resuming would then append to the
        // wrong bytes.
        var record = ResourceStore.getAssetDownloadRecord(identity)
        if (record != null && (record.url != url || !temp.exists() || temp.length() != record.downloadedLength)) {
            ResourceStore.deleteAssetDownloadRecord(record)
            record = null
        }
        if (record == null) {
            // A fresh start removes any leftover temp file, so the offset below is 0 and no Range
            // header is sent.
            temp.delete()
            record = ResourceStore.insertAssetDownloadRecord(
                AssetDownloadRecord(null, identity, url, temp.absolutePath, 0L, 0L, null, null))
        }

        val builder = Request.Builder().url(url)
        // Resuming from a 1000-byte temp file sends Range: bytes=1000-. If-Range carries the
        // stored ETag, or else Last-Modified, so a server whose copy changed answers with the full
        // file and 200 instead of 206.
        val offset = if (temp.exists()) temp.length() else 0L
        if (offset > 0) {
            builder.header("Range", "bytes=$offset-")
            (record?.eTag ?: record?.lastModified)?.let { builder.header("If-Range", it) }
        }
        val response = tonicHttpClient.newCall(builder.build()).execute()
        response.use { rsp ->
            if (!rsp.isSuccessful) throw IOException("http ${rsp.code()}")
            val body = rsp.body() ?: throw IOException("empty body")
            // Only a 206 appends to the temp file; a 200 rewrites it from the start.
            val append = rsp.code() == 206
            record?.apply {
                eTag = rsp.header("ETag")
                lastModified = rsp.header("Last-Modified")
                /**
                 * For example, offset 1000 and a 206 body of 4000 bytes give a totalLength of
                 * 5000.
                 */
                totalLength = if (append) offset + body.contentLength() else body.contentLength()
            }
            var written = if (append) offset else 0L
            try {
                FileOutputStream(temp, append).use { out ->
                    body.byteStream().use { input ->
                        val buffer = ByteArray(32 * 1024)
                        while (true) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            out.write(buffer, 0, n)
                            written += n
                        }
                    }
                }
            } finally {
                // The byte count is saved even when the stream fails partway, so the next attempt
                // can find the record matching the temp file and resume.
                record?.let {
                    it.downloadedLength = written
                    ResourceStore.updateAssetDownloadRecord(it)
                }
            }

            val expectedMd5 = asset.md5
            // A null or empty expected md5 skips the check; the comparison ignores case.
            if (!expectedMd5.isNullOrEmpty()) {
                val fileMd5 = FileInputStream(temp).md5()
                if (!expectedMd5.equals(fileMd5, true)) {
                    if (!TraceAgent.isNotInitialized()) {
                        TraceAgent.getInstance().trackCheckMd5Error(CheckMD5Track(url, fileMd5, expectedMd5))
                    }
                    // On a mismatch the temp file and the record are both removed, so the next
                    // attempt starts from byte 0.
                    temp.delete()
                    record?.let { ResourceStore.deleteAssetDownloadRecord(it) }
                    throw IOException("md5 mismatch: $fileMd5 != $expectedMd5")
                }
            }

            // The target path only receives a file that passed the md5 check, by rename from the
            // temp file.
            if (target.exists()) target.delete()
            if (!temp.renameTo(target)) throw IOException("cannot move ${temp.path} to $path")
            record?.let { ResourceStore.deleteAssetDownloadRecord(it) }

            // A mutable copy of the response headers; the same map is written to the header file
            // and returned to start(), which passes it to onSuccess.
            val headers = HashMap(rsp.headers().toMap())
            // Byte counts and ranges described the transfer, not the cached file.
            headers.keys.filter {
                it.equals("Content-Length", true) || it.equals("Content-Range", true) ||
                        it.equals("Transfer-Encoding", true) || it.equals("Content-Encoding", true)
            }.forEach { headers.remove(it) }
            File(TonicUtils.getHeaderPath(asset)).writeText(JSONObject(headers).toString())

            asset.size = target.length().toInt()
            // The stored row replaces any earlier row for the same src.
            ResourceStore.findAsset(asset.src)?.let { ResourceStore.removeAsset(it) }
            ResourceStore.saveAsset(asset.copy().also { it.size = asset.size })
            Logger2.withTag(tag).log("downloaded $url (${asset.size} bytes)")
            return headers
        }
    }

    companion object {
        const val MAX_ATTEMPTS = 3
        const val RETRY_DELAY_MS = 500L
    }
}
