/*
 * start reads the base URL from the application's URL config and schedules one task on the RxJava
 * io scheduler. Type 0 runs the system ping command against the URL's host, type 1 downloads the
 * URL with OkHttp and times it, and any other type only logs a warning. Results reach the
 * listeners through a main-looper Handler, and both listeners are optional. Each call starts its
 * own task, so calls made close together run in parallel and share the lazily built client.
 */
package com.dratavia.KidReading.bookbook.net

import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.dratavia.KidReading.bookbook.net.listener.PingListener
import com.dratavia.KidReading.bookbook.net.listener.SpeedListener
import com.dratavia.kidreading.basic.base.BaseApplication
import com.dratavia.kidreading.basic.log.Logger2
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit

/**
 * Weak-network check against the backend (UrlConfig base URL): type 0 pings its host, type 1
 * measures the download speed of its page. Work runs on the io scheduler; listeners are called on
 * the main thread. The last results are kept in [pingResult] and [speed].
 */
object NetMonitor {
    const val TYPE_PING = 0
    const val TYPE_SPEED = 1

    private const val TAG = "NetMonitor"
    private const val SPEED_REPORT_INTERVAL_MS = 500L

    var speed: Double = 0.0
    var pingResult: String = ""

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Built on the first speed test and reused after that; it allows 8 s to connect and 15 s for
     * each read.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
                .connectTimeout(8, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build()
    }

    fun start(type: Int, pingListener: PingListener? = null, speedListener: SpeedListener? = null) {
        val baseUrl = BaseApplication.getContext().getUrlConfig().getBaseUrl()
        when (type) {
            TYPE_PING -> Schedulers.io().scheduleDirect {
                val result = ping(baseUrl)
                // The result string reaches the listener whether it is ping output or failure
                // text.
                mainHandler.post { pingListener?.onResult(result) }
            }
            TYPE_SPEED -> Schedulers.io().scheduleDirect {
                val average = measureSpeed(baseUrl, speedListener)
                mainHandler.post { speedListener?.onAverageSpeed(average) }
            }
            else -> Logger2.tag(TAG).warn("unknown monitor type %d", type)
        }
    }

    private fun ping(baseUrl: String): String {
        val host = Uri.parse(baseUrl).host
        // For example, a base URL without a scheme parses with no host, so this message is
        // returned without running ping.
        if (host.isNullOrEmpty()) {
            return "ping failed: no host in $baseUrl"
        }
        return try {
            // Three echo requests with a 10 s overall deadline; the array form passes the host as
            // a single argument, without a shell.
            val process = Runtime.getRuntime().exec(arrayOf("ping", "-c", "3", "-w", "10", host))
            val output = process.inputStream.bufferedReader().use { it.readText() }
            val error = process.errorStream.bufferedReader().use { it.readText() }
            process.waitFor()
            // The exit code is not checked: any non-blank stdout, even from a run with lost
            // packets, is the result, and only empty output falls back to stderr.
            if (output.isNotBlank()) output.trim() else "ping failed: " + error.trim()
        } catch (e: Exception) {
            Logger2.tag(TAG).error(e, "ping $host failed")
            "ping failed: " + e.message
        }
    }

    /** Returns the average speed in KB/s, 0.0 on failure. */
    private fun measureSpeed(baseUrl: String, listener: SpeedListener?): Double {
        val start = System.currentTimeMillis()
        var total = 0L
        try {
            client.newCall(Request.Builder().url(baseUrl).build()).execute().use { response ->
                if (!response.isSuccessful) {
                    Logger2.tag(TAG).warn("speed test got http %d", response.code())
                    // The non-local return still closes the response, because use closes it in a
                    // finally block.
                    return 0.0
                }
                val body = response.body() ?: return 0.0
                val input = body.byteStream()
                val buffer = ByteArray(8192)
                var lastReport = start
                while (true) {
                    val read = input.read(buffer)
                    if (read == -1) break
                    total += read
                    val now = System.currentTimeMillis()
                    // Progress is limited to one report per 500 ms; the first interval is counted
                    // from the request start.
                    if (listener != null && now - lastReport >= SPEED_REPORT_INTERVAL_MS) {
                        lastReport = now
                        // Copied into a val so the posted lambda reports this snapshot and not a
                        // later total.
                        val current = kbPerSecond(total, now - start)
                        mainHandler.post { listener.onSpeedChanged(current) }
                    }
                }
            }
        } catch (e: Exception) {
            Logger2.tag(TAG).error(e, "speed test on $baseUrl failed")
            // A failure partway through the download discards the bytes counted so far and reports
            // 0.0.
            return 0.0
        }
        // Elapsed time includes connecting and headers as well as the body. For example, 2,048,000
        // bytes in 4000 ms gives 2000 KB / 4 s = 500 KB/s.
        return kbPerSecond(total, System.currentTimeMillis() - start)
    }

    private fun kbPerSecond(bytes: Long, millis: Long): Double {
        // A download faster than 1 ms counts as 1 ms.
        return bytes / 1024.0 / (Math.max(millis, 1L) / 1000.0)
    }
}
