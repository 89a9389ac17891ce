package com.dratavia.kidreading.pingback.bean

import org.json.JSONArray

/**
 * Outcome of a manifest preload: cache hits, the download totals and the urls that failed.
 */
class ManifestTrace(val url: String, val total: Int, val hits: Int, val downloads: ManifestDownloadTrack?, val fail_urls: JSONArray?)
