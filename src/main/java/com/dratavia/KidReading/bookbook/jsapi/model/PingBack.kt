package com.dratavia.KidReading.bookbook.jsapi.model

/**
 * getAppInfo("pingback") answer: {"uuid", "sid", "timestamp"}.
 */
class PingBack(val uuid: String, val sid: String, val timestamp: Long)
