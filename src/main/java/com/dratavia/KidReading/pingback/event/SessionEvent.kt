package com.dratavia.kidreading.pingback.event

/**
 * Holds only the enter type reported with the new session's enter trace.
 */
class SessionEvent(val enterType: Int)
