package com.dratavia.KidReading.bookbook.net.listener

interface PingListener {
    /** Output of the ping, or the error text when it could not run. */
    fun onResult(result: String)
}
