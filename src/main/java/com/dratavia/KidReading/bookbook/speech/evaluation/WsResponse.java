/*
 * Gson model of one server reply. getResultJson re-serializes the parsed result to JSON, giving ""
 * when absent, and toString joins code and message with "@" for error reporting.
 */
package com.dratavia.KidReading.bookbook.speech.evaluation;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class WsResponse {
    @SerializedName("errcode") private String  errCode;
    @SerializedName("errmsg")  private String  errMsg;
    @SerializedName("result")  private SpeechEvalResult result;

    public String getErrCode() {
        return errCode;
    }

    public String getResultJson() {
        return result == null ? "" : new Gson().toJson(result, SpeechEvalResult.class);
    }

    @Override
    public String  toString() {
        return String.format("%s@%s", errCode, errMsg);
    }
}
