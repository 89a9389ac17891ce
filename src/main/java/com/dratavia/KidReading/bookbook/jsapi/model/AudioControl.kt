package com.dratavia.KidReading.bookbook.jsapi.model

import com.google.gson.annotations.SerializedName

/**
 * playAudio / pauseAudio / resumeAudio / stopAudio argument: {"track", "url", "speed", "timeEvent"}.
 * speed 0 leaves the playback speed unchanged. control and callbackId are set natively.
 */
class AudioControl(
        var track: String = "",
        var url: String = "",
        var speed: Float = 0f,
        @SerializedName(value = "timeEvent", alternate = ["isTimeEvent"])
        var isTimeEvent: Boolean = false
) {
    @Transient
    var control: Control = Control.PLAY

    @Transient
    var callbackId: Int = 0

    enum class Control {
        PLAY, PAUSE, RESUME, STOP
    }
}
