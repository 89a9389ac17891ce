package com.dratavia.KidReading.bookbook.speech;

import android.content.Context;

import com.dratavia.KidReading.bookbook.jsapi.model.StartRecord;
import com.dratavia.kidreading.basic.log.Logger2;
import com.dratavia.kidreading.basic.utils.FileUtils;

import java.io.File;

import tech.oom.idealrecorder.a;
import tech.oom.idealrecorder.b_2;

/**
 * Drives one recording session: picks the recognizer by score type, sends recorded audio to the
 * uploader and the active recognizer, and reports the end of recording and the upload outcome.
 */
public class SpeechManager {

    private AudioUploader evaluator;
    private a audioRecorder;
    private String filePath;
    private ServerSpeechRecognizer legacyEngine;
    private MultiEngineRecognizer multiEngine;
    private ResultListener resultListener;

    private Context context;
    private SpeechCallback callback;

    public interface StopListener {
        void onStop();
    }

    public interface ResultListener {
        void onRecordingFinished(String path, Long duration);
    }

    public interface SpeechCallback {
        void onSuccess(String audioId);
        void onTooSmall(String msg);
        void onError(String error);
    }

    private StopListener stopListener;

    public SpeechManager(Context context) {
        this.context = context;
        // Engines call this when speech ends (MultiEngineRecognizer forwards XunfeiAsrClient's end
        // of speech). audioRecorder is assigned only in startRecorder, so it may still be null.
        stopListener = () -> {
            if (audioRecorder != null) audioRecorder.k();
        };
    }

    public void start(StartRecord startRecord, RecordResultListener recordResultListener, SpeechCallback callback, ResultListener resultListener) {
        filePath = startRecord.getPath();
        this.resultListener = resultListener;
        this.callback = callback;

        // Exactly one engine stays non-null. cancel, the audio feed and the stop callback all go
        // to whichever one is set.
        if (startRecord.getScoreType() == 1) {
            legacyEngine = null;
            multiEngine = new MultiEngineRecognizer(context, stopListener);
            multiEngine.start(startRecord, recordResultListener);
        } else {
            multiEngine = null;
            legacyEngine = new ServerSpeechRecognizer(context, stopListener);
            legacyEngine.start(startRecord);
        }

        // The recorder runs only when the audio is uploaded or scored.
        if (startRecord.getUpload() || startRecord.getScore()) {
            startRecorder(startRecord.getDuration());
        }

        createEvaluator(startRecord.getAnswerDetail().getText(),
                startRecord.getUpload(), startRecord.getScore(), filePath, callback, startRecord.getAnswerDetail().getAsrId());
    }

    private String newAudioFilePath() {
        File audioDir = FileUtils.getAudioDir();
        String dirPath = audioDir.getAbsolutePath() + File.separator;

        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdir();
        }

        // Pick a timestamp-based name that no existing file uses yet
        String filePath;
        File f;
        // Names come from the millisecond clock, so a name clash just loops until the clock moves
        // on. mkdir above creates only the last directory level.
        do {
            String simpleName = System.currentTimeMillis() + ".wav";
            filePath = dirPath + simpleName;
            f = new File(filePath);
        } while (f.exists() && !f.isDirectory());

        return filePath;
    }

    public void stop() {
        Logger2.tag("SpeechManager").debug("stop");
        if (audioRecorder == null || !audioRecorder.h()) {
            return;
        }

        audioRecorder.k();
    }

    public void cancel() {
        if (multiEngine != null) {
            multiEngine.cancel();
        } else if (legacyEngine != null) {
            legacyEngine.stop();
        }
    }

    private void startRecorder(int questionDuration) {
        Logger2.tag("SpeechManager").debug("startRecord");

        audioRecorder = a.l();

        audioRecorder.c(newAudioFilePath());
        audioRecorder.a(true);

        a.i audioParam = new a.i(1, 16000, 16, 2);
        audioRecorder.a(audioParam);
        // Seconds to milliseconds, so 30 becomes 30000.
        audioRecorder.a((long) (questionDuration * 1000));
        audioRecorder.b(200L);
        audioRecorder.a(recordListener);

        audioRecorder.j();
    }

    private void finishRecording() {
        if (resultListener != null) {
            // filePath is the path from StartRecord, not the generated wav name. The second value
            // is f() divided by 1000 with integer division, so 2999 becomes 2.
            resultListener.onRecordingFinished(filePath, audioRecorder.f() / 1000L);
        }

        // The null chunk flagged true follows every data chunk flagged false, and it is sent only
        // after the result listener above has been told.
        evaluator.onAudioData((byte[]) null, true);
    }

    private b_2 recordListener = new b_2() {
        @Override
        public void a(byte[] data, int length) {
            // Every chunk goes to the uploader, whichever engine is active.
            evaluator.onAudioData(data, false);

            if (multiEngine != null) {
                multiEngine.feedAudio(data);
            } else if (legacyEngine != null) {
                legacyEngine.feedAudio(data);
            }
        }

        @Override
        public void a() {
        }

        @Override
        public void b(String filePath) {
            Logger2.tag("SpeechManager").info("onFileSaveSuccess->%s", filePath);
            // The cache key is the StartRecord path, not the path logged above.
            AudioPathCache.instance.putAudioPath(SpeechManager.this.filePath, audioRecorder.e());
        }

        @Override
        public void b() {
            Logger2.tag("SpeechManager").info("onStopRecording->%s", "");
            // The uploader and result listener are finished before the engine hears that recording
            // stopped. The multi engine then starts its result monitor, and the legacy engine
            // starts its timing.
            finishRecording();

            if (multiEngine != null) {
                multiEngine.stopRecognition();
            } else if (legacyEngine != null) {
                legacyEngine.startTiming();
            }
        }

        @Override
        public void a(int errorCode, String errorMsg) {
            Logger2.tag("SpeechManager").info("onRecordError->%s", errorMsg);

            // Recording errors and file-save failures both reach the caller as onError.
            if (SpeechManager.this.callback != null) {
                SpeechManager.this.callback.onError(errorMsg);
            }
        }

        @Override
        public void a(String exception) {
            Logger2.tag("SpeechManager").info("onFileSaveFailed->%s", exception);

            if (SpeechManager.this.callback != null) {
                SpeechManager.this.callback.onError(exception);
            }
        }
    };

    private void createEvaluator(String text, boolean cos, boolean score, String path, SpeechCallback callback, String asrId) {
        evaluator = new AudioUploader(cos, score, text, asrId, path, new AudioUploader.UploadCallback() {
            @Override
            public void onSuccess(String audioId) {
                if (callback != null) {
                    callback.onSuccess(audioId);
                }

                // Only the legacy engine reports a duration after a successful upload.
                if (legacyEngine != null) {
                    legacyEngine.reportDuration();
                }
            }

            @Override
            public void onError(String s) {
                if (callback != null) {
                    callback.onError(s);
                }
            }

            @Override
            public void onComplete() {
                // The uploader's onComplete reaches the caller as onTooSmall with a fixed message,
                // not as success.
                if (callback != null) {
                    callback.onTooSmall("文件太小，无法上传");
                }
            }
        });
    }
}
