/*
 * Drives recordings with a synthetic microphone. start installs a ShadowAudioRecord source that
 * feeds a 440 Hz tone, silent once toneBytes have been read. Each test posts startRecording and
 * then reads the recordingEnd, speechEvent and recordingResult messages the app sends. The backend
 * and speech engines in standIns record each session's reference text and audio, so tests can
 * check what every engine received. stopRecorder then stops the process-wide recorder.
 */
package com.dratavia.KidReading.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.dratavia.KidReading.AppTest;
import com.dratavia.KidReading.bookbook.jsapi.model.asr.Content;
import com.dratavia.KidReading.bookbook.jsapi.model.asr.RecordResult;
import com.dratavia.KidReading.bookbook.jsapi.model.asr.Xunfei;
import com.dratavia.KidReading.bookbook.speech.AudioPathCache;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.AudioSession;

/** startRecording / stopRecording from the page: WAV file, chunked upload, recognizers and the page's events. */
public class RecordingTest extends AppTest {
    /** How many bytes of tone the microphone hears before silence. */
    private long toneBytes = Long.MAX_VALUE;

    @Before
    public void start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // the microphone hears a 440 Hz tone (then silence)
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Counts samples written across all reads, so the tone stays continuous between
            // buffers; n * 2 is the byte count compared with toneBytes.
            long n;

