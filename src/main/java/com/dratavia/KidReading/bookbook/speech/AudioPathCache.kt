/*
 * Keeps one process-wide map from a path key to a recorded audio path. Clearing it also deletes
 * the app's record directory, so the cached paths and their files go together.
 */
package com.dratavia.KidReading.bookbook.speech

import com.dratavia.kidreading.basic.utils.FileUtils

class AudioPathCache private constructor() {

    companion object {
        @JvmField
        val instance = AudioPathCache()

        /**
         * The map lives in the companion, so every caller shares it.
         */
        private val pathMap = hashMapOf<String, String>()
    }

    fun putAudioPath(path: String, audioPath: String) {
        pathMap[path] = audioPath
    }

    fun getAudioPath(path: String): String? {
        return pathMap[path]
    }

    fun clearCache() {
        pathMap.clear()
        // also removes the recorded audio files
        val cacheDir = FileUtils.getAppRecordDir()
        FileUtils.deleteDir(cacheDir.absolutePath)
    }
}
