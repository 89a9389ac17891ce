/*
 * Runs up to four recognition engines in parallel over the same recorded audio for one answer text
 * and merges their replies into one RecordResultCallWeb. start() creates the clients when scoring
 * is on, feedAudio() hands each recorded chunk to them, and stopRecognition() sends each engine
 * its end signal and starts a timed monitor. Each engine callback replaces its own result list and
 * calls onEngineFinished, which sends the merged result as soon as all four lists are set.
 * Otherwise the monitor forces the send once enough engines have answered or time runs out. The
 * finished flag limits that send to once per start.
 */
package com.dratavia.KidReading.bookbook.speech;

import android.content.Context;

import com.dratavia.KidReading.bookbook.jsapi.model.StartRecord;
import com.dratavia.KidReading.bookbook.jsapi.model.asr.Content;
import com.dratavia.KidReading.bookbook.jsapi.model.asr.HivoicePhone;
import com.dratavia.KidReading.bookbook.jsapi.model.asr.Dratavia;
import com.dratavia.KidReading.bookbook.jsapi.model.asr.RecordResult;
import com.dratavia.KidReading.bookbook.jsapi.model.asr.RecordResultCallWeb;
import com.dratavia.KidReading.bookbook.jsapi.model.asr.Wechat;
import com.dratavia.KidReading.bookbook.jsapi.model.asr.Xunfei;
import com.dratavia.kidreading.basic.log.Logger2;
import com.dratavia.kidreading.basic.utils.StringUtils;
import com.dratavia.kidreading.pingback.TraceAgent;
import com.dratavia.kidreading.pingback.bean.AsrTrace;
import com.dratavia.kidreading.pingback.bean.Duration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class MultiEngineRecognizer {

    private RecordResultListener resultListener;

    /**
     * True when the answer text counts more than 15 characters by StringUtils.countChars. It
     * decides whether a WeChat client is made and which engines the monitor waits for.
     */
    private boolean longText;
    private Context context;
    private String filePath;

    MultiEngineRecognizer(Context context, SpeechManager.StopListener stopListener) {
        this.context = context;
        this.stopListener = stopListener;
    }

    private XunfeiAsrClient xunfeiClient;
    private WechatAsrClient wechatClient;
    private SpeechServiceAsrClient speechServiceClient;
    private SpeechEvaluator hivoiceClient;
    private String answerText;
    private SpeechManager.StopListener stopListener;

    /**
     * Each list stays null until its engine answers and then holds one element; unanswered lists
     * go into the merged Content as null.
     */
    private List<Xunfei> xunfeiResults;
    private List<Wechat> wechatResults;
    private List<HivoicePhone> hivoiceResults;
    private List<Dratavia> speechServiceResults;
    /**
     * Reset by start and set by the first sendResult, so later engine callbacks or monitor ticks
     * cannot send a second result.
     */
    private AtomicBoolean finished = new AtomicBoolean(false);
    /**
     * The monitor subscription, set only between stopRecognition and the moment a result is sent
     * or cancel runs.
     */
    private Disposable timerDisposable;

    // Polls every 100 ms and finishes once enough engines have answered or the timeout has passed
    private void startStopMonitor() {
        long targetTime = 2000;
        long earlyTime = 1000;
        long timeout = 5000;

        long interval = 100;

        // Observable.interval emits tick 0 after the first 100 ms, so tick t arrives about
        // (t+1)*100 ms after stopRecognition.
        timerDisposable = io.reactivex.Observable.interval(interval, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(tick -> {
            // Ticks 11 to 20 (about 1.2 to 2.1 s) finish only if both engines that matter for this
            // text length have answered: speech service plus Hivoice for long text, WeChat plus
            // speech service for short text.
            boolean earlyTimeOut = tick > earlyTime / interval && tick <= targetTime / interval;
            boolean earlyAvailable = longText ?
                    (speechServiceResults != null && hivoiceResults != null) : // 长句
                    (wechatResults != null && speechServiceResults != null);// 短句

            if (earlyTimeOut && earlyAvailable) {
                Logger2.tag("LocalSpeech").info("stopRecognition->%s", "1 to 2");
                completeRecognition();
            } else {
                // Ticks 21 to 49 need any one of three engines. Example: with short text where
                // only the speech service has answered by tick 25, the result is sent at tick 25
                // and the other lists stay null.
                boolean targetTimeOut = tick > targetTime / interval && tick < timeout / interval;
                boolean targetAvailable = longText ? //长句
                        (speechServiceResults != null || hivoiceResults != null || xunfeiResults != null) : //短句
                        (wechatResults != null || speechServiceResults != null || hivoiceResults != null);

                if (targetTimeOut && targetAvailable) {
                    Logger2.tag("LocalSpeech").info("stopRecognition->%s", "2 to 5");
                    completeRecognition();
                } else {
                    // From tick 50 on, the result is sent whichever lists are set.
                    if (tick >= timeout / interval) {
                        Logger2.tag("LocalSpeech").info("stopRecognition->%s", "> 5");
                        completeRecognition();
                    }
                }
            }
        });
    }

    /**
     * Forces the send and then disposes the monitor. It is called only from inside a tick, so
     * timerDisposable is set.
     */
    private void completeRecognition() {
        onEngineFinished(true);

        timerDisposable.dispose();
        timerDisposable = null;
    }

    private boolean scoreEnabled;
    private long recordStartTime;
    /**
     * Does nothing unless start enabled scoring, since the clients exist only then.
     * recordStartTime is set here, so the total duration in the trace runs from this call to the
     * result. Null data with the end flag makes the HTTP clients flush and finish.
     */
    void stopRecognition() {
        recordStartTime = System.currentTimeMillis();

        if (scoreEnabled) {
            hivoiceClient.onAudioData(null, true);

            if (!longText) {
                wechatClient.sendAudio(null, true, false);
            }

            speechServiceClient.sendAudio(null, true);

            xunfeiClient.stopListening();
            startStopMonitor();
        }
    }

    /**
     * Called by start so that a repeated start does not report lists from the previous round.
     */
    private void clearResults() {
        xunfeiResults = null;
        hivoiceResults = null;
        wechatResults = null;
        speechServiceResults = null;
    }

    /**
     * Per-start state is reset before any client is created, because callbacks may read trace
     * right away. XunfeiAsrClient's constructor itself reports an empty result once listening
     * starts.
     */
    public void start(StartRecord startRecord, RecordResultListener recordResultListener) {
        answerText = startRecord.getAnswerDetail().getText();
        longText = StringUtils.countChars(answerText) > 15;
        scoreEnabled = startRecord.getScore();
        filePath = startRecord.getPath();

        this.resultListener = recordResultListener;

        finished.set(false);
        trace = new AsrTrace(null, null, null, null, null, 0);

        clearResults();

        if (scoreEnabled) {
            startWechatRecognition(answerText);
            startSpeechServiceRecognition(answerText, startRecord.getAnswerDetail().getAsrId());
            startXunfeiRecognition(startRecord.getVad());
            startHivoiceRecognition(answerText);
        }
    }

    /**
     * The trace is reported first. The listener then gets the lists in the order Xunfei, speech
     * service, WeChat, Hivoice, with the StartRecord path.
     */
    private void sendResult() {
        if (!finished.getAndSet(true)) {
            reportTotalDuration((int) (System.currentTimeMillis() - recordStartTime));
            if (resultListener != null) {
                resultListener.onRecordResult(new RecordResultCallWeb("recordingResult", 0,
                        new RecordResult(1,
                                new Content(xunfeiResults, speechServiceResults, wechatResults, hivoiceResults),
                                filePath)));
            }
        }
    }

    private void startWechatRecognition(String answerText) {
        // For long text no WeChat request is made. A placeholder with an empty string is stored at
        // once, so the all-four check in onEngineFinished can still pass.
        if (longText) {
            wechatResults = new ArrayList<>();
            wechatResults.add(new Wechat(
                    "",
                    0,
                    answerText
            ));
        } else {
            wechatClient = new WechatAsrClient(answerText, (string, duration) -> {
                wechatResults = new ArrayList<>();
                wechatResults.add(new Wechat(
                        string,
                        0,
                        answerText
                ));
                trace.setWeixin(new Duration(duration));

                Logger2.tag("LocalSpeech").info("WechatResult->%s", string);
                onEngineFinished(false);
            });
            // The init request, with null data, opens the WeChat session before any audio is fed.
            wechatClient.sendAudio(null, false, true);
        }
    }

    private AsrTrace trace;
    private void reportTotalDuration(int duration) {
        trace.setTotal_duration(duration);
        TraceAgent.Factory.getInstance().trackAsr(trace);
    }

    private void startHivoiceRecognition(String answerText) {
        hivoiceClient = new SpeechEvaluator((string, duration) -> {
            HivoicePhone result = new HivoicePhone(
                    string,
                    0,
                    answerText
            );

            hivoiceResults = new ArrayList<>();
            hivoiceResults.add(result);
            trace.setHivoice(new Duration(duration));

            Logger2.tag("LocalSpeech").info("HivoiceResult->%s", string);
            onEngineFinished(false);
        }, answerText);
    }

    private void startSpeechServiceRecognition(String answerText, String asrId) {
        speechServiceClient = new SpeechServiceAsrClient(answerText, (string, duration) -> {
            speechServiceResults = new ArrayList<>();
            speechServiceResults.add(new Dratavia(
                    string,
                    0,
                    answerText
            ));
            trace.setPutaoasr(new Duration(duration));

            Logger2.tag("LocalSpeech").info("SpeechServiceResult->%s", string);

            onEngineFinished(false);
        });
    }

    /**
     * forced comes from the monitor. Otherwise the result goes out only when all four lists are
     * set, and the monitor is disposed because nothing is left to wait for. Before stopRecognition
     * the monitor is null, so a full early set is sent with no monitor running.
     */
    private void onEngineFinished(boolean forced) {
        if (forced) {
            sendResult();
        } else {
            if (xunfeiResults != null && hivoiceResults != null && wechatResults != null && speechServiceResults != null) {
                sendResult();

                if (timerDisposable != null && !timerDisposable.isDisposed()) {
                    timerDisposable.dispose();
                    timerDisposable = null;
                }
            }
        }
    }

    private void startXunfeiRecognition(boolean vad) {
        // onSpeechEnd goes to SpeechManager's stopListener, which stops the recorder.
        // SpeechManager's onStopRecording then calls stopRecognition.
        xunfeiClient = new XunfeiAsrClient(vad, context, new XunfeiAsrClient.XunfeiResultListener() {
            @Override
            public void onSpeechEnd() {
                if (stopListener != null) {
                    stopListener.onStop();
                }
            }

            @Override
            public void onResult(String string, int duration) {
                Xunfei result = new Xunfei(
                        string,
                        0,
                        answerText
                );

                // Replaces the empty-string list stored when listening began.
                xunfeiResults = new ArrayList<>();
                xunfeiResults.add(result);
                trace.setXunfei(new Duration(duration));

                Logger2.tag("LocalSpeech").info("XunFeionResult->%s", string);
                onEngineFinished(false);
            }
        });
    }

    /**
     * Null or empty chunks, and any chunk while scoring is off, are ignored. The clients used here
     * exist whenever scoreEnabled is true, because start created them.
     */
    void feedAudio(byte[] data) {
        if (data != null && data.length > 0 && scoreEnabled) {
            if (!longText) {
                wechatClient.sendAudio(data, false, false);
            }

            speechServiceClient.sendAudio(data, false);

            hivoiceClient.onAudioData(data, false);

            xunfeiClient.writeAudio(data);
        }
    }

    /**
     * Releases whichever clients were created and stops the monitor. This path sends no result.
     */
    public void cancel() {
        if (xunfeiClient != null) {
            xunfeiClient.release();
        }

        if (wechatClient != null) {
            wechatClient.dispose();
        }

        if (hivoiceClient != null) {
            hivoiceClient.close();
        }

        if (speechServiceClient != null) {
            speechServiceClient.dispose();
        }

        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
            timerDisposable = null;
        }
    }
}
