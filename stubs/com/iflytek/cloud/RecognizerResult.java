// Stand-in for the iFlytek MSC SDK (com.iflytek.cloud, not served by a registry): one (partial) recognition result.
package com.iflytek.cloud;

public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
