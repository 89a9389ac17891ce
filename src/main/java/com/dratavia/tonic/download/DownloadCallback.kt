package com.dratavia.tonic.download

import com.dratavia.kidreading.basic.bean.AssetModel

/**
 * Events of one asset download: onStart, then onSuccess or onError, then onFinish.
 */
open class DownloadCallback {
    open fun onStart() {}

    open fun onSuccess(assetModel: AssetModel, rspHeaders: Map<String, String>) {}

    open fun onError(errorCode: Int, assetModel: AssetModel) {}

    open fun onFinish() {}
}
