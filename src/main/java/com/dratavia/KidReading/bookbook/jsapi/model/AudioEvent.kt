package com.dratavia.KidReading.bookbook.jsapi.model

/**
 * Sent to the page as "audioEvent"; event is playing, timeUpdate, ended, error, waiting or pause.
 */
class AudioEvent(val event: String, val track: String, val currentTime: Float, val msg: String)
