/*
 * Holds one speech evaluation result as Gson-mapped fields, all nullable and defaulting to null,
 * so a payload that omits any key still yields an object with that field unset.
 */
package com.dratavia.KidReading.bookbook.speech.evaluation

import com.google.gson.annotations.SerializedName

/**
 * 语音评测结果
 */
data class SpeechEvalResult(
    @SerializedName("version")
    var version: String? = null,

    @SerializedName("standardScore")
    var standardScore: Float? = null,
    @SerializedName("score")
    var score: Double? = null,
    @SerializedName("EvalType")
    var evalType: String? = null,
    @SerializedName("lines")
    var lines: List<Any>? = null) {


    /**
     * Labels the output Result rather than the class name; a null field prints as the text null,
     * e.g. Result(version=null, standardScore=null, score=null, evalType=null, lines=null).
     */
    override fun toString(): String {
        val stringBuilder = StringBuilder()

        stringBuilder.append("Result(")

        stringBuilder.append("version=")
        stringBuilder.append(this.version)

        stringBuilder.append(", standardScore=")
        stringBuilder.append(this.standardScore)

        stringBuilder.append(", score=")
        stringBuilder.append(this.score)

        stringBuilder.append(", evalType=")
        stringBuilder.append(this.evalType)

        stringBuilder.append(", lines=")
        stringBuilder.append(this.lines)

        stringBuilder.append(')')

        return stringBuilder.toString()
    }
}