            @Override
            public int readInByteArray(byte[] buf, int off, int size, boolean blocking) {
                // Fills two bytes per sample. An odd last byte is left untouched, though size is
                // still returned.
                for (int i = 0; i + 1 < size; i += 2, n++) {
                    // At 16000 samples a second, the 440 Hz sine with amplitude 8000 goes silent
                    // once n * 2 reaches toneBytes. For toneBytes 16000 that is 8000 samples, half
                    // a second.
                    short s = n * 2 >= toneBytes ? 0 : (short) (8000 * Math.sin(n * 2 * Math.PI * 440 / 16000));
                    // Little-endian order: the low byte comes first, then the high byte.
                    buf[off + i] = (byte) s;
                    buf[off + i + 1] = (byte) (s >> 8);
                }
                return size;
            }
        });
        startApp();
        finishPage();
    }

    /** The recorder is one for the process: no test leaves it running for the next. */
    @After
    public void stopRecorder() throws Exception {
        postMessage("stopRecording", 99, null);
        waitFor(() -> !tech.oom.idealrecorder.IdealRecorder.getInstance().isRecording());
    }

    private static JSONObject recording(String path, int scoreType, boolean score, int duration) throws Exception {
        return new JSONObject().put("path", path).put("scoreType", scoreType).put("upload", true).put("score", score)
                .put("duration", duration).put("answerDetail", new JSONObject().put("text", "I like apples").put("asrId", "asr-7"));
    }

    private JSONObject data(String action) throws Exception {
        // Also asserts that exactly one message was sent for the action, so a duplicate fails the
        // test.
        assertEquals(action, 1, calls(action).size());
        return calls(action).get(0).getJSONObject("data");
    }

    @Test
    public void multiEngineRecordingUploadsScoresAndReports() throws Exception {
        // scoreType 1 with score true and a limit of one second.
        postMessage("startRecording", 3, recording("q1", 1, true, 1));
        assertEquals(0, answer(3).getInt("code"));
        waitFor(() -> !noCalls("recordingEnd"));
        JSONObject end = data("recordingEnd");
        assertEquals("q1", end.getString("path"));
        assertEquals(1, end.getInt("duration"));

        // the WAV file holds the recorded second
        File wav = new File(AudioPathCache.instance.getAudioPath("q1"));
        byte[] bytes = Files.readAllBytes(wav.toPath());
        assertArrayEquals("RIFF".getBytes(), Arrays.copyOf(bytes, 4));
        // 32000 data bytes after the 44-byte header matches one second of 16000 two-byte samples.
        assertTrue(bytes.length >= 44 + 32000);

        waitFor(() -> !noCalls("speechEvent"));
        JSONObject speech = data("speechEvent");
        assertEquals("success", speech.getString("event"));
        JSONObject judged = speech.getJSONObject("data").getJSONObject("data");
        assertEquals("asr-7", judged.getString("asr_id"));
        assertEquals("I like", judged.getString("text"));

        List<AudioSession> sessions = standIns.backend.audioSessions();
        assertEquals(1, sessions.size());
        // At least four chunks for one second of audio show that the upload was split.
        assertTrue(sessions.get(0).chunkCount() >= 4);
        assertEquals("I like apples", sessions.get(0).refText);

        waitFor(() -> !noCalls("recordingResult"));
        JSONObject result = data("recordingResult");
        assertEquals("q1", result.getString("path"));
        JSONObject content = result.getJSONObject("content");
        // Each of the three engine lists must hold a non-empty result.
        for (String engine : new String[]{"drataviaASR", "wechatASE", "hivoiceASE"}) {
            assertFalse(engine, content.getJSONArray(engine).getJSONObject(0).getString("result").isEmpty());
        }
        // every engine was asked about the page's text, with all of the recorded audio
        assertEquals("I like apples", standIns.speechService.sessions().get(0).refText);
        assertEquals("I like apples", standIns.wechatAsr.sessions().get(0).refText);
        assertEquals("I like apples", standIns.hivoice.evaluations().get(0).refText);
        // The WAV's data part, everything after the 44-byte header, is what each engine must have
        // received whole.
        int recorded = bytes.length - 44;
        assertEquals(recorded, sessions.get(0).audio().length);
        assertEquals(recorded, standIns.speechService.sessions().get(0).audio().length);
        assertEquals(recorded, standIns.wechatAsr.sessions().get(0).audio().length);
        assertEquals(recorded, standIns.hivoice.evaluations().get(0).audio().length);
    }

    @Test
    public void recordResultWritesEachEngineListAsJson() throws Exception {
        // Builds a RecordResult with only its first engine list set and reads the JSON back. The
        // set list appears under its key, and a null list is left out rather than written as null.
        JSONObject content = new JSONObject(new RecordResult(1, new Content(
                Collections.singletonList(new Xunfei("I like", 2, "I like apples")), null, null, null), "q7").toString())
                .getJSONObject("content");
        assertEquals("I like", content.getJSONArray("xunfeiASR").getJSONObject(0).getString("result"));
        assertFalse(content.has("drataviaASR"));
    }

    @Test
    public void longTextLeavesWechatOut() throws Exception {
        String text = "I like apples and pears";
        JSONObject start = recording("q5", 1, true, 1);
        // Swaps in a longer reference text. The wechat engine is then never called, and its entry
        // carries an empty result with the text as refText.
        start.getJSONObject("answerDetail").put("text", text);
        postMessage("startRecording", 1, start);
        waitFor(() -> !noCalls("recordingEnd"));
        waitFor(() -> !noCalls("recordingResult"));
        JSONObject content = data("recordingResult").getJSONObject("content");
        assertEquals("", content.getJSONArray("wechatASE").getJSONObject(0).getString("result"));
        assertEquals(text, content.getJSONArray("wechatASE").getJSONObject(0).getString("refText"));
        assertFalse(content.getJSONArray("drataviaASR").getJSONObject(0).getString("result").isEmpty());
        assertTrue(standIns.wechatAsr.sessions().isEmpty());
    }

    @Test
    public void vadEndsTheRecordingAfterSpeech() throws Exception {
        // 16000 bytes of tone, half a second at the source's rate, then silence; the limit is 30
        // seconds and vad is on.
        toneBytes = 16000;
        postMessage("startRecording", 1, recording("q6", 0, false, 30).put("vad", true));
        waitFor(() -> !noCalls("recordingEnd"));
        int duration = data("recordingEnd").getInt("duration");
        // Voice detection ends the recording, not the 30-second limit: the duration is between 2
        // and 4 seconds.
        assertTrue(String.valueOf(duration), duration >= 2 && duration < 5);
    }

    @Test
    public void serverPathStopsOnStopRecording() throws Exception {
        postMessage("startRecording", 1, recording("q2", 0, false, 30));
        // Lets real time pass and the main looper run, so recording is under way before the stop.
        Thread.sleep(700);
        idle();
        postMessage("stopRecording", 2, null);
        waitFor(() -> !noCalls("speechEvent"));
        assertTrue(data("recordingEnd").getInt("duration") < 5);
        JSONObject speech = data("speechEvent");
        assertEquals("success", speech.getString("event"));
        // the upload asked for storage only: the backend stored the audio and judged nothing
        JSONObject stored = speech.getJSONObject("data").getJSONObject("data");
        assertTrue(stored.has("audio_url"));
        assertFalse(stored.has("score"));
        // With scoreType 0 and score false, no recordingResult is sent.
        assertTrue(noCalls("recordingResult"));
    }

    @Test
    public void stopWithoutUploadOrScoreIsQuiet() throws Exception {
        List<String> errors = logOf("AbsWebViewActivity");
        // upload false as well as score false. Stopping must then log nothing that mentions
        // dispatchMissileEvent.
        postMessage("startRecording", 1, recording("q8", 0, false, 30).put("upload", false));
        postMessage("stopRecording", 2, null);
        assertTrue(errors.toString(), errors.stream().noneMatch(m -> m.contains("dispatchMissileEvent")));
    }

    @Test
    public void tooShortRecordingSendsFileTooSmall() throws Exception {
        // Stopped right after starting, the file is too small: the page gets fileTooSmall and the
        // backend gets no audio session.
        postMessage("startRecording", 1, recording("q3", 0, false, 30));
        postMessage("stopRecording", 2, null);
        waitFor(() -> !noCalls("speechEvent"));
        assertEquals("fileTooSmall", data("speechEvent").getString("event"));
        assertTrue(standIns.backend.audioSessions().isEmpty());
    }

    @Test
    public void failedUploadSendsError() throws Exception {
        // Failing the next 100 requests to the upload endpoint makes the speechEvent report error.
        standIns.backend.failNext("/api/speech/audio", 100);
        postMessage("startRecording", 1, recording("q4", 0, true, 1));
        waitFor(() -> !noCalls("speechEvent"));
        assertEquals("error", data("speechEvent").getString("event"));
    }

    private boolean noCalls(String action) {
        try {
            // Wraps calls' checked exception so noCalls works inside waitFor lambdas.
            return calls(action).isEmpty();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
