// Stand-in for IdealRecorder (tech.oom.idealrecorder.IdealRecorder, github ideastudios/IdealRecorder; no registry
// serves it) with its RecordConfig and StatusListener, as SpeechManager calls them.
// It records from android.media.AudioRecord on a worker thread, paced to real time, writes the PCM
// to the file path (as WAV when asked) and reports to the listener on the main thread: start, each read, then file
// saved (or failed) and stopped.
package tech.oom.idealrecorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class IdealRecorder {
    private static final IdealRecorder INSTANCE = new IdealRecorder();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String filePath;
    private boolean wavFormat;
    private RecordConfig config = new RecordConfig(MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
    private long maxRecordTime;
    private long volumeInterval;
    private StatusListener listener;
    private volatile boolean recording;
    private volatile long recordedMs;

    /** RecordConfig: audio source, sample rate, channel config, audio format (android.media constants). */
    public static class RecordConfig {
        final int audioSource;
        final int sampleRate;
        final int channelConfig;
        final int audioFormat;

        public RecordConfig(int audioSource, int sampleRate, int channelConfig, int audioFormat) {
            this.audioSource = audioSource;
            this.sampleRate = sampleRate;
            this.channelConfig = channelConfig;
            this.audioFormat = audioFormat;
        }

        int channels() {
            return channelConfig == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
        }

        int bitsPerSample() {
            return audioFormat == AudioFormat.ENCODING_PCM_8BIT ? 8 : 16;
        }

        int bytesPerSecond() {
            return sampleRate * channels() * bitsPerSample() / 8;
        }
    }

    private IdealRecorder() {
    }

    public static IdealRecorder getInstance() {
        return INSTANCE;
    }

    public IdealRecorder setRecordFilePath(String path) {
        filePath = path;
        return this;
    }

    public IdealRecorder setWavFormat(boolean wav) {
        wavFormat = wav;
        return this;
    }

    public IdealRecorder setRecordConfig(RecordConfig recordConfig) {
        config = recordConfig;
        return this;
    }

    /** setMaxRecordTime, ms; 0 = no limit */
    public IdealRecorder setMaxRecordTime(long ms) {
        maxRecordTime = ms;
        return this;
    }

    /** setVolumeInterval, ms (kept; this listener type has no volume callback) */
    public IdealRecorder setVolumeInterval(long ms) {
        // In this stub the interval is only stored and nothing reads it, unlike IdealRecorder,
        // whose StatusListener gets onVoiceVolume calls spaced by this interval.
        volumeInterval = ms;
        return this;
    }

    public IdealRecorder setStatusListener(StatusListener statusListener) {
        listener = statusListener;
        return this;
    }

    /** start; false when already recording */
    public synchronized boolean start() {
        if (recording) return false;
        recording = true;
        recordedMs = 0;
        final RecordConfig cfg = config;
        final String path = filePath;
        final boolean wav = wavFormat;
        final long maxMs = maxRecordTime;
        final StatusListener l = listener;
        Thread worker = new Thread(() -> record(cfg, path, wav, maxMs, l), "IdealRecorder");
        worker.setDaemon(true);
        worker.start();
        return true;
    }

    /** stop; the worker finishes the file and then reports */
    public void stop() {
        recording = false;
    }

    public boolean isRecording() {
        return recording;
    }

    /** duration of the last (or running) recording in ms */
    public long getRecordDuration() {
        return recordedMs;
    }

    /** recorded file path */
    public String getRecordFilePath() {
        return filePath;
    }

    private void post(StatusListener l, Runnable r) {
        if (l != null) mainHandler.post(r);
    }

    private void record(RecordConfig cfg, String path, boolean wav, long maxMs, StatusListener l) {
        int bytesPerSecond = cfg.bytesPerSecond();
        int minBuffer = AudioRecord.getMinBufferSize(cfg.sampleRate, cfg.channelConfig, cfg.audioFormat);
        // one read is about 100 ms of audio
        int chunk = Math.max(minBuffer, bytesPerSecond / 10);
        AudioRecord audioRecord = null;
        RandomAccessFile out = null;
        long total = 0;
        String saveError = null;
        try {
            if (minBuffer <= 0) {
                throw new IllegalStateException("unsupported record config, min buffer " + minBuffer);
            }
            audioRecord = new AudioRecord(cfg.audioSource, cfg.sampleRate, cfg.channelConfig, cfg.audioFormat, chunk * 2);
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IllegalStateException("AudioRecord not initialized");
            }
            try {
                File file = new File(path);
                File dir = file.getParentFile();
                if (dir != null && !dir.exists()) dir.mkdirs();
                out = new RandomAccessFile(file, "rw");
                out.setLength(0);
                if (wav) out.write(new byte[44]);
            } catch (IOException | RuntimeException e) {
                saveError = "file open failed: " + e.getMessage();
            }
            audioRecord.startRecording();
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                throw new IllegalStateException("AudioRecord did not start");
            }
            post(l, () -> l.onStartRecording());
            long startTime = System.currentTimeMillis();
            byte[] buffer = new byte[chunk];
            while (recording) {
                int n = audioRecord.read(buffer, 0, buffer.length);
                if (n < 0) {
                    throw new IllegalStateException("AudioRecord read error " + n);
                }
                if (n == 0) {
                    Thread.sleep(10);
                    continue;
                }
                if (out != null && saveError == null) {
                    try {
                        out.write(buffer, 0, n);
                    } catch (IOException e) {
                        saveError = "file write failed: " + e.getMessage();
                    }
                }
                total += n;
                recordedMs = total * 1000 / bytesPerSecond;
                final byte[] data = new byte[n];
                System.arraycopy(buffer, 0, data, 0, n);
                final int length = n;
                post(l, () -> l.onRecordData(data, length));
                if (maxMs > 0 && recordedMs >= maxMs) break;
                // a source that answers faster than real time is slowed to it
                long ahead = recordedMs - (System.currentTimeMillis() - startTime);
                if (ahead > 0) Thread.sleep(ahead);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (RuntimeException e) {
            final String msg = e.getMessage();
            recording = false;
            closeQuietly(out);
            if (audioRecord != null) audioRecord.release();
            post(l, () -> l.onRecordError(1, msg));
            return;
        }
        recording = false;
        try {
            audioRecord.stop();
        } catch (RuntimeException ignored) {
            // already stopped
        }
        audioRecord.release();
        if (out != null && saveError == null) {
            try {
                if (wav) writeWavHeader(out, cfg, total);
            } catch (IOException e) {
                saveError = "file save failed: " + e.getMessage();
            }
        }
        closeQuietly(out);
        final String error = out == null && saveError == null ? "no file" : saveError;
        if (error == null) {
            post(l, () -> l.onFileSaveSuccess(path));
        } else {
            post(l, () -> l.onFileSaveFailed(error));
        }
        post(l, () -> l.onStopRecording());
    }

    private static void closeQuietly(RandomAccessFile out) {
        if (out == null) return;
        try {
            out.close();
        } catch (IOException ignored) {
            // nothing left to save
        }
    }

    private static void writeWavHeader(RandomAccessFile out, RecordConfig cfg, long dataSize) throws IOException {
        byte[] h = new byte[44];
        putAscii(h, 0, "RIFF");
        putLe32(h, 4, (int) (36 + dataSize));
        putAscii(h, 8, "WAVE");
        putAscii(h, 12, "fmt ");
        putLe32(h, 16, 16);
        h[20] = 1; // PCM
        h[22] = (byte) cfg.channels();
        putLe32(h, 24, cfg.sampleRate);
        putLe32(h, 28, cfg.bytesPerSecond());
        h[32] = (byte) (cfg.channels() * cfg.bitsPerSample() / 8);
        h[34] = (byte) cfg.bitsPerSample();
        putAscii(h, 36, "data");
        putLe32(h, 40, (int) dataSize);
        out.seek(0);
        out.write(h);
    }

    private static void putAscii(byte[] b, int off, String s) {
        for (int n = 0; n < s.length(); n++) b[off + n] = (byte) s.charAt(n);
    }

    private static void putLe32(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
        b[off + 2] = (byte) (v >> 16);
        b[off + 3] = (byte) (v >> 24);
    }
}
