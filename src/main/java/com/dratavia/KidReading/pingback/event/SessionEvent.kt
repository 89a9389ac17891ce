package com.dratavia.kidreading.pingback.event

/**
 * Holds only the session number and no other session state.
 */
class SessionEvent(val sessionId: Int)
