/*
 * Checks whether an asset already has a usable cached file, and gives access to cache headers and
 * freshness. getValidCacheFile finds the asset's stored record in ResourceStore, maps its cache
 * key to a path through CachePaths, and accepts the file only if the size and md5 checks pass.
 * Every failed check is logged and gives null.
 */
package com.dratavia.tonic.download

import android.text.TextUtils
import com.dratavia.kidreading.basic.bean.AssetModel
import com.dratavia.kidreading.basic.log.Logger2
import com.dratavia.tonic.AssetFields
import com.dratavia.tonic.CachePaths
import com.dratavia.tonic.ResourceStore
import com.dratavia.tonic.TonicUtils
import java.io.File

fun getValidCacheFile(asset: AssetModel): File? {
    if (TextUtils.isEmpty(asset.src)) return null
    val src = asset.src
    val reqResource = ResourceStore.findAsset(asset.src)
    if (null != reqResource) {
        val cacheKey = AssetFields.getCacheKey(reqResource)
        if (TextUtils.isEmpty(cacheKey)) {
            Logger2.withTag("TonicDownloadCache").log("get resource data($src): resource data is empty.")
        } else {
            val file = File(CachePaths.getCachePath(cacheKey))
            if (file.exists() && file.length() > 0) {
                // An expected size of 0 skips the size check. For example, an expected size of
                // 1000 with a 998-byte file rejects the file.
                if (AssetFields.getExpectedSize(asset) != 0L && AssetFields.getExpectedSize(asset) != file.length()) {
                    Logger2.withTag("TonicDownloadCache").log("get resource data($src) error:verify html cache with size fail.")
                } else {
                    // TextUtils.equals treats two null md5 values as equal, so such an asset
                    // passes this check.
                    if (TextUtils.equals(asset.md5, reqResource.md5)) {
                        Logger2.withTag("TonicDownloadCache").print("get resource data($src) verify html cache with sha1 success.")
                        return file
                    } else {
                        Logger2.withTag("TonicDownloadCache").log("get resource data($src) error:verify html cache with sha1 fail.")
                    }
                }
            } else {
                Logger2.withTag("TonicDownloadCache").log("get resource data($src) error:cache data is null.")
            }
        }
    }
    return null
}

fun getCacheHeaders(assetModel: AssetModel): Map<String, String> {
    return TonicUtils.getCacheHeaders(assetModel)
}

/**
 * Returns false when the store has no record for the src; otherwise freshness is decided by
 * TonicUtils.isCacheFresh.
 */
fun isCached(netAssetModel: AssetModel): Boolean {
    val reqResource = ResourceStore.findAsset(netAssetModel.src)
    return if (null != reqResource) {
        TonicUtils.isCacheFresh(reqResource)
    } else {
        false
    }
}
