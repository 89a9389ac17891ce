/*
 * Decides whether to offer an app update and carries it out. check reads the installed versionName
 * and compares it part by part with the model's latest and min versions. It then shows a dialog
 * whose choice reaches the Callback. startDownload fetches the APK on an IO thread, then opens the
 * package installer on the main thread; for a forced update it also closes the app. The time of
 * the last ignored prompt is kept in SPTools.App.ignoreUpdateTime and read back by later checks.
 */
package com.dratavia.KidReading.bookbook.update

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import androidx.core.content.FileProvider
import com.dratavia.appupdate.widget.AppUpdateDialog
import com.dratavia.kidreading.basic.bean.AndroidVersionModel
import com.dratavia.kidreading.basic.log.Logger2
import com.dratavia.kidreading.basic.utils.sp.SPTools
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Compares the app's version with the config's android_version and offers the update: forced when
 * the app is below `min`, optional when below `latest`. An ignored optional update is not offered
 * again for [IGNORE_INTERVAL_MS].
 */
class UpdateChecker {

    interface Callback {
        fun onUpdateAccepted(androidVersion: AndroidVersionModel, finishOnExit: Boolean)
        fun onUpdateDismissed()
    }

    companion object {
        private const val TAG = "UpdateChecker"
        const val IGNORE_INTERVAL_MS = 24 * 60 * 60 * 1000L
        const val APK_NAME = "KidReading-update.apk"
    }

    fun check(activity: Activity, model: AndroidVersionModel, callback: Callback) {
        // A missing versionName counts as "0", so any version with a nonzero part is newer.
        val current = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName ?: "0"
        // Equal to or newer than latest ends the check silently; for example, current 2.3.1
        // against latest 2.3 compares 1 with a missing part (0) and returns.
        if (compareVersion(current, model.latest) >= 0) {
            Logger2.tag(TAG).info("version %s is up to date (latest %s)", current, model.latest)
            return
        }
        // Forced only when strictly below min; a version equal to min can still ignore the prompt.
        val force = compareVersion(current, model.min) < 0
        val ignoredAt = SPTools.App.ignoreUpdateTime
        // The ignore window applies only to optional updates, so a forced prompt shows every time;
        // for example, an ignore 23 hours ago leaves a difference below 86,400,000 ms, and nothing
        // shows.
        if (!force && System.currentTimeMillis() - ignoredAt < IGNORE_INTERVAL_MS) {
            Logger2.tag(TAG).info("update %s ignored recently", model.latest)
            return
        }
        // The msg list, joined one entry per line, takes priority over release_note.
        val text = if (model.msg.isNotEmpty()) model.msg.joinToString("\n") else model.release_note
        val dialog = AppUpdateDialog.create(activity, if (force) 1 else 0, text)
        dialog.setListener(object : AppUpdateDialog.UpdateActionListener {
            override fun onIgnore() {
                // Only ignoring stores a timestamp; accepting leaves the stored time unchanged.
                SPTools.App.ignoreUpdateTime = System.currentTimeMillis()
                callback.onUpdateDismissed()
            }

            override fun onUpdateNow() {
                // The force flag travels on as finishOnExit.
                callback.onUpdateAccepted(model, force)
            }
        })
        dialog.show()
    }

    /**
     * Downloads download_url into the public Downloads folder and hands it to the package installer.
     * With finishOnExit (forced update) the app exits afterwards, whether or not the download worked.
     */
    fun startDownload(activity: Activity, model: AndroidVersionModel, finishOnExit: Boolean) {
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val target = File(dir, APK_NAME)
        Logger2.tag(TAG).info("downloading %s to %s", model.download_url, target.absolutePath)
        // The download blocks, so it runs on an IO thread; install and exit are observed on the
        // main thread because they start an activity and finish this one.
        Single.fromCallable { download(model.download_url, target) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ file ->
                    install(activity, file)
                    exitIfForced(activity, finishOnExit)
                }, { e ->
                    Logger2.tag(TAG).error(e, "update download failed")
                    exitIfForced(activity, finishOnExit)
                })
    }

    private fun download(url: String, target: File): File {
        val client = OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build()
        // use closes the response and its body even when the status check below throws.
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            val body = response.body()
            // A non-2xx status or a missing body becomes an IOException, which lands in the
            // subscribe error branch.
            if (!response.isSuccessful || body == null) {
                throw IOException("http " + response.code() + " for " + url)
            }
            // Creates the Downloads folder if it is missing; an existing file with the same name
            // is overwritten by the new stream.
            target.parentFile?.mkdirs()
            body.byteStream().use { input ->
                target.outputStream().use { output -> input.copyTo(output) }
            }
        }
        return target
    }

    private fun install(activity: Activity, apk: File) {
        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(activity, activity.packageName + ".updateFileProvider", apk)
        } else {
            Uri.fromFile(apk)
        }
        // The read-permission flag lets the installer open the content URI.
        val intent = Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // With no activity able to handle the APK, the failure is only logged.
        try {
            activity.startActivity(intent)
        } catch (e: Exception) {
            Logger2.tag(TAG).error(e, "no installer for the update")
        }
    }

    private fun exitIfForced(activity: Activity, finishOnExit: Boolean) {
        // Does nothing for optional updates, or when the activity is already finishing or
        // destroyed.
        if (finishOnExit && !activity.isFinishing && !activity.isDestroyed) {
            activity.finish()
            com.blankj.utilcode.util.AppUtils.exitApp()
        }
    }

    /** Dot-separated numeric compare on each part's leading digits; a missing part counts as 0. */
    private fun compareVersion(a: String, b: String): Int {
        // Each part keeps only its leading digits after trimming. So "2.10-beta" against "2.9"
        // compares 10 with 9 and returns positive. A part without a leading digit, such as "rc",
        // counts as 0, and "1.2" equals "1.2.0".
        val left = a.split(".")
        val right = b.split(".")
        for (i in 0 until Math.max(left.size, right.size)) {
            val l = left.getOrNull(i)?.trim()?.takeWhile { it.isDigit() }?.toIntOrNull() ?: 0
            val r = right.getOrNull(i)?.trim()?.takeWhile { it.isDigit() }?.toIntOrNull() ?: 0
            if (l != r) return l.compareTo(r)
        }
        return 0
    }
}
