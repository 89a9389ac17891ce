// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IjkMediaPlayer (ijkplayer-java 0.8.8, native; not served by a
// registry). It plays nothing aloud: prepareAsync reads the source (a file path, file:// URI or http(s) URL) on a
// worker thread and takes the duration from a WAV header or the first MP3 frame; then, like ijk's default
// start-on-prepared, the clock starts at once. Prepared, completion and error reach the listeners on Android's main
// looper; getCurrentPosition follows SystemClock.uptimeMillis times the speed.
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

/**
 * Unlike ijkplayer, which decodes through native FFmpeg and renders sound, this stub only runs a
 * clock: a state field gates each call, a generation counter bumped by stop, reset and release
 * makes late prepare results fail their check, and one posted completion runnable is rescheduled
 * whenever position, speed or state changes.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    private static final int MEDIA_ERROR_IO = -1004;
    private static final int MEDIA_ERROR_UNSUPPORTED = -1010;
    /** How much of a local file is read to find its format. */
    private static final int HEADER_BYTES = 64 * 1024;

    private enum State { IDLE, INITIALIZED, PREPARING, STARTED, PAUSED, COMPLETED, STOPPED, ERROR, END }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;

    private State state = State.IDLE;
    private String dataSource;
    private long durationMs;
    /** Position at anchorUptime. */
    private long positionMs;
    private long anchorUptime;
    private float speed = 1.0f;
    /** Raised by reset, stop and release so callbacks of an earlier source are dropped. */
    private int generation;
    private final Runnable completionRunnable = this::onPlaybackComplete;

    public IjkMediaPlayer() {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setAudioStreamType(int streamType) {
        // no audio output here
    }

    public synchronized void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        if (state != State.IDLE) {
            throw new IllegalStateException("setDataSource in state " + state);
        }
        dataSource = path;
        state = State.INITIALIZED;
    }

    public synchronized void prepareAsync() throws IllegalStateException {
        if (state != State.INITIALIZED && state != State.STOPPED) {
            throw new IllegalStateException("prepareAsync in state " + state);
        }
        state = State.PREPARING;
        final int gen = generation;
        final String source = dataSource;
        Thread worker = new Thread(() -> {
            long duration;
            int extra;
            try {
                duration = probeDuration(source);
                extra = duration < 0 ? MEDIA_ERROR_UNSUPPORTED : 0;
            } catch (IOException | RuntimeException e) {
                duration = -1;
                extra = MEDIA_ERROR_IO;
            }
            final long result = duration;
            final int errorExtra = extra;
            mainHandler.post(() -> onPrepareDone(gen, result, errorExtra));
        }, "IjkMediaPlayer-prepare");
        worker.setDaemon(true);
        worker.start();
    }

    private void onPrepareDone(int gen, long duration, int errorExtra) {
        OnPreparedListener prepared;
        synchronized (this) {
            if (gen != generation || state != State.PREPARING) return;
            if (duration < 0) {
                state = State.ERROR;
                prepared = null;
            } else {
                durationMs = duration;
                positionMs = 0;
                // start-on-prepared: playing before onPrepared is told
                state = State.STARTED;
                anchorUptime = SystemClock.uptimeMillis();
                scheduleCompletion();
                prepared = onPreparedListener;
            }
        }
        if (duration < 0) {
            reportError(MEDIA_ERROR_UNKNOWN, errorExtra);
        } else if (prepared != null) {
            prepared.onPrepared(this);
        }
    }

    private void reportError(int what, int extra) {
        OnErrorListener listener = onErrorListener;
        boolean handled = listener != null && listener.onError(this, what, extra);
        if (!handled && onCompletionListener != null) {
            onCompletionListener.onCompletion(this);
        }
    }

    private void onPlaybackComplete() {
        synchronized (this) {
            if (state != State.STARTED) return;
            positionMs = durationMs;
            state = State.COMPLETED;
        }
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(this);
        }
    }

    private void scheduleCompletion() {
        mainHandler.removeCallbacks(completionRunnable);
        long left = (long) Math.ceil((durationMs - positionMs) / speed);
        mainHandler.postDelayed(completionRunnable, Math.max(0, left));
    }

    public synchronized void start() throws IllegalStateException {
        if (state == State.COMPLETED) {
            positionMs = 0;
        } else if (state != State.PAUSED) {
            return;
        }
        state = State.STARTED;
        anchorUptime = SystemClock.uptimeMillis();
        scheduleCompletion();
    }

    public synchronized void pause() throws IllegalStateException {
        if (state != State.STARTED) return;
        positionMs = getCurrentPosition();
        state = State.PAUSED;
        mainHandler.removeCallbacks(completionRunnable);
    }

    public synchronized void stop() throws IllegalStateException {
        generation++;
        mainHandler.removeCallbacks(completionRunnable);
        positionMs = 0;
        state = State.STOPPED;
    }

    public synchronized void reset() {
        generation++;
        mainHandler.removeCallbacks(completionRunnable);
        dataSource = null;
        positionMs = 0;
        durationMs = 0;
        state = State.IDLE;
    }

    public synchronized void release() {
        reset();
        state = State.END;
        onPreparedListener = null;
        onCompletionListener = null;
        onErrorListener = null;
        onInfoListener = null;
    }

    public synchronized boolean isPlaying() {
        return state == State.STARTED;
    }

    public synchronized long getCurrentPosition() {
        if (state != State.STARTED) return positionMs;
        // Position is uptime since the anchor times speed, capped at the duration, not a decoder's
        // real playback position as in ijkplayer; for example 2000 ms of uptime at speed 1.5
        // advances the position by 3000 ms.
        long played = (long) ((SystemClock.uptimeMillis() - anchorUptime) * speed);
        return Math.min(durationMs, positionMs + played);
    }

    public synchronized void setSpeed(float speed) {
        if (speed <= 0) return;
        if (state == State.STARTED) {
            positionMs = getCurrentPosition();
            anchorUptime = SystemClock.uptimeMillis();
            this.speed = speed;
            scheduleCompletion();
        } else {
            this.speed = speed;
        }
    }

    // ---- source reading ----

    /** Duration in ms, or -1 when the format is not known. */
    private static long probeDuration(String source) throws IOException {
        if (source == null) throw new IOException("no data source");
        String lower = source.toLowerCase();
        byte[] head;
        long length;
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            // An http or https source is fetched whole into memory before prepared fires, and its
            // byte count stands in for the file length, whereas ijkplayer streams from the
            // network; any format other than WAV or layer III MPEG audio ends in an error with
            // extra -1010 here, even where FFmpeg could play it.
            head = download(source);
            length = head.length;
        } else {
            File file = lower.startsWith("file:") ? new File(URI.create(source)) : new File(source);
            if (!file.isFile()) throw new IOException("no such file " + file);
            length = file.length();
            head = new byte[(int) Math.min(length, HEADER_BYTES)];
            try (InputStream in = new FileInputStream(file)) {
                int off = 0;
                while (off < head.length) {
                    int n = in.read(head, off, head.length - off);
                    if (n < 0) break;
                    off += n;
                }
            }
        }
        long wav = wavDuration(head);
        if (wav >= 0) return wav;
        return mp3Duration(head, length);
    }

    private static byte[] download(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try {
            if (conn.getResponseCode() / 100 != 2) throw new IOException("HTTP " + conn.getResponseCode());
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                return out.toByteArray();
            }
        } finally {
            conn.disconnect();
        }
    }

    private static int le32(byte[] b, int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
    }

    /** RIFF/WAVE: data chunk size over the fmt byte rate; -1 when not a WAV. */
    private static long wavDuration(byte[] b) {
        if (b.length < 12 || !ascii(b, 0, "RIFF") || !ascii(b, 8, "WAVE")) return -1;
        long byteRate = 0;
        int off = 12;
        while (off + 8 <= b.length) {
            long size = le32(b, off + 4) & 0xffffffffL;
            if (ascii(b, off, "fmt ") && off + 20 <= b.length) {
                byteRate = le32(b, off + 16) & 0xffffffffL;
            } else if (ascii(b, off, "data")) {
                return byteRate > 0 ? size * 1000 / byteRate : -1;
            }
            off += 8 + (int) size + (int) (size & 1);
        }
        return -1;
    }

    private static final int[] MPEG1_L3_KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] MPEG2_L3_KBPS = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};

    /** MPEG audio layer III, from the first frame's bit rate (constant bit rate assumed); -1 when not an MP3. */
    private static long mp3Duration(byte[] b, long length) {
        int off = 0;
        if (b.length >= 10 && ascii(b, 0, "ID3")) {
            off = 10 + ((b[6] & 0x7f) << 21 | (b[7] & 0x7f) << 14 | (b[8] & 0x7f) << 7 | (b[9] & 0x7f));
            if ((b[5] & 0x10) != 0) off += 10;
        }
        for (; off + 4 <= b.length; off++) {
            if ((b[off] & 0xff) != 0xff || (b[off + 1] & 0xe0) != 0xe0) continue;
            int version = (b[off + 1] >> 3) & 3;
            int layer = (b[off + 1] >> 1) & 3;
            int bitrateIndex = (b[off + 2] >> 4) & 0xf;
            if (version == 1 || layer != 1 || bitrateIndex == 0 || bitrateIndex == 15) continue;
            int kbps = (version == 3 ? MPEG1_L3_KBPS : MPEG2_L3_KBPS)[bitrateIndex];
            return (length - off) * 8 / kbps;
        }
        return -1;
    }

    private static boolean ascii(byte[] b, int off, String s) {
        if (off + s.length() > b.length) return false;
        for (int i = 0; i < s.length(); i++) {
            if (b[off + i] != s.charAt(i)) return false;
        }
        return true;
    }
}
