/*
 * Holds a url, crop dimension text, crop size and a time.
 */
package com.dratavia.kidreading.pingback.bean

class CompressTrace(val url: String, val crop_dimen: String, val crop_size: Long, val time: Long)
