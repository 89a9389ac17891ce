/*
 * Holds two Long values, first and last, and a visit count.
 */
package com.dratavia.kidreading.pingback.bean

class ActivityTrace(val first: Long, val last: Long, val visits: Int)
