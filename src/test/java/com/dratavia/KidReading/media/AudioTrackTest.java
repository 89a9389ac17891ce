/*
 * Drives the page's audio calls through postMessage and checks the audioEvent messages the app
 * sends back for each track, with advance moving playback time forward. Each test serves its own
 * silent WAV through wav, and every clip is 1000 ms long, so the clip length decides when ended
 * arrives. events rebuilds a track's list from all recorded audioEvent calls each time it is
 * called, so an assertion sees the list as it stands at that moment.
 */
package com.dratavia.KidReading.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dratavia.KidReading.AppTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** playAudio / pauseAudio / resumeAudio / stopAudio from the page, and the app's own pause and resume. */
public class AudioTrackTest extends AppTest {

    @Before
    public void start() {
        // Every test here needs the app running and finishPage done before it posts any message.
        startApp();
        finishPage();
    }

    @Test
    public void playAudioReportsPlayingTimeUpdatesAndEnded() throws Exception {
        String url = wav("a.wav", 1000);
        // Only this test sets timeEvent, and only this test waits for a timeUpdate.
        postMessage("playAudio", 5, new JSONObject().put("track", "bg").put("url", url).put("timeEvent", true));
        assertEquals(0, answer(5).getInt("code"));
        waitFor(() -> events("bg").contains("playing"));

        advance(400);
        waitFor(() -> events("bg").contains("timeUpdate"));
        // 400 plus 700 ms is 1100 ms, which is past the 1000 ms clip, so ended must follow.
        advance(700);
        waitFor(() -> events("bg").contains("ended"));
        List<String> events = events("bg");
        assertEquals("playing", events.get(0));
        assertEquals("ended", events.get(events.size() - 1));
        // the backend served the file to the player
        assertTrue(standIns.backend.requestLog().contains("GET /audio/a.wav"));
    }

    @Test
    public void pauseResumeAndStopActOnTheirTrackOnly() throws Exception {
        String url = wav("b.wav", 1000);
        postMessage("playAudio", 1, new JSONObject().put("track", "a").put("url", url));
        postMessage("playAudio", 2, new JSONObject().put("track", "b").put("url", url));
        waitFor(() -> events("a").contains("playing") && events("b").contains("playing"));

        postMessage("pauseAudio", 3, new JSONObject().put("track", "a"));
        advance(1500);
        // Track a was paused before any time passed, so only b runs to its end during the 1500 ms.
        assertEquals(List.of("playing", "pause"), events("a"));
        assertEquals(List.of("playing", "ended"), events("b"));

        postMessage("resumeAudio", 4, new JSONObject().put("track", "a"));
        advance(1500);
        // After resume, a needs only the rest of its 1000 ms clip to end, which fits in 1500 ms.
        assertEquals(List.of("playing", "pause", "playing", "ended"), events("a"));

        postMessage("playAudio", 5, new JSONObject().put("track", "a").put("url", url));
        postMessage("playAudio", 6, new JSONObject().put("track", "b").put("url", url));
        // Both tracks are played again: a's list reaches five entries (its four earlier ones plus
        // playing) and b's reaches three.
        waitFor(() -> events("a").size() == 5 && events("b").size() == 3);
        postMessage("stopAudio", 7, new JSONObject().put("track", "a"));
        advance(1500);
        // stopAudio adds no event of its own. a's last event stays playing and a never reaches
        // ended, while b runs out as before.
        assertEquals("playing", last(events("a")));
        assertEquals("ended", last(events("b")));
    }

    @Test
    public void badUrlSendsError() throws Exception {
        // Nothing is put on the backend under this name, so the player's fetch fails.
        postMessage("playAudio", 1, new JSONObject().put("track", "x").put("url", standIns.backend.url("missing.mp3")));
        waitFor(() -> events("x").contains("error"));
        assertEquals(List.of("error"), events("x"));
    }

    @Test
    public void leavingTheAppPausesAndComingBackResumes() throws Exception {
        String url = wav("c.wav", 1000);
        postMessage("playAudio", 1, new JSONObject().put("track", "a").put("url", url));
        postMessage("playAudio", 2, new JSONObject().put("track", "b").put("url", url));
        waitFor(() -> events("a").contains("playing") && events("b").contains("playing"));
        postMessage("pauseAudio", 3, new JSONObject().put("track", "b"));

        // controller.pause is the app leaving the foreground. Track a, still playing, sends no
        // pause event and does not reach ended during the 1500 ms.
        controller.pause();
        advance(1500);
        assertEquals(List.of("playing"), events("a"));

        controller.resume();
        advance(1500);
        assertEquals(List.of("playing", "ended"), events("a"));
        // a track the page paused stays paused
        assertEquals(List.of("playing", "pause"), events("b"));
    }

    /**
     * Expects a non-empty list; on an empty one get(-1) throws.
     */
    private static String last(List<String> l) {
        return l.get(l.size() - 1);
    }

    /** audioEvent names sent for a track, timeUpdate repeats folded into one. */
    private List<String> events(String track) {
        List<String> out = new ArrayList<>();
        try {
            for (JSONObject call : calls("audioEvent")) {
                JSONObject data = call.getJSONObject("data");
                String event = data.getString("event");
                // Keeps only the first timeUpdate per track. A test can check that updates
                // arrived, while exact lists stay independent of how many updates fired.
                if (track.equals(data.getString("track")) && !(event.equals("timeUpdate") && out.contains(event))) {
                    out.add(event);
                }
            }
        } catch (Exception e) {
            // Rethrown unchecked so events can be called inside waitFor lambdas.
            throw new AssertionError(e);
        }
        return out;
    }

    /** Serves a silent 8 kHz 16-bit mono WAV of ms milliseconds; returns its URL. */
    private String wav(String name, int ms) {
        // 8000 samples a second at 2 bytes each is 16 bytes per millisecond. For 1000 ms that is
        // 16000 data bytes after the 44-byte header.
        int bytes = 16 * ms;
        ByteBuffer b = ByteBuffer.allocate(44 + bytes).order(ByteOrder.LITTLE_ENDIAN);
        // Standard PCM WAV header: RIFF size 36 plus the data bytes (16036 for 1000 ms), a 16-byte
        // fmt chunk, format 1, one channel, 8000 Hz, byte rate 16000, block align 2 and 16 bits,
        // then the data chunk size. The sample bytes stay zero from allocate, which is the
        // silence.
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + bytes).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(bytes);
        // The /audio/ prefix is the path the first test looks for in the backend's request log.
        return standIns.backend.putFile("/audio/" + name, b.array(), "audio/wav");
    }
}
