/*
 * Builds absolute paths under the engine runtime's filesDir, creating the tonic folder on each
 * call if it is missing; it throws while TonicEngine is not initialized.
 */
package com.dratavia.tonic

import java.io.File

/**
 * Where cached assets live: <filesDir>/tonic/<name>.
 */
object CachePaths {

    private fun getCacheRoot(): File {
        val root = File(TonicEngine.getInstance().getRuntime().context.filesDir, "tonic")
        if (!root.exists()) root.mkdirs()
        return root
    }

    fun getCachePath(name: String): String = File(getCacheRoot(), name).absolutePath
}
