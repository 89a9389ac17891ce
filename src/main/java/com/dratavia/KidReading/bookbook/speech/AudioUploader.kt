/*
 * Streams a recording to the upload service as base64 JSON chunks, each tagged with a session id
 * and an increasing sequence number, and reports the server's final answer. Bytes pushed through
 * onAudioData collect in a subject that is buffered into fixed-size chunks, and each full chunk is
 * sent as a non-final chunk. The end call flushes any remainder and then sends the final chunk.
 * Only the final chunk's response reaches UploadCallback, on the main thread.
 */
package com.dratavia.KidReading.bookbook.speech

import com.blankj.utilcode.util.EncodeUtils
import com.dratavia.kidreading.basic.log.Logger2
import com.dratavia.kidreading.basic.net.ApiClient
import com.dratavia.kidreading.basic.net.rx.RetryWithDelay
import com.dratavia.kidreading.pingback.PingbackUserInfo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Each instance covers one recording, because sessionId and sequence belong to the instance.
 */
class AudioUploader(
    private val cosEnabled: Boolean,
    private val judgeEnabled: Boolean,
    private val answer: String,
    private val asrId: String,
    private val audioPath: String,
    private var uploadCallback: UploadCallback
) {

    companion object {
        private var TAG = "Upload"
    }

    interface UploadCallback {

        fun onComplete()

        fun onSuccess(result: String?)

        fun onError(message: String?)
    }

    private var audioSubject: PublishSubject<Byte>? = null
    private val disposables = CompositeDisposable()
    private val sessionId = System.currentTimeMillis().toString()
    /**
     * Number of the next chunk; the end path also reads it to tell whether any chunk went out.
     */
    private var sequence = 0

    init {
        audioSubject = PublishSubject.create()
        // audio is uploaded in chunks of 10240 bytes
        audioSubject?.buffer(10240)?.subscribe { byteList ->
            val encodeAudio = EncodeUtils.base64Encode2String(byteList.toByteArray())
            // The subscription sets no scheduler, so each chunk is uploaded on the thread that
            // called onAudioData. For example, 25000 bytes fill chunks at 10240 and 20480 bytes,
            // which go out as seq 0 and seq 1.
            uploadChunk(
                encodeAudio,
                false
            )
        }
    }

    fun getAsrId(): String {
        return asrId
    }

    fun getCallback(): UploadCallback {
        return uploadCallback
    }

    fun onAudioData(data: ByteArray?, isEnd: Boolean) {
        // With both components off, calls here buffer nothing, send nothing and reach no callback.
        if (!cosEnabled && !judgeEnabled) return
        if (!isEnd) {
            if (null != data) {
                data.forEach {
                    audioSubject?.onNext(it)
                }
            }
        } else {
            // Once a full chunk has gone out, the remainder left in the buffer follows it before the
            // end chunk; a recording shorter than one chunk stays too small to upload.
            if (sequence > 0) audioSubject?.onComplete()
            // In the 25000-byte example, completion flushes the last 4520 bytes as seq 2, and this
            // end chunk, which carries the bytes passed with isEnd, becomes seq 3.
            val encodeAudio = EncodeUtils.base64Encode2String(data)
            uploadChunk(
                encodeAudio,
                true
            )
        }
    }

    fun uploadChunk(
        data: String,
        isEnded: Boolean
    ) {
        // nothing has been uploaded, so there is no result to wait for
        if (isEnded && sequence == 0) {
            uploadCallback.onComplete()
            return
        }
        val contentType: MediaType? = MediaType.parse("application/json")
        val jsonObject = JSONObject()
        try {
            jsonObject.put("session_id", sessionId)
            // The value is read before it is incremented, so the first chunk is 0.
            jsonObject.put("seq", sequence++)
            jsonObject.put("is_ended", isEnded)
            jsonObject.put("audio_bin", data)
            jsonObject.put("mime", "audio/wav")
            jsonObject.put("audio_path", audioPath)
            jsonObject.put("ref_text", answer)
            jsonObject.put("asr_id", asrId)
            val jsonArray = JSONArray()
            // The array holds "cos", "judge", both or neither, following the flags.
            if (cosEnabled) {
                jsonArray.put("cos")
            }
            if (judgeEnabled) {
                jsonArray.put("judge")
            }
            jsonObject.put("components", jsonArray)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val body: RequestBody = RequestBody.create(
            contentType,
            jsonObject.toString()
        )
        // Responses are observed on the main thread, and failures go through retryWhen with
        // RetryWithDelay(5).
        val apiService = ApiClient.getService()
        val disposable =
            apiService.uploadAudio(
                body,
                PingbackUserInfo.sessionId
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(RetryWithDelay(5))
                .subscribe({ response ->
                    if (isEnded) {
                        // Responses to intermediate chunks are dropped. A body goes to onSuccess,
                        // an error body goes to onError, and a missing body goes to neither.
                        if (response.isSuccessful) {
                            val successResult = response.body()?.bytes()?.toString(Charsets.UTF_8)
                            if (successResult != null) {
                                uploadCallback.onSuccess(successResult)
                            }
                        } else {
                            val errorResult = response.errorBody()?.bytes()?.toString(Charsets.UTF_8)
                            if (errorResult != null) {
                                uploadCallback.onError(errorResult)
                            }
                        }
                    }
                }, { throwable ->
                    if (isEnded) {
                        // Failures of intermediate chunks are ignored, and only a failure of the
                        // final chunk is reported and logged with its session and asrId.
                        uploadCallback.onError(throwable.message)
                        Logger2.tag(TAG).logError(throwable,
                            "sessionId: " + sessionId + "上传音频文件asrId: " + asrId + "异常，具体见 \n " + throwable.message)
                    }
                })

        disposables.add(disposable)
    }
}
