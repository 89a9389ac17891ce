/*
 * Derives names and hashes for AssetModel and adapts OkHttp headers and input streams for the
 * download cache. identity, and so the cache key, resolves to resName, which hashes the src URL's
 * authority and path, so scheme, query and fragment never change an asset's key.
 */
package com.dratavia.tonic

import android.net.Uri
import com.dratavia.kidreading.basic.bean.AssetModel
import java.io.InputStream
import java.security.DigestInputStream
import java.security.MessageDigest
import okhttp3.Headers

val AssetModel.identity: String
    get() = resName

/**
 * The asset's size in bytes as given by the manifest or recorded by the download (0 = unknown).
 */
val AssetModel.netSize: Long
    get() = size.toLong()

val AssetModel.srcMd5: String
    get() {
        val trySrc = (src ?: "").replaceFirst("https", "http")
        return TonicUtils.getMD5(trySrc)
    }

val AssetModel.resName: String
    get() {
        var fp: String? = null
        src?.let {
            val sb = StringBuilder()

            var uri: Uri? = null
            try {
                uri = Uri.parse(it)
                sb.append(uri.authority)
                sb.append(uri.path)
            } catch (t: Throwable) {
                sb.setLength(0)
                sb.append(it)
            } finally {
                fp = sb.toString()
            }
            return TonicUtils.getMD5(fp!!)
        }
        // Without src the stored md5 is used, and every asset lacking both shares one fallback
        // name.
        return md5 ?: "no_src_md5"
    }

fun Headers?.toMap(): HashMap<String, String> {
    val head = HashMap<String, String>()
    this?.let {
        for (i in 0 until it.size()) {
            val key = it.name(i)
            val value = it.value(i)
            head[key] = value
        }
    }
    return head
}

fun InputStream.md5(): String? {
    var digestInputStream: DigestInputStream? = null
    try {
        val md5 = MessageDigest.getInstance("MD5")
        digestInputStream = DigestInputStream(this, md5)

        val buffer = ByteArray(32 * 1024)
        // The loop only drains the stream; DigestInputStream updates the digest on each read until
        // read returns -1.
        while (digestInputStream.read(buffer) > 0) {
        }
        return TonicUtils.byteToHex(digestInputStream.messageDigest.digest())
    } catch (e: Exception) {
        // Any failure yields null; once wrapped, the receiver stream is closed by finally in both
        // cases.
        return null
    } finally {
        digestInputStream?.close()
    }
}

/**
 * Cache key and expected size of an asset, for the download cache.
 */
object AssetFields {
    fun getCacheKey(asset: AssetModel): String = asset.identity

    fun getExpectedSize(asset: AssetModel): Long = asset.netSize
}
