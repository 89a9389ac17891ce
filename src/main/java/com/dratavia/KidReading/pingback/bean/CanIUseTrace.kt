/*
 * Pairs an ability name with an integer code for a trace.
 */
package com.dratavia.kidreading.pingback.bean

class CanIUseTrace(val ability: String, val code: Int)
