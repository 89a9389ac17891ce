package com.dratavia.kidreading.pingback.bean

/**
 * Result of one cache lookup for a web or audio request: hit 1/0, lookup time in ms.
 */
class InterruptTrace(
    var url: String? = null,
    var time: Long = 0,
    var hit: Int = 0,
    var hit_reason: String? = null,
    var error: String? = null
)
