package com.dratavia.KidReading.bookbook.speech.evaluation;

/**
 * First message to the evaluation server, serialized by Gson (keys = field names). The second
 * constructor takes userId and audioVersion between appKey and audioFormat, so argument order
 * differs between overloads.
 */
public class SpeechConfig
{
    private String mode;
    private String appKey;
    private String userId;
    private String audioVersion;
    private String audioFormat;
    private String refText;
    private String sessionId;

    /**
     * Builds a config with the default user id and audio version.
     */
    public SpeechConfig(String mode, String appKey, String audioFormat, String refText, String sessionId) {
        this(mode, appKey, "user id", "1.6", audioFormat, refText, sessionId);
    }

    public SpeechConfig(String mode, String appKey, String userId, String audioVersion, String audioFormat, String refText, String sessionId) {
        this.mode = mode;
        this.appKey = appKey;
        this.userId = userId;
        this.audioVersion = audioVersion;
        this.audioFormat = audioFormat;
        this.refText = refText;
        this.sessionId = sessionId;
    }
}
