/*
 * Streams PCM audio to a speech evaluation websocket and delivers the score on the main thread.
 * The constructor connects, sends a JSON config with the reference text and a timestamp session
 * id, and forwards fixed-size byte frames from an io thread. The end call starts a worker thread
 * and completes the subject, which posts to the worker. The worker sends the session id, reads the
 * result and posts it with the elapsed time to the main handler for the listener, then closes
 * everything.
 */
package com.dratavia.KidReading.bookbook.speech

import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import com.google.gson.GsonBuilder
import com.dratavia.KidReading.bookbook.speech.evaluation.SpeechConfig
import com.dratavia.KidReading.bookbook.speech.evaluation.SpeechWebSocketClient
import com.dratavia.kidreading.basic.log.Logger2
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.net.URI

class SpeechEvaluator(private val listener: RecognitionCallback?, answer: String) : Handler.Callback {

    private val client: SpeechWebSocketClient
    private val mainHandler: Handler
    private var workerHandler: Handler? = null
    private val handlerThread: HandlerThread
    private var audioSubject: PublishSubject<Byte>? = null
    private val sessionId: String
    private var disposable: Disposable? = null

    init {
        // The server address comes from the flavor preferences under hivoice_url, and the built-in
        // URL is used when it is unset.
        client = SpeechWebSocketClient(URI.create(com.dratavia.kidreading.basic.base.BaseApplication.getContext()
                .getSharedPreferences("flavor", android.content.Context.MODE_PRIVATE).getString("hivoice_url", null) ?: "ws://ws-edu.hivoice.cn:8081/ws/eval/"))
        mainHandler = getMainHandler()
        handlerThread = HandlerThread("Handler Thread")
        sessionId = System.currentTimeMillis().toString()

        try {
            client.connectServer()

            val config = SpeechConfig("sent", "YOUR_APP_KEY", "pcm", answer, sessionId)
            val gson = GsonBuilder().create()
            client.sendText(gson.toJson(config))
        } catch (e: Exception) {
            e.printStackTrace()
            Logger2.tag("HivoiceASE").log("connect->%s", e.message)
            // A failed connect is reported as "socket connect error" with time 0, but construction
            // continues and audio is still buffered.
            listener?.onResult("socket connect error", 0)
        }

        audioSubject = PublishSubject.create()
        // audio is streamed to the socket in chunks of 3200 bytes; once the last chunk has gone out,
        // the completion asks the worker for the evaluation result
        disposable = audioSubject?.buffer(3200)
                ?.observeOn(Schedulers.io())
                ?.subscribe({ bytes ->
                    try {
                        client.send(bytes.toByteArray())
                    } catch (e: Exception) {
                        Logger2.tag("HivoiceASE").log("send->%s", e.message)
                    }
                }, { e -> e.printStackTrace() }, { workerHandler?.sendEmptyMessage(1) })
    }

    /**
     * Runs on the main looper for messages built by getMessage; the result is null when reading it
     * failed.
     */
    override fun handleMessage(msg: Message): Boolean {
        if (msg != null && msg.what == 1) {
            val data = msg.data
            Logger2.tag("HivoiceASE").log("result->%s", data.getString("result"))
            listener?.onResult(data.getString("result"), data.getInt("time"))
        }
        return false
    }

    private fun getMainHandler() = Handler(Looper.getMainLooper(), this)

    private fun getMessage(st: Long, json: String?): Message {
        val msg = mainHandler.obtainMessage(1)
        val data = Bundle()
        data.putString("result", json)
        // Milliseconds from the start of fetchResult to this call.
        data.putInt("time", elapsedSince(st))
        msg.data = data
        return msg
    }

    private fun elapsedSince(startTime: Long) = (System.currentTimeMillis() - startTime).toInt()

    /**
     * Runs on the worker thread. A failed read aborts the socket and posts a null result. A
     * failure while sending the session id or finishing posts the exception message instead. Every
     * path ends in close.
     */
    private fun fetchResult(): Boolean {
        var st = System.currentTimeMillis()
        try {
            client.sendText(sessionId)
            try {
                val json = client.evalResult
                mainHandler.sendMessage(getMessage(st, json))
            } catch (e: Exception) {
                e.printStackTrace()
                try {
                    client.abort()
                } catch (e1: Exception) {
                    e1.printStackTrace()
                    Logger2.tag("HivoiceASE").log("error->%s", e1.message)
                }
                mainHandler.sendMessage(getMessage(st, null))
                close()
                return false
            }
            client.finish()
        } catch (e: Exception) {
            Logger2.tag("HivoiceASE").log("sendData->%s", e.message)
            mainHandler.sendMessage(getMessage(st, e.message))
        }
        close()
        return false
    }

    fun close() {
        // Disposing before completing keeps this completion from requesting another result.
        disposable?.dispose()
        disposable = null
        audioSubject?.onComplete()
        audioSubject = null
        handlerThread.quit()
    }

    /**
     * isEnd may be true only once per instance, because a HandlerThread can be started only once;
     * the bytes passed with it are not sent.
     */
    fun onAudioData(data: ByteArray?, isEnd: Boolean) {
        if (!isEnd) {
            if (null != data) {
                data.forEach {
                    audioSubject?.onNext(it)
                }
            }
        } else {
            // the evaluation result is fetched on a worker thread
            handlerThread.start()
            // The worker handler must exist before the subject completes, because the completion
            // posts to it from the io thread and a null handler drops the request.
            workerHandler = Handler(handlerThread.looper) {
                fetchResult()
            }
            audioSubject?.onComplete()
        }
    }
}
