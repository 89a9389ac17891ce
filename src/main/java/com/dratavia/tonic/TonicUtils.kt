/*
 * Shared helpers for the engine: hex MD5 digests, the headers and MIME type used to serve a cached
 * asset, the header file path kept next to each cache file, and a freshness test for stored rows.
 * getCacheHeaders builds on getHeaderPath and getMimeType, so a served response always carries a
 * Content-Type.
 */
package com.dratavia.tonic

import com.dratavia.kidreading.basic.bean.AssetModel
import org.json.JSONObject
import java.io.File
import java.security.MessageDigest

object TonicUtils {

    private val hexDigits = "0123456789abcdef".toCharArray()

    /**
     * Lowercase hex MD5 of the UTF-8 bytes of s.
     */
    fun getMD5(s: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(s.toByteArray(Charsets.UTF_8))
        return byteToHex(digest)
    }

    fun byteToHex(bytes: ByteArray): String {
        val sb = StringBuilder(bytes.size * 2)
        for (b in bytes) {
            // The mask comes after the shift because the byte is signed: byte -1 becomes int -1,
            // shr 4 still gives -1, and and 0xf gives 15, which prints "f".
            sb.append(hexDigits[(b.toInt() shr 4) and 0xf])
            sb.append(hexDigits[b.toInt() and 0xf])
        }
        return sb.toString()
    }

    /**
     * The response headers kept with the download, else Content-Type from the file name; CORS is
     * always allowed so pages can read cached assets.
     */
    fun getCacheHeaders(asset: AssetModel): Map<String, String> {
        val headers = HashMap<String, String>()
        val headerFile = File(getHeaderPath(asset))
        if (headerFile.exists()) {
            try {
                val json = JSONObject(headerFile.readText())
                // Each header value is read as a string.
                json.keys().forEach { headers[it] = json.optString(it) }
            } catch (e: Exception) {
                // An unreadable header file drops every header read so far, so only the defaults
                // below apply.
                headers.clear()
            }
        }
        // Header names are matched ignoring case, so a stored "content-type" is kept and no second
        // Content-Type is added.
        if (headers.keys.none { it.equals("Content-Type", true) }) {
            headers["Content-Type"] = getMimeType(asset.src ?: "")
        }
        if (headers.keys.none { it.equals("Access-Control-Allow-Origin", true) }) {
            headers["Access-Control-Allow-Origin"] = "*"
        }
        return headers
    }

    /**
     * A stored row counts as fresh once its download completed (size recorded).
     */
    fun isCacheFresh(stored: AssetModel): Boolean {
        // A row with no id, or with size 0 or less, is never fresh.
        return stored.id != null && stored.size > 0
    }

    fun getHeaderPath(asset: AssetModel): String = CachePaths.getCachePath(asset.identity) + ".headers"

    /**
     * Mime type from the extension of the url's path.
     */
    fun getMimeType(url: String): String {
        val path = url.substringBefore('?').substringBefore('#')
        // For example, "a/b.min.JS?v=1" becomes path "a/b.min.JS" and extension "js". For
        // "a/dir.v2/file" the last segment "file" has no dot, so the extension is empty and the
        // else branch decides.
        val ext = path.substringAfterLast('/').substringAfterLast('.', "").lowercase()
        return when (ext) {
            "html", "htm" -> "text/html"
            "js", "mjs" -> "application/javascript"
            "css" -> "text/css"
            "json" -> "application/json"
            "png" -> "image/png"
            "jpg", "jpeg" -> "image/jpeg"
            "gif" -> "image/gif"
            "webp" -> "image/webp"
            "svg" -> "image/svg+xml"
            "ico" -> "image/x-icon"
            "mp3" -> "audio/mpeg"
            "wav" -> "audio/wav"
            "ogg" -> "audio/ogg"
            "m4a" -> "audio/mp4"
            "mp4" -> "video/mp4"
            "woff" -> "font/woff"
            "woff2" -> "font/woff2"
            "ttf" -> "font/ttf"
            "txt" -> "text/plain"
            else -> android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext) ?: "application/octet-stream"
        }
    }
}
