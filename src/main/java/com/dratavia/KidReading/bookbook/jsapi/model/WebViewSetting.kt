/*
 * Gson reads these web view settings; because every parameter has a default, missing JSON keys
 * keep their defaults.
 */
package com.dratavia.KidReading.bookbook.jsapi.model

import com.google.gson.annotations.SerializedName

data class WebViewSetting constructor(
        @SerializedName("orientation")
        var orientation: String = "",
        @SerializedName("idlePolicy")
        var idlePolicy: Int = 1
)
