/*
 * Holds pending downloads keyed by asset in access order, so pollTask returns the most recently
 * added or read task; re-adding an asset replaces its task and moves it last.
 */
package com.dratavia.tonic.download

import com.dratavia.kidreading.basic.bean.AssetModel
import java.util.LinkedHashMap

class SonicDownloadQueue : LinkedHashMap<AssetModel, DownloadTask>(16, .75f, true) {

    @Synchronized
    fun pollTask(): DownloadTask? {
        if (values.iterator().hasNext()) {
            return remove(values.last().assetModel)
        }
        return null
    }

    @Synchronized
    fun addTask(downloadTask: DownloadTask?) {
        if (downloadTask == null) return
        put(downloadTask.assetModel ?: return, downloadTask)
    }
}
