/*
 * Passes audio commands from a web page to native players and reports playback events back to it
 * through callWeb. handleControl keeps one PtMediaPlayer per track name, creating it on first
 * mention, and turns its prepared, completion, error and info callbacks into "audioEvent"
 * messages. A separate mainPlayer plays paths from PlayBackEvent and answers with "playbackEnd".
 * pauseAll and resumeAll pause and restart all tracks while abandoning and requesting audio focus,
 * and they share the suspended flag with handleControl. setWebView must be called before events
 * can reach the page; detach cuts that link and then releases every player.
 */
package com.dratavia.KidReading.bookbook.audio;

import android.net.Uri;

import com.dratavia.KidReading.bookbook.event.PlayBackEvent;
import com.dratavia.KidReading.bookbook.jsapi.model.AudioControl;
import com.dratavia.KidReading.bookbook.jsapi.model.AudioEvent;
import com.dratavia.KidReading.bookbook.speech.AudioPathCache;
import com.dratavia.kidreading.basic.base.BaseApplication;
import com.dratavia.kidreading.basic.dsbridge.DWebView;
import com.dratavia.kidreading.basic.log.Logger2;
import com.dratavia.kidreading.basic.utils.JsonObjectUtils;
import com.dratavia.kidreading.pingback.bean.AudioErrorTrace;
import com.dratavia.kidreading.pingback.bean.InterruptTrace;
import com.dratavia.kidreading.pingback.TraceAgent;
import com.dratavia.tonic.TonicEngine;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class MediaPlayerManager {

    /**
     * 扁平音频
     */
    private HashMap<String, PtMediaPlayer> players;

    /**
     * 主线
     */
    private PtMediaPlayer mainPlayer;

    /**
     * True from pauseAll until resumeAll; while set, RESUME is ignored and newly prepared tracks
     * are paused at once.
     */
    private boolean suspended;

    /**
     * The page bridge that every event goes through; when it is null, callWeb only logs.
     */
    public DWebView webView;

    public MediaPlayerManager() {
        players = new HashMap<>();
        mainPlayer = new PtMediaPlayer();
    }

    public void setWebView(DWebView webView) {
        this.webView = webView;
    }

    public void resumeAll() {
        /*focus!!!*/
        AudioFocusManager.getInstance().requestFocus();

        for (Map.Entry<String, PtMediaPlayer> entry : players.entrySet()) {
            PtMediaPlayer player = entry.getValue();
            // Tracks the page paused itself keep their paused flag and are skipped; for the rest,
            // start only restarts a player that pause stopped while it was playing. Example: track
            // A paused by a PAUSE command stays silent, and track B, which was playing when
            // pauseAll ran, resumes.
            if (!player.isPaused()) {
                player.start();
            }
        }
        // mainPlayer's paused flag is never set in this class, so start is always called and acts
        // only if pauseAll caught it playing.
        if (!mainPlayer.isPaused()) {
            mainPlayer.start();
        }

        suspended = false;
    }

    /**
     * webView is cleared before releasing, so later callWeb calls log instead of reaching the
     * page.
     */
    public void detach() {
        webView = null;
        releaseAll();
    }

    /**
     * Pauses every player but leaves their paused flags untouched, so resumeAll still skips tracks
     * the page paused itself.
     */
    public void pauseAll() {
        for (Map.Entry<String, PtMediaPlayer> entry : players.entrySet()) {
            PtMediaPlayer player = entry.getValue();
            player.pause();
        }

        mainPlayer.pause();
        AudioFocusManager.getInstance().abandonFocus();
        suspended = true;
    }

    /**
     * Empties the track map; mainPlayer stays, and its next play builds a new native player.
     */
    public void releaseAll() {
        for (Map.Entry<String, PtMediaPlayer> entry : players.entrySet()) {
            PtMediaPlayer player = entry.getValue();
            player.release();
        }
        // With the map cleared, the next command for any track builds a fresh player.
        players.clear();
        mainPlayer.release();
    }

    public void onPlaybackEvent(PlayBackEvent playBackEvent) {
        // A non-start event stops and releases mainPlayer; no playbackEnd is sent from this
        // branch.
        if (!playBackEvent.isStart()) {
            if (mainPlayer != null) {
                mainPlayer.stop();
            }
            return;
        }
        // The path is resolved through AudioPathCache for playback, while playbackEnd reports the
        // event's original path. Completion and errors both end up as playbackEnd, and the
        // prepared callback does nothing.
        mainPlayer.play(AudioPathCache.instance.getAudioPath(playBackEvent.getPath()), (mediaPlayer) -> {

        }, mediaPlayer -> {
            onPlaybackEnd(playBackEvent);
        }, (mp, what, extra) -> {
            onPlaybackEnd(playBackEvent);
            return false;
        }, null);
    }

    private void onPlaybackEnd(PlayBackEvent playBackEvent) {
        // If building the JSON fails, the failure is only logged and the page is not told.
        try {
            callWeb("playbackEnd",
                    new JSONObject()
                            .put("path", playBackEvent.getPath()));
        } catch (JSONException e) {
            e.printStackTrace();
            Logger2.tag("MediaPlayerManager").logException(e, "MediaPlayerManager playbackEnd() error playBackEvent = " + playBackEvent + " msg = " + e.getMessage());
        }
    }

    public void handleControl(AudioControl audioControl) {
        String track = audioControl.getTrack();
        float speed = audioControl.getSpeed();
        String url = audioControl.getUrl();

        PtMediaPlayer currentPlayer;

        // Any command, not only PLAY, registers a new player for an unknown track. PAUSE, RESUME
        // and STOP on such an empty player change nothing natively, but PAUSE and RESUME still
        // send their events.
        if (players.containsKey(track)) {
            currentPlayer = players.get(track);
        } else {
            currentPlayer = new PtMediaPlayer();
            players.put(track, currentPlayer);
        }

        switch (audioControl.getControl()) {
            case PLAY:
                /* 创建新的播放*/
                File cacheFile = TonicEngine.Companion.getInstance().getCacheFile(url);
                InterruptTrace ssiTrace = new InterruptTrace();
                ssiTrace.setUrl(url);
                String playUrl;
                if (cacheFile != null) {
                    ssiTrace.setHit(1);
                    playUrl = Uri.fromFile(cacheFile).toString();
                    Logger2.tag("MediaPlayerManager").debug("拦截到音频文件 本地音频文件 cacheFile = " + cacheFile.getAbsolutePath() + "  url = " + url);
                } else {
                    Logger2.tag("MediaPlayerManager").debug("未能拦截到音频文件  url = " + url);
                    ssiTrace.setHit(0);
                    playUrl = url;
                }
                TraceAgent.Factory.getInstance().report(ssiTrace);
                // 将该通道状态置为开始播放
                currentPlayer.setPaused(false);
                // Clearing stopped before play matters because each callback below drops its event
                // while stopped is true.
                currentPlayer.setStopped(false);

                currentPlayer.play(playUrl, mediaPlayer -> {
                    callWeb("audioEvent",
                            JsonObjectUtils.toJsonObject(
                                    new AudioEvent("playing", track, 0.0f, "")));
                    if (speed != 0) {
                        currentPlayer.setSpeed(speed);
                    }

                    // Time updates start only when the page asked for them; setProgressListener
                    // also cancels ticks left over from an earlier play of this track.
                    if (audioControl.isTimeEvent()) {
                        currentPlayer.setProgressListener(progress -> {
                            if (!currentPlayer.isStopped()) {
                                callWeb("audioEvent",
                                        JsonObjectUtils.toJsonObject(
                                                new AudioEvent("timeUpdate",
                                                        track,
                                                        progress,
                                                        "")));
                            }
                        });
                    }

                    // If the app is in the background or suspended when preparation finishes,
                    // playback is paused at once; this marks the player resumable so resumeAll can
                    // restart it.
                    if (!BaseApplication.isInForeground || suspended) {
                        currentPlayer.pause();
                    }
                }, mediaPlayer -> {
                    Logger2.tag("MediaPlayerManager").info("onAudioControl->%s", "ended" + !currentPlayer.isStopped());
                    if (!currentPlayer.isStopped()) {
                        callWeb("audioEvent",
                                JsonObjectUtils.toJsonObject(
                                        new AudioEvent("ended", track, 0.0f, "")));
                    }
                }, (mp, what, extra) -> {
                    Logger2.tag("MediaPlayerManager").error("media player error->%s", "what:" + what + "extra:" + extra);
                    // The trace carries both the requested URL and the URL actually played, so a
                    // cache hit and a remote load can be told apart.
                    if (!currentPlayer.isStopped()) {
                        TraceAgent.Factory.getInstance().report(new AudioErrorTrace(url, playUrl, what, extra));
                        callWeb("audioEvent",
                                JsonObjectUtils.toJsonObject(
                                        new AudioEvent("error",
                                                track,
                                                0.0f,
                                                "音频加载失败")));

                    }

                    return true;
                }, (mp, what, extra) -> {
                    Logger2.tag("MediaPlayerManager").info("onAudioControl->%s", what);
                    if (!currentPlayer.isStopped()) {
                        // Only buffering start and end are forwarded, as "waiting" and "playing";
                        // other info codes are only logged.
                        switch (what) {
                            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                                callWeb("audioEvent",
                                        JsonObjectUtils.toJsonObject(
                                                new AudioEvent("waiting", track, 0.0f, "")));

                                break;
                            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                                callWeb("audioEvent",
                                        JsonObjectUtils.toJsonObject(
                                                new AudioEvent("playing", track, 0.0f, "")));

                                break;
                        }
                    }

                    return false;
                });

                // A speed of 0 keeps the player's current speed; any other value is applied now
                // and again once preparation finishes.
                if (speed != 0) {
                    currentPlayer.setSpeed(speed);
                }
                break;
            case PAUSE:
                currentPlayer.pause();
                // The paused flag is set after pause() so resumeAll leaves this track paused.
                currentPlayer.setPaused(true);
                if (!currentPlayer.isStopped()) {
                    callWeb("audioEvent",
                            JsonObjectUtils.toJsonObject(new AudioEvent("pause", track, 0.0f, "")));
                }
                break;
            case RESUME:
                // While suspended, RESUME is dropped entirely and the paused flag stays as it was,
                // so a track the page paused stays paused after resumeAll too.
                if (!suspended) {
                    // start only restarts a player that pause stopped while it was playing; the
                    // paused flag and the "playing" event follow regardless.
                    currentPlayer.start();
                    currentPlayer.setPaused(false);

                    if (speed != 0) {
                        currentPlayer.setSpeed(speed);
                    }

                    if (!currentPlayer.isStopped()) {
                        callWeb("audioEvent",
                                JsonObjectUtils.toJsonObject(
                                        new AudioEvent("playing", track, 0.0f, "")));
                    }
                }
                break;
            case STOP:
                // STOP sends no event to the page; setting stopped silences any callback that
                // still fires for this track until the next PLAY.
                currentPlayer.stop();
                currentPlayer.setStopped(true);
                Logger2.tag("MediaPlayerManager").info("onAudioControl->%s", "stop");
                break;
        }
    }

    /**
     * Every page message passes through here; with no webView it logs a NullPointerException
     * instead of throwing, so events sent after detach are dropped.
     */
    private void callWeb(String method, JSONObject args) {
        if (webView != null) {
            webView.callWebWithData(method, args, null);
        } else {
            Logger2.tag("MediaPlayerManager").logException(new NullPointerException("callWeb() invoke on a null object" +
                    " method = " + method + " args = " + args), "MediaPlayerManager callWeb() invoke on a null object");
        }
    }
}
