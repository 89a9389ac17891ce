package com.dratavia.KidReading.bookbook.jsapi.model

import org.json.JSONObject

/**
 * loadPkg progress sent to the page's progressAction: {"total", "loaded"}.
 */
class LoadPackageProgress {
    var total: Int = 0
    var loaded: Int = 0

    fun toJSONObject(): JSONObject = JSONObject().put("total", total).put("loaded", loaded)
}
