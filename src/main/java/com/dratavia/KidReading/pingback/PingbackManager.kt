package com.dratavia.kidreading.pingback

/**
 * The name the activities use for the trace agent; every call goes to TraceAgent.
 */
object PingbackManager {
    @JvmStatic
    fun getInstance(): TraceAgent = TraceAgent.getInstance()
}
