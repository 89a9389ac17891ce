package com.dratavia.KidReading.bookbook.jsapi.model

import org.json.JSONObject

/**
 * Storage and console argument: {"key", "value"}.
 */
class Key(var key: String = "", var value: String = "") {
    fun toJsonObj(): JSONObject = JSONObject().put("key", key).put("value", value)
}
