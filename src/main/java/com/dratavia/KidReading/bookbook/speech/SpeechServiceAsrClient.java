/*
 * Streams audio to a JSON-over-HTTP recognition service within one session, keyed by the creation
 * time in milliseconds. Bytes pushed into a PublishSubject are buffered into 10240-byte lists.
 * Each list is base64-encoded and posted with isEnd 0 and an increasing seqID. An end call
 * completes the subject, which flushes the partial buffer, and then posts the end request. Only
 * the end request's reply or failure reaches the RecognitionCallback, after which the client
 * disposes itself. The endpoint comes from the "asr_url" entry of the "flavor" preferences, with a
 * built-in default.
 */
package com.dratavia.KidReading.bookbook.speech;

import com.dratavia.kidreading.basic.log.Logger2;
import com.dratavia.kidreading.basic.net.http.HttpClientManager;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import java.io.IOException;
import java.util.List;

import kotlin.collections.CollectionsKt;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeechServiceAsrClient {
    private String sessionId;
    /**
     * Shared by chunk and end requests. Example: 25000 bytes and then an end call give seqID 0 and
     * 1 for two full chunks, 2 for the flushed 4520 bytes, and 3 for the end request.
     */
    private int seqId;
    private String refText;
    private RecognitionCallback listener;
    private PublishSubject<Byte> audioSubject;
    private Disposable subscription;

    public SpeechServiceAsrClient(String refText, RecognitionCallback listener) {
        this.refText = refText;
        sessionId = String.valueOf(System.currentTimeMillis());
        this.listener = listener;

        audioSubject = PublishSubject.create();

        // Audio bytes are collected and sent in 10 KB chunks
        subscription = audioSubject.buffer(10240)
            .subscribe(new Consumer() {
                // Turns the buffered list of Byte values into a byte array before encoding.
                void sendChunk(List byteList) {
                    sendAudioChunk(com.blankj.utilcode.util.EncodeUtils.base64Encode2String(CollectionsKt.toByteArray(byteList)), false);
                }

                @Override
                public void accept(Object object) {
                    sendChunk((List) object);
                }
            });
    }

    public void sendAudio(byte[] data, boolean isEnd) {
        if (!isEnd) {
            // Each byte is pushed one at a time, so data must be non-null unless isEnd is set.
            for (byte aData : data) {
                audioSubject.onNext(aData);
            }
        } else {
            // The remainder of the buffer goes out first, then the end request with the given data.
            if (audioSubject != null) {
                // Completing the subject makes buffer emit the remaining partial list right away,
                // so that chunk is posted before the end request and gets the lower seqID.
                audioSubject.onComplete();
            }
            sendAudioChunk(com.blankj.utilcode.util.EncodeUtils.base64Encode2String(data), isEnd);
        }
    }

    public void sendAudioChunk(String fileBase64, boolean isEnd) {
        // Timed per request, so the duration reported is the end request's round trip only.
        long timeStart = System.currentTimeMillis();
        MediaType mediaType = MediaType.parse("application/json");

        JSONObject json = new JSONObject();
        try {
            json.put("sessionID", sessionId);
            json.put("seqID", seqId ++);
            json.put("isEnd", isEnd ? 1 : 0);
            json.put("voiceDataInBase64", fileBase64);
            json.put("userID", "demo-user");
            // The answer text goes with every request as the reference for recognition.
            json.put("speechInfo", new JSONObject().put("type", "ASR").put("text", refText));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(mediaType, json.toString());

        Request request = new Request.Builder()
                .post(body)
                .url(com.dratavia.kidreading.basic.base.BaseApplication.getContext().getSharedPreferences("flavor", android.content.Context.MODE_PRIVATE)
                        .getString("asr_url", "https://speech.example/speechService/") + "?sessionID=" + sessionId)
                .addHeader("Connection", "Upgrade, HTTP2-Settings")
                .addHeader("Upgrade", "h2c")
                .build();

        HttpClientManager.getInstance()
                .getClient()
                .newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Logger2.tag("SpeechServiceASE").info("onFailure->%s", e.getMessage());
                        // Replies to chunk requests are ignored. A failed end request still
                        // reports, with the exception message as the result string.
                        if (isEnd && listener != null) {
                            listener.onResult(e.getMessage(), (int) (System.currentTimeMillis() - timeStart));
                            dispose();
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read for every reply, including chunk replies that are then
                        // discarded.
                        String string = response.body().string();
                        if (isEnd && listener != null) {
                            Logger2.tag("SpeechServiceASE").info("onResponse->%s", string);
                            listener.onResult(string, (int) (System.currentTimeMillis() - timeStart));
                            dispose();
                        }
                        response.body().close();
                    }
                });
    }

    /**
     * Called after the end result and by MultiEngineRecognizer.cancel. The subscription is
     * disposed before the subject completes, so a pending partial buffer is not sent.
     */
    public void dispose() {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
            subscription = null;
        }

        if (audioSubject != null) {
            audioSubject.onComplete();
            audioSubject = null;
        }
    }
}
