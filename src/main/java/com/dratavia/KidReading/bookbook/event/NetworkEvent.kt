package com.dratavia.KidReading.bookbook.event

import org.json.JSONObject

/**
 * Network state pushed to the page as "networkChange" ({isOnline, netType}).
 */
class NetworkEvent(val isOnline: Boolean, val netType: String) {
    fun toJsonObj(): JSONObject = JSONObject().put("isOnline", isOnline).put("netType", netType)
}
