package com.dratavia.kidreading.basic.bean

/**
 * Download progress of one asset, kept so an interrupted download resumes from downloadedLength.
 */
class AssetDownloadRecord(
    var id: Long?,
    var assetIdentity: String?,
    var url: String?,
    var filePath: String?,
    var totalLength: Long,
    var downloadedLength: Long,
    var eTag: String?,
    var lastModified: String?
) {
    constructor() : this(null, null, null, null, 0L, 0L, null, null)
}
