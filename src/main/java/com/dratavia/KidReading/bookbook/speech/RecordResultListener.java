/*
 * Receives the merged result from MultiEngineRecognizer, at most once per start.
 */
package com.dratavia.KidReading.bookbook.speech;

import com.dratavia.KidReading.bookbook.jsapi.model.asr.RecordResultCallWeb;

public interface RecordResultListener {
    void onRecordResult(RecordResultCallWeb resultCallWeb);
}
