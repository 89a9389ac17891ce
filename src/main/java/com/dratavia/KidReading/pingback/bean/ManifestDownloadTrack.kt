package com.dratavia.kidreading.pingback.bean

/**
 * Totals of one manifest download: size in KB, time in s, avg_speed in KB/s.
 */
class ManifestDownloadTrack(val total: Int, val size: Long, val time: Long, val avg_speed: Int, val retry: Int, val fails: Int)
