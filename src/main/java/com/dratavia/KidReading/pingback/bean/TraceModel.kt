package com.dratavia.kidreading.pingback.bean

import org.json.JSONObject

/**
 * One stored trace row: the full pingback JSON as it will be uploaded.
 */
class TraceModel(var id: Long?, var pingback: JSONObject?)
