/*
 * Immutable pair of network type and online flag, turned into a new JSONObject on each call.
 */
package com.dratavia.KidReading.bookbook.jsapi.model

import org.json.JSONObject

/**
 * canIUse("network") answer: {"netType", "isOnline"}.
 */
class Network(val netType: String, val isOnline: Boolean) {
    fun toJsonObj(): JSONObject = JSONObject().put("netType", netType).put("isOnline", isOnline)
}
