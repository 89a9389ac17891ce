/*
 * Runs one recording session. It picks a recognizer by score type, records 16 kHz mono 16-bit WAV
 * through IdealRecorder when upload or scoring is requested, and passes each recorded chunk to
 * AudioUploader and to the active recognizer. When recording stops, recordListener reports the
 * path and duration, ends the upload, and tells the recognizer to finish. After start, at most one
 * of multiEngine and legacyEngine is non-null, and each routing step checks which. Errors from the
 * recorder and the uploader reach the caller through SpeechCallback.
 */
package com.dratavia.KidReading.bookbook.speech;

import android.content.Context;
import android.media.AudioFormat;
import android.media.MediaRecorder;

import com.dratavia.KidReading.bookbook.jsapi.model.StartRecord;
import com.dratavia.kidreading.basic.log.Logger2;
import com.dratavia.kidreading.basic.utils.FileUtils;

import java.io.File;

import tech.oom.idealrecorder.IdealRecorder;
import tech.oom.idealrecorder.StatusListener;

public class SpeechManager {

    private AudioUploader uploader;
    private IdealRecorder audioRecorder;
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
            if (audioRecorder != null) audioRecorder.stop();
        };
    }

    public void start(StartRecord startRecord, RecordResultListener recordResultListener, SpeechCallback callback, ResultListener resultListener) {
        filePath = startRecord.getPath();
        this.resultListener = resultListener;
        this.callback = callback;

        // Score type 1 selects MultiEngineRecognizer. The other engine field is cleared so that
        // recorder callbacks reach only the new engine.
        if (startRecord.getScoreType() == 1) {
            legacyEngine = null;
            multiEngine = new MultiEngineRecognizer(context, stopListener);
            multiEngine.start(startRecord, recordResultListener);
        } else {
            multiEngine = null;
            legacyEngine = new ServerSpeechRecognizer(context, stopListener);
            legacyEngine.start(startRecord);
        }

        // With neither upload nor scoring, no recorder starts, so the uploader and the engines
        // never receive audio.
        if (startRecord.getUpload() || startRecord.getScore()) {
            startRecorder(startRecord.getDuration());
        }

        // A new uploader is made on each start. It gets the StartRecord path, not the generated
        // WAV path.
        createUploader(startRecord.getAnswerDetail().getText(),
                startRecord.getUpload(), startRecord.getScore(), filePath, callback, startRecord.getAnswerDetail().getAsrId());
    }

    /**
     * Creates the audio directory if needed, with mkdir for the last level only.
     */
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
        // The name is the current time in milliseconds. If a file with that name exists, the loop
        // retries until the clock moves on.
        do {
            String simpleName = System.currentTimeMillis() + ".wav";
            filePath = dirPath + simpleName;
            f = new File(filePath);
        } while (f.exists() && !f.isDirectory());

        return filePath;
    }

    /**
     * Does nothing if the recorder was never created or is not recording.
     */
    public void stop() {
        Logger2.tag("SpeechManager").debug("stop");
        if (audioRecorder == null || !audioRecorder.isRecording()) {
            return;
        }

        audioRecorder.stop();
    }

    /**
     * Only the active recognizer is cancelled. The recorder keeps running.
     */
    public void cancel() {
        if (multiEngine != null) {
            multiEngine.cancel();
        } else if (legacyEngine != null) {
            legacyEngine.stop();
        }
    }

    private void startRecorder(int questionDuration) {
        Logger2.tag("SpeechManager").debug("startRecord");

        audioRecorder = IdealRecorder.getInstance();

        audioRecorder.setRecordFilePath(newAudioFilePath());
        audioRecorder.setWavFormat(true);

        // 16000 Hz matches the sample rate XunfeiAsrClient configures for the audio it is fed.
        IdealRecorder.RecordConfig audioParam = new IdealRecorder.RecordConfig(MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioRecorder.setRecordConfig(audioParam);
        // questionDuration is in seconds. For example, 30 becomes a 30000 ms limit.
        audioRecorder.setMaxRecordTime(questionDuration * 1000);
        audioRecorder.setVolumeInterval(200L);
        audioRecorder.setStatusListener(recordListener);

        audioRecorder.start();
    }

    private void finishRecording() {
        if (resultListener != null) {
            // filePath is the path from StartRecord, not the generated wav name. The second value
            // is getRecordDuration() divided by 1000 with integer division, so 2999 becomes 2.
            resultListener.onRecordingFinished(filePath, audioRecorder.getRecordDuration() / 1000L);
        }

        // Null data with the end flag tells the uploader the stream is complete.
        uploader.onAudioData(null, true);
    }

    private StatusListener recordListener = new StatusListener() {
        @Override
        public void onRecordData(byte[] data, int length) {
            uploader.onAudioData(data, false);

            if (multiEngine != null) {
                multiEngine.feedAudio(data);
            } else if (legacyEngine != null) {
                legacyEngine.feedAudio(data);
            }
        }

        @Override
        public void onStartRecording() {
        }

        @Override
        public void onFileSaveSuccess(String filePath) {
            Logger2.tag("SpeechManager").info("onFileSaveSuccess->%s", filePath);
            // Maps the StartRecord path to the generated WAV file so the real recording can be
            // found from the caller's path.
            AudioPathCache.instance.putAudioPath(SpeechManager.this.filePath, audioRecorder.getRecordFilePath());
        }

        @Override
        public void onStopRecording() {
            Logger2.tag("SpeechManager").info("onStopRecording->%s", "");
            // Recording results and the upload end go out before the recognizer is told to finish.
            finishRecording();

            if (multiEngine != null) {
                multiEngine.stopRecognition();
            } else if (legacyEngine != null) {
                legacyEngine.startTiming();
            }
        }

        @Override
        public void onRecordError(int errorCode, String errorMsg) {
            Logger2.tag("SpeechManager").info("onRecordError->%s", errorMsg);

            if (SpeechManager.this.callback != null) {
                SpeechManager.this.callback.onError(errorMsg);
            }
        }

        @Override
        public void onFileSaveFailed(String exception) {
            Logger2.tag("SpeechManager").info("onFileSaveFailed->%s", exception);

            if (SpeechManager.this.callback != null) {
                SpeechManager.this.callback.onError(exception);
            }
        }
    };

    /**
     * cos carries the upload flag. A successful upload also makes the legacy engine report its
     * duration. onComplete is passed to the caller as onTooSmall.
     */
    private void createUploader(String text, boolean cos, boolean score, String path, SpeechCallback callback, String asrId) {
        uploader = new AudioUploader(cos, score, text, asrId, path, new AudioUploader.UploadCallback() {
            @Override
            public void onSuccess(String audioId) {
                if (callback != null) {
                    callback.onSuccess(audioId);
                }

                if (legacyEngine != null) {
                    legacyEngine.reportDuration();
                }
            }

            @Override
            public void onError(String message) {
                if (callback != null) {
                    callback.onError(message);
                }
            }

            @Override
            public void onComplete() {
                if (callback != null) {
                    callback.onTooSmall("文件太小，无法上传");
                }
            }
        });
    }
}
