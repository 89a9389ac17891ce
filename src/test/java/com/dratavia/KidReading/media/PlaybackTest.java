/*
 * Tests playing back a recording the page made. record, run before each test, grants the
 * microphone permission, records one second under the path p1 and keeps the file that was written.
 * Playback time is moved on with advance. prepared gives the player's file read real time before
 * the main looper runs.
 */
package com.dratavia.KidReading.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.dratavia.KidReading.AppTest;
import com.dratavia.KidReading.bookbook.speech.AudioPathCache;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** playPlayback / stopPlayback / clearPlayback of a recording the page made. */
public class PlaybackTest extends AppTest {
    private File recording;

    @Before
    public void record() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        startApp();
        finishPage();
        postMessage("startRecording", 1, new JSONObject().put("path", "p1").put("upload", true).put("duration", 1));
        // The test waits for both conditions: the path is cached and recordingEnd has been sent
        // once.
        waitFor(() -> AudioPathCache.instance.getAudioPath("p1") != null && ended("recordingEnd") == 1);
        recording = new File(AudioPathCache.instance.getAudioPath("p1"));
    }

    @Test
    public void playPlaybackPlaysTheRecordingToItsEnd() throws Exception {
        postMessage("playPlayback", 2, new JSONObject().put("path", "p1"));
        prepared();
        // At 500 ms into the one-second recording no playbackEnd has come; at 1100 ms exactly one
        // has.
        advance(500);
        assertEquals(0, ended("playbackEnd"));
        advance(600);
        assertEquals(1, ended("playbackEnd"));
        assertEquals("p1", calls("playbackEnd").get(0).getJSONObject("data").getString("path"));
    }

    @Test
    public void stopPlaybackStopsAndClearPlaybackForgetsRecordings() throws Exception {
        postMessage("playPlayback", 2, new JSONObject().put("path", "p1"));
        prepared();
        // Stopped 300 ms in, the recording never reaches its end, even after 2000 ms more.
        advance(300);
        postMessage("stopPlayback", 3, new JSONObject().put("path", "p1"));
        advance(2000);
        assertEquals(0, ended("playbackEnd"));

        // Checked first, so the missing file below is shown to be clearPlayback's doing.
        assertTrue(recording.isFile());
        postMessage("clearPlayback", 4, null);
        assertNull(AudioPathCache.instance.getAudioPath("p1"));
        assertFalse(recording.exists());
    }

    private int ended(String action) {
        try {
            // Counts the messages sent for an action, and wraps calls' checked exception so ended
            // can be used in waitFor lambdas.
            return calls(action).size();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The player reads the file on a worker thread, then starts on the main looper. */
    private static void prepared() throws InterruptedException {
        // Real time, not advance, because the worker thread does not run on the looper clock.
        Thread.sleep(300);
        idle();
    }
}
