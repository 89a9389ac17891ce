package com.dratavia.KidReading.bookbook.net.listener

interface SpeedListener {
    /** Average download speed in KB/s at the end; 0.0 when the download failed. */
    fun onAverageSpeed(speed: Double)

    /** Download speed so far in KB/s, while reading. */
    fun onSpeedChanged(speed: Double)
}
