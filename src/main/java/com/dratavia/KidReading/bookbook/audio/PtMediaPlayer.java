/*
 * Plays one audio source at a time on an IjkMediaPlayer that play builds lazily and reuses through
 * reset, passing the caller's listeners straight to it. pause and start work as a pair through the
 * private resumable flag: start restarts only a player that pause caught playing. While playing,
 * an RxJava interval ticks every 100 ms on the main thread and hands the position in seconds to a
 * ProgressListener, and it stops itself once playback stops. The paused and stopped flags are only
 * stored here for the caller to read.
 */
package com.dratavia.KidReading.bookbook.audio;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.text.TextUtils;

import com.dratavia.kidreading.basic.log.Logger2;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Wraps one IjkMediaPlayer; stop and release drop it, and the next play creates a new one.
 */
public class PtMediaPlayer {
    private IjkMediaPlayer player;

    /**
     * 是否可以从暂停状态中恢复播放
     */
    private boolean resumable;

    /**
     * 音频播放进度 per 100ms
     */
    private Disposable progressDisposable;

    /**
     * 是否是用户主动停止
     */
    private boolean stopped;

    /**
     * @param path              文件路径
     * @param preparedListener  prepared listener
     */
    @SuppressLint("CheckResult")
    public void play(String path,
                      IMediaPlayer.OnPreparedListener preparedListener,
                      IMediaPlayer.OnCompletionListener completionListener,
                      IMediaPlayer.OnErrorListener errorListener,
                      IMediaPlayer.OnInfoListener infoListener) {
        // A null or empty path returns without touching the player or calling any listener, so the
        // caller gets no callback at all.
        if (TextUtils.isEmpty(path)) return;
        if (player == null) {
            player = new IjkMediaPlayer();
            player.setOnErrorListener(errorListener);
        } else {
            // reset returns the reused player to its idle state so a new data source can be set.
            player.reset();
        }
        // Failures from setDataSource or prepareAsync are logged and reported to the error
        // listener.
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnPreparedListener(preparedListener);
            player.setOnCompletionListener(completionListener);
            player.setOnErrorListener(errorListener);
            player.setOnInfoListener(infoListener);
            player.setDataSource(path);
            player.prepareAsync();
        } catch (Exception e) {
            Logger2.tag("PtMediaPlayer").logException(e, "PtMediaPlayer play() error msg = " + e.getMessage());
            e.printStackTrace();
            if (errorListener != null) {
                // The error listener receives MEDIA_ERROR_UNKNOWN with extra 0, so synchronous
                // failures reach the caller through the same listener as errors the player reports
                // later.
                errorListener.onError(player, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }

    }

    public void pause() {
        // A player that is still preparing or already paused is left as it is, and resumable keeps
        // its value.
        if (player != null && player.isPlaying()) {
            player.pause();
            resumable = true;
            if (null != progressDisposable && !progressDisposable.isDisposed()) {
                progressDisposable.dispose();
            }
        }
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }

        if (null != progressDisposable && !progressDisposable.isDisposed()) {
            progressDisposable.dispose();
        }
    }

    @SuppressLint("CheckResult")
    public void start() {
        if (player != null) {
            // Unless pause has set resumable, start does nothing, even for a prepared player that
            // never started.
            if (resumable) {
                player.start();
                resumable = false;
                // The ticks restart with the progressListener field; when none is set, the first
                // tick finds no listener and disposes them.
                progressDisposable = Observable.interval(0, 100, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                if (isPlaying() && null != progressListener) {
                                    // The position in milliseconds plus 500 is divided by 1000 as
                                    // a float: 1200 ms becomes 1.7, and 0 ms becomes 0.5.
                                    progressListener.onProgress((player.getCurrentPosition() + 500) / 1000f);
                                } else {
                                    if (null != progressDisposable) {
                                        progressDisposable.dispose();
                                    }
                                }
                            }
                        });
            }
        }
    }

    public void stop() {
        if(player != null) {
            player.stop();
            player.release();
            // The player is released and the reference dropped, so isPlaying returns false and
            // start does nothing until play runs again.
            player = null;
        }

        if (null != progressDisposable && !progressDisposable.isDisposed()) {
            progressDisposable.dispose();
        }
    }

    public boolean isPaused() {
        // Set only by the caller through setPaused; nothing in this class reads it.
        return paused;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }
    public boolean isPlaying() {
        if (player != null) {
            return player.isPlaying();
        }

        // Returns false when no native player exists, which also ends the progress ticks.
        return false;
    }

    private ProgressListener progressListener;

    private boolean paused;

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setSpeed(float speed) {
        if (player != null) {
            // Ignored when no native player exists, for example before the first play or after
            // stop or release.
            player.setSpeed(speed);
        }
    }

    public void setProgressListener(ProgressListener listener) {
        progressListener = listener;
        // A replay of this track must not leave the earlier ticks running beside the new ones.
        if (null != progressDisposable && !progressDisposable.isDisposed()) {
            progressDisposable.dispose();
        }
        // The ticks start at once and then repeat every 100 ms, delivered on the main thread,
        // where the listener runs.
        progressDisposable = Observable.interval(0, 100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        if (isPlaying() && null != listener) {
                            // Updates end on the first tick where the player is not playing or
                            // no listener is set.
                            listener.onProgress((player.getCurrentPosition() + 500) / 1000f);
                        } else {
                            if (null != progressDisposable) {
                                progressDisposable.dispose();
                            }
                        }
                    }
                });
    }

    /**
     * Receives the playback position in seconds, computed from the player position as shown in
     * start.
     */
    public interface ProgressListener {
        void onProgress(float progress);
    }
}
