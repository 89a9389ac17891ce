/*
 * Keeps one process-wide holder of the application context that requests and abandons audio focus
 * for playback. createInstance must run once before getInstance, which otherwise returns null.
 * requestFocus asks the system only while no listener is held, so repeated calls do nothing until
 * abandonFocus clears the listener. The listener itself only logs focus changes, so losing focus
 * does not pause anything here.
 */
package com.dratavia.KidReading.bookbook.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

import com.dratavia.kidreading.basic.log.Logger2;

/**
 * 应用内统一的音频焦点管理工具类
 */
public class AudioFocusManager {
    /**
     * volatile so the unsynchronized first check in createInstance never sees a partly built
     * instance.
     */
    private static volatile AudioFocusManager instance;

    private Context appContext;
    private AudioFocusRequest focusRequest;
    private AudioManager.OnAudioFocusChangeListener focusChangeListener;

    private AudioFocusManager(Context context) {
        // Only the application context is kept, so the singleton does not hold an Activity alive;
        // the context passed to any later createInstance call is ignored.
        appContext = context.getApplicationContext();
    }

    public static AudioFocusManager createInstance(Context context) {
        if (instance == null) {
            synchronized (AudioFocusManager.class) {
                if (instance == null) {
                    instance = new AudioFocusManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns null and only logs if createInstance has not run, so callers fail on their next use
     * of the result.
     */
    public static AudioFocusManager getInstance() {
        if (instance == null) {
            Logger2.tag("AudioFocusManager").error("AudioFocusManager::createInstance() needs to be called before AudioFocusManager::getInstance()");
        }
        return instance;
    }

    /**
     * 明确获得音频焦点
     */
    public void requestFocus() {
        // The listener doubles as the "focus held" marker: it is set even when no AudioManager is
        // found, so that case also blocks further requests until abandonFocus runs.
        if (focusChangeListener == null) {
            focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    Logger2.tag("AudioFocusManager").debug("onAudioFocusChange: focusChange = " + focusChange);
                }
            };
            AudioManager am = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
            if (am != null) {
                // Before API 26 the stream-based call asks for transient gain on the music stream;
                // from API 26 an AudioFocusRequest asking for full gain, with delayed gain
                // accepted, is used instead.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                    am.requestAudioFocus(
                            focusChangeListener,
                            AudioManager.STREAM_MUSIC,
                            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                } else {
                    // The request is built on the first call only and reused by every later
                    // request and by abandonFocus, keeping the listener it was built with.
                    if (focusRequest == null) {
                        focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                                .setAudioAttributes(new AudioAttributes.Builder()
                                        .setUsage(AudioAttributes.USAGE_MEDIA)
                                        .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                                        .build())
                                .setAcceptsDelayedFocusGain(true)
                                .setOnAudioFocusChangeListener(focusChangeListener)
                                .build();
                    }
                    am.requestAudioFocus(focusRequest);
                }
            }
        }
    }

    /**
     * 放弃音频焦点
     */
    public void abandonFocus() {
        if (focusChangeListener != null) {
            AudioManager am = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
            if (am != null) {
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                    am.abandonAudioFocus(focusChangeListener);
                } else {
                    if (focusRequest != null) {
                        am.abandonAudioFocusRequest(focusRequest);
                    }
                }
            }
            // Cleared even when no AudioManager was found, so the next requestFocus builds a new
            // listener and asks the system again.
            focusChangeListener = null;
        }
    }
}
