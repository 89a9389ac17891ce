/*
 * Combines a share type string with nested BaseInfo and WxApp objects that Gson maps from matching
 * JSON keys.
 */
package com.dratavia.KidReading.bookbook.jsapi.model

import com.google.gson.annotations.SerializedName

data class Share(
        var shareType: String,
        @SerializedName("baseInfo")
        var baseInfo: BaseInfo,
        @SerializedName("wxApp")
        var wxApp: WxApp
)
