package com.dratavia.tonic

import android.net.Uri

/**
 * Maps the main page URL to the one to open: the initial URL kept in the runtime while it is on the
 * same host, else the URL itself (which then becomes the initial URL).
 */
class UrlMapper(private val engine: TonicEngine) {

    fun map(url: String): String {
        if (!engine.isInitialized()) return url
        val runtime = engine.getRuntime()
        val resolved = runtime.resolveInitialUrl(url)
        if (resolved == url) return url
        val sameHost = try {
            val a = Uri.parse(resolved)
            val b = Uri.parse(url)
            a.scheme == b.scheme && a.authority == b.authority
        } catch (e: Exception) {
            false
        }
        if (sameHost) return resolved
        runtime.setInitialUrl(url)
        return url
    }
}
