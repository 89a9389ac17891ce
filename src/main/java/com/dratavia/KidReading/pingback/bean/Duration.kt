/*
 * Wraps a single integer duration value for a trace payload.
 */
package com.dratavia.kidreading.pingback.bean

class Duration(val duration: Int)
