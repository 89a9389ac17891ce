package com.dratavia.KidReading.bookbook.speech.evaluation;

/**
 * The second constructor takes userId and audioVersion between region and refText, so argument
 * order differs between overloads.
 */
public class SpeechConfig
{

    /**
     * Builds a config with the default user id and audio version.
     */
    public SpeechConfig(String subscription, String region, String refText, String language, String audioStreamFormat) {
        this(subscription, region, "user id", "1.6", refText,language, audioStreamFormat);
    }

    public SpeechConfig(String subscription, String region, String userId, String audioVersion, String refText, String language, String audioStreamFormat) {
    }
}
