/*
 * Streams audio to a WeChat speech-recognition endpoint. A session starts with an init_stream
 * request, followed by transmit_stream requests that carry seq, is_end and base64 audio. Ordinary
 * audio bytes pass through a PublishSubject buffered into 10240-byte lists, each sent as one
 * transmit request. An end call first completes the subject, flushing the partial buffer, and then
 * sends the final request. Only that final request's reply or failure goes to the
 * RecognitionCallback, after which the client disposes itself. The endpoint comes from the
 * "wechat_asr_url" entry of the "flavor" preferences, with a built-in default.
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

public class WechatAsrClient {
    private String sessionId;
    /**
     * Counts transmit requests only. The init request is sent without a seq and does not advance
     * it.
     */
    private int seq;
    private boolean finished;
    private String refText;
    private RecognitionCallback listener;
    private PublishSubject<Byte> audioSubject;
    private Disposable subscription;

    public WechatAsrClient(String refText, RecognitionCallback listener) {
        this.refText = refText;
        seq = 0;
        finished = false;
        sessionId = String.valueOf(System.currentTimeMillis());
        this.listener = listener;
        audioSubject = PublishSubject.create();
        // Audio bytes are collected and sent in 10 KB chunks
        subscription = audioSubject.buffer(10240)
            .subscribe(new Consumer() {
                void sendChunk(List byteList) {
                    sendRequest(com.blankj.utilcode.util.EncodeUtils.base64Encode2String(CollectionsKt.toByteArray(byteList)), false, false);
                }

                @Override
                public void accept(Object object) {
                    sendChunk((List) object);
                }
            });
    }

    /**
     * MultiEngineRecognizer calls this with null data for both the init and end requests. For init
     * the encoded data is not placed in the JSON.
     */
    public void sendAudio(byte[] data, boolean isEnd, boolean init) {
        if (finished) {
            return;
        }

        // Init and end requests go out immediately; the end request after the remainder of the
        // buffer. All other audio is pushed byte by byte into the 10240-byte buffer.
        if (isEnd && audioSubject != null) {
            // Completing the subject flushes the buffered remainder as a transmit request before
            // the end request is built, so the remainder gets the lower seq.
            audioSubject.onComplete();
        }
        if (isEnd || init) {
            sendRequest(com.blankj.utilcode.util.EncodeUtils.base64Encode2String(data), isEnd, init);
        } else {
            // Reached only when neither flag is set, and data must then be non-null.
            for (byte aData : data) {
                audioSubject.onNext(aData);
            }
        }
    }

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

    /**
     * Builds one request. Fields before the mode branch are the same on every request, and
     * ref_text is the answer text given to the constructor.
     */
    private void sendRequest(String fileBase64, boolean isEnd, boolean init) {
        long timeStart = System.currentTimeMillis();
        MediaType mediaType = MediaType.parse("application/json");

        JSONObject json = new JSONObject();
        try {
            json.put("appid", "YOUR_WECHAT_ASR_APPID");
            json.put("session_id", sessionId);
            json.put("work_mode", 0);
            json.put("ref_text", refText);
            json.put("eval_mode", 1);
            json.put("score_coeff", 1.0);
            json.put("service_type", 0);
            if (init) {
                json.put("mode", "init_stream");
            } else {
                json.put("mode", "transmit_stream");
                json.put("seq", seq);
                json.put("is_end", isEnd ? 1 : 0);
                json.put("voice_file_type", 1);
                json.put("voice_encode_type", 1);
                json.put("user_voice_form_data", fileBase64);

                // seq advances only after a transmit request's fields are set. For example, after
                // init plus two chunks, the end request carries seq 2.
                seq++;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(mediaType, json.toString().getBytes());

        Request request = new Request.Builder()
                .post(body)
                .url(com.dratavia.kidreading.basic.base.BaseApplication.getContext().getSharedPreferences("flavor", android.content.Context.MODE_PRIVATE)
                        .getString("wechat_asr_url", "https://api.pr.weixin.qq.com/cgi-bin/wxvoicereco?cmd=19"))
                .build();

        // Only the end request's reply is read and delivered. Failure delivers the exception
        // message instead, so the caller gets a result either way.
        if (isEnd) {
            HttpClientManager.getInstance()
                    .getClient()
                    .newCall(request)
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Logger2.tag("WechatASE").info("onFailure->%s", e.getMessage());
                            if (listener != null) {
                                listener.onResult(e.getMessage(), (int) (System.currentTimeMillis() - timeStart));
                                dispose();
                            }
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            String string = response.body().string();
                            if (listener != null) {
                                Logger2.tag("WechatASE").info("onResponse->%s", string);
                                listener.onResult(string, (int) (System.currentTimeMillis() - timeStart));
                                dispose();
                            }
                            response.body().close();
                        }
                    });
        } else {
            HttpClientManager.getInstance()
                    .getClient()
                    .newCall(request)
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // Chunk replies are closed unread, and chunk failures are ignored.
                            response.close();
                        }
                    });
        }
    }
}
