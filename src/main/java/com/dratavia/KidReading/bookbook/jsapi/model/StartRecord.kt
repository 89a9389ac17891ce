package com.dratavia.KidReading.bookbook.jsapi.model

/**
 * startRecording argument. scoreType 1 uses the multi-engine recognizer; duration is in seconds.
 */
data class StartRecord(
        var path: String = "",
        var scoreType: Int = 0,
        var upload: Boolean = false,
        var score: Boolean = false,
        var duration: Int = 0,
        var vad: Boolean = false,
        var answerDetail: AnswerDetail = AnswerDetail()
)

/**
 * Expected answer of a recording: {"text", "asrId"}.
 */
data class AnswerDetail(var text: String = "", var asrId: String = "")
