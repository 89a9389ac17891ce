package com.dratavia.kidreading.pingback.event

/**
 * Holds only a sequence number and no other session state.
 */
class SessionEvent(val sequence: Int)
