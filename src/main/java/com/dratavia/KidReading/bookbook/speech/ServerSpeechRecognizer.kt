/*
 * Drives an XunfeiAsrClient that is used only for silence detection. start creates the client only
 * when the record request asks for vad, feedAudio passes audio to it, and its speech-end event is
 * forwarded to the StopListener. startTiming stops the client's listening and marks a time that
 * reportDuration later turns into an ASR trace.
 */
package com.dratavia.KidReading.bookbook.speech

import android.content.Context
import com.dratavia.KidReading.bookbook.jsapi.model.StartRecord
import com.dratavia.kidreading.basic.log.Logger2
import com.dratavia.kidreading.pingback.TraceAgent
import com.dratavia.kidreading.pingback.bean.AsrTrace
import com.dratavia.kidreading.pingback.bean.Duration

class ServerSpeechRecognizer(private val context: Context, private val listener: SpeechManager.StopListener?) {

    companion object {
        private var TAG = "ServerSpeech"
    }

    private var recognizer: XunfeiAsrClient? = null
    private var startTime = 0L

    fun startTiming() {
        startTime = System.currentTimeMillis()
        recognizer?.stopListening()
    }

    fun reportDuration() {
        // Milliseconds since the last startTiming, used both as the Duration and as the trace's
        // last field.
        val asrTime = (System.currentTimeMillis() - startTime).toInt()
        val asrTrace = AsrTrace(null, null, null, null, Duration(asrTime), asrTime)
        TraceAgent.getInstance().trackAsr(asrTrace)
    }

    fun start(startRecord: StartRecord) {
        if (startRecord.vad) {
            createRecognizer(startRecord.vad)
        }
    }

    fun stop() {
        recognizer?.release()
    }

    private fun createRecognizer(vad: Boolean) {
        recognizer = XunfeiAsrClient(vad, context, object : XunfeiAsrClient.XunfeiResultListener {
            override fun onSpeechEnd() {
                Logger2.tag(TAG).log("讯飞静音检测生效")
                listener?.onStop()
            }

            override fun onResult(result: String, duration: Int) {

            }
        })
    }

    fun feedAudio(data: ByteArray) {
        recognizer?.writeAudio(data)
    }
}
