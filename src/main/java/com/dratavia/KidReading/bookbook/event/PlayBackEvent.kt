package com.dratavia.KidReading.bookbook.event

import com.google.gson.annotations.SerializedName

/**
 * Parsed from the page ({"path"}); isStart is set natively (playPlayback / stopPlayback).
 */
data class PlayBackEvent(
        @SerializedName("path")
        var path: String = "",
        var isStart: Boolean = false
)
