/*
 * Holds a url with size, speed, time, retry count and type.
 */
package com.dratavia.kidreading.pingback.bean

class SlowDownloadTrace(val url: String, val size: Long, val speed: Int, val time: Long, val retry: Int, val type: Int)
