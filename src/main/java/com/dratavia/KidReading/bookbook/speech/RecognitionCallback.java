/*
 * Callback through which the WeChat and speech-service clients deliver a reply string and the
 * elapsed milliseconds.
 */
package com.dratavia.KidReading.bookbook.speech;

public interface RecognitionCallback {
    void onResult(String result, int duration);
}
