/*
 * Wraps the iFlytek SpeechRecognizer in cloud mode for English, with audio supplied by the caller
 * through writeAudio rather than captured by the recognizer. The constructor configures the
 * recognizer and starts listening at once; on success it immediately reports an empty result.
 * Partial results are appended to resultText. The last partial, or an error, delivers the
 * accumulated text once per speech segment, guarded by resultDelivered. End of speech notifies the
 * listener through onSpeechEnd and restarts the timer, so reported durations run from then.
 */
package com.dratavia.KidReading.bookbook.speech;

import android.content.Context;
import android.os.Bundle;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.dratavia.kidreading.basic.log.Logger2;
import com.dratavia.kidreading.basic.utils.FileUtils;

public class XunfeiAsrClient {

    private SpeechRecognizer recognizer;
    private RecognizerListener recognizerListener;
    private InitListener initListener;
    private long startTime;
    private XunfeiResultListener listener;
    /**
     * Set once a result has gone out, and cleared again at the start of each speech segment.
     */
    private boolean resultDelivered;
    
    public XunfeiAsrClient(boolean vadStart, Context context, XunfeiResultListener listener) {
        // Only failed initialization is logged. Success has no effect.
        initListener = code -> {
            if (code != ErrorCode.SUCCESS) {
                Logger2.tag("XunFeiASR").info("onInit->%s", "初始化失败，错误码：" + code);
            }
        };

        recognizer = SpeechRecognizer.createRecognizer(context, initListener);
        recognizerListener = new RecognizerListener() {
            @Override
            public void onVolumeChanged(int volume, byte[] data) {
            }

            @Override
            public void onBeginOfSpeech() {
                resultDelivered = false;
            }

            @Override
            public void onEndOfSpeech() {
                Logger2.tag("XunFeiASR").debug("onEndOfSpeech");
                // The timer restarts here, so the reported duration runs from end of speech to
                // result.
                startTime = System.currentTimeMillis();
                if (XunfeiAsrClient.this.listener != null) {
                    XunfeiAsrClient.this.listener.onSpeechEnd();
                }
            }

            @Override
            public void onResult(RecognizerResult recognizerResult, boolean isLast) {
                Logger2.tag("XunFeiASR").info("onResult->%s, isLast:%b, isEnd:%b", recognizerResult.getResultString(), isLast, resultDelivered);
                // Every partial is appended, and only the call marked isLast goes on to deliver.
                resultText += recognizerResult.getResultString();
                if (!isLast) {
                    return;
                }

                if (XunfeiAsrClient.this.listener != null) {
                    if (!resultDelivered) {
                        XunfeiAsrClient.this.listener.onResult(resultText, (int) (System.currentTimeMillis() - startTime));
                        resultDelivered = true;
                    }
                }
            }

            @Override
            public void onError(SpeechError speechError) {
                Logger2.tag("XunFeiASR").info("onError->%s", speechError.getPlainDescription(true));

                if (XunfeiAsrClient.this.listener != null) {
                    // An error delivers whatever text has accumulated, possibly empty, unless a
                    // result was already delivered.
                    if (!resultDelivered) {
                        XunfeiAsrClient.this.listener.onResult(resultText, (int) (System.currentTimeMillis() - startTime));
                        resultDelivered = true;
                    }
                }
            }

            @Override
            public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            }
        };

        // These run after the listener objects are built but before listening starts, so they are
        // set before any callback can read them.
        this.listener = listener;
        startTime = System.currentTimeMillis();
        resultDelivered = false;
        resultText = "";

        configure(vadStart);

        recognizer.setParameter(SpeechConstant.AUDIO_SOURCE, "-1");
        if (recognizer.startListening(recognizerListener) != ErrorCode.SUCCESS) {
            Logger2.tag("XunFeiASR").info("executeStream->%s", "语音听写开启失败");
        } else {
            // Reports an empty result with near-zero duration as soon as listening begins. The
            // real result comes through onResult later.
            listener.onResult("", (int) (System.currentTimeMillis() - startTime));
        }
    }

    private String resultText = "";

    /**
     * Acts only while listening, and restarts the timer so the duration counts from the stop
     * request.
     */
    public void stopListening() {
        Logger2.tag("XunFeiASR").debug("stop");
        if (recognizer.isListening()) {
            startTime = System.currentTimeMillis();
            recognizer.stopListening();
        }
    }

    public void release() {
        if (recognizer != null) {
            recognizer.cancel();
            recognizer.destroy();
        }
    }

    /**
     * A null buffer cancels the recognition session instead of writing audio.
     */
    public void writeAudio(byte[] buffer) {
        if (buffer != null) {
            recognizer.writeAudio(buffer, 0, buffer.length);
        } else {
            recognizer.cancel();
            Logger2.tag("XunFeiASR").info("executeStream->%s", "读取音频流失败");
        }
    }

    /**
     * Settings apply to the session that startListening opens next. The recognizer's own audio
     * copy goes to a fixed file name in the app's audio directory.
     */
    private void configure(boolean vadStart) {
        // 清空参数
        recognizer.setParameter(SpeechConstant.PARAMS, null);
        // 设置音频保存路径
        recognizer.setParameter(SpeechConstant.ASR_AUDIO_PATH, FileUtils.getAudioDir().getAbsolutePath() + "/XunFei.wav");
        recognizer.setParameter(SpeechConstant.CLOUD_GRAMMAR, null);
        recognizer.setParameter(SpeechConstant.SUBJECT, null);
        // 设置听写结果格式为纯文本
        recognizer.setParameter(SpeechConstant.RESULT_TYPE, "plain");

        // 设置引擎类型
        recognizer.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
        // Recognition is English, and each result is plain text without punctuation.
        recognizer.setParameter(SpeechConstant.LANGUAGE, "en_us");
        recognizer.setParameter(SpeechConstant.VAD_ENABLE, vadStart ? "1" : "0");
        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        recognizer.setParameter(SpeechConstant.VAD_BOS, "4500");
        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
        // 自动停止录音
        recognizer.setParameter(SpeechConstant.VAD_EOS, "2000");

        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        recognizer.setParameter(SpeechConstant.ASR_PTT,"0");

        recognizer.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
        // 设置音频采样率
        recognizer.setParameter(SpeechConstant.SAMPLE_RATE, "16000");
    }

    /**
     * onSpeechEnd reports end of speech, and onResult gives the accumulated text with elapsed
     * milliseconds.
     */
    public interface XunfeiResultListener {
        void onSpeechEnd();
        void onResult(String result, int duration);
    }
}
