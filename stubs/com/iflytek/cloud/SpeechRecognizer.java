// Stand-in for the iFlytek MSC SDK's com.iflytek.cloud.SpeechRecognizer (not served by a registry). There is no
// iFlytek cloud here: audio written in (16-bit PCM at the sample_rate parameter, audio_source "-1") only drives a
// plain loudness end-point detector when vad_enable is "1" (no speech within vad_bos ms -> error 10118; speech, then
// vad_eos ms of quiet -> onEndOfSpeech). A session that ends (stopListening or end point) reports error 20001, no
// network, instead of a text. Callbacks run on the main looper; cancel and destroy drop pending ones.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    private static final int ERROR_NO_NETWORK = 20001;
    private static final int ERROR_AUDIO_RECORD = 20006;
    private static final int ERROR_NO_SPEECH = 10118;
    /** Mean absolute sample value above which a chunk counts as speech. */
    private static final int SPEECH_LEVEL = 500;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private RecognizerListener listener;
    private boolean listening;
    private int session;
    private long audioMs;
    private long bytesWritten;
    private long lastSpeechMs = -1;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (initListener != null) {
            recognizer.mainHandler.post(() -> initListener.onInit(ErrorCode.SUCCESS));
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) {
            params.clear();
        } else if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    public int startListening(RecognizerListener recognizerListener) {
        if (!"-1".equals(params.get(SpeechConstant.AUDIO_SOURCE))) {
            // no microphone of its own here
            return ERROR_AUDIO_RECORD;
        }
        session++;
        listener = recognizerListener;
        listening = true;
        audioMs = 0;
        bytesWritten = 0;
        lastSpeechMs = -1;
        post(RecognizerListener::onBeginOfSpeech);
        return ErrorCode.SUCCESS;
    }

    public boolean isListening() {
        return listening;
    }

    public int writeAudio(byte[] buffer, int offset, int length) {
        if (!listening) return ERROR_AUDIO_RECORD;
        long sum = 0;
        int samples = length / 2;
        for (int n = 0; n < samples; n++) {
            int p = offset + n * 2;
            sum += Math.abs((short) ((buffer[p] & 0xff) | (buffer[p + 1] << 8)));
        }
        bytesWritten += length;
        audioMs = bytesWritten * 1000 / (intParam(SpeechConstant.SAMPLE_RATE, 16000) * 2L);
        if (samples > 0 && sum / samples > SPEECH_LEVEL) {
            lastSpeechMs = audioMs;
        }
        if ("1".equals(params.get(SpeechConstant.VAD_ENABLE))) {
            if (lastSpeechMs < 0 && audioMs >= intParam(SpeechConstant.VAD_BOS, 5000)) {
                listening = false;
                postError(ERROR_NO_SPEECH, "您好像没有说话哦");
            } else if (lastSpeechMs >= 0 && audioMs - lastSpeechMs >= intParam(SpeechConstant.VAD_EOS, 1800)) {
                listening = false;
                post(RecognizerListener::onEndOfSpeech);
                postError(ERROR_NO_NETWORK, "网络连接发生异常");
            }
        }
        return ErrorCode.SUCCESS;
    }

    public void stopListening() {
        if (!listening) return;
        listening = false;
        postError(ERROR_NO_NETWORK, "网络连接发生异常");
    }

    public void cancel() {
        listening = false;
        session++;
    }

    public boolean destroy() {
        cancel();
        listener = null;
        return true;
    }

    private int intParam(String key, int fallback) {
        try {
            return Integer.parseInt(params.get(key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private void postError(int code, String description) {
        SpeechError error = new SpeechError(code, description);
        post(l -> l.onError(error));
    }

    private interface Call {
        void to(RecognizerListener listener);
    }

    private void post(Call call) {
        final int current = session;
        final RecognizerListener target = listener;
        if (target == null) return;
        mainHandler.post(() -> {
            if (current == session) call.to(target);
        });
    }
}
