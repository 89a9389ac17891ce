/*
 * Holds one recognition result together with the reference text and its id, with Gson keys result,
 * refTextID and refText. Every field, the id included, accepts null through the constructor or the
 * setters. When written by a default Gson instance, null fields produce no key at all.
 */
package com.dratavia.KidReading.bookbook.jsapi.model.asr;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Xunfei {

    @SerializedName("result")
    @Expose
    private String result;
    @SerializedName("refTextID")
    @Expose
    private Integer refTextID;
    @SerializedName("refText")
    @Expose
    private String refText;

    public Xunfei(String result, Integer refTextID, String refText) {
        this.result = result;
        this.refTextID = refTextID;
        this.refText = refText;
    }

    public String getRefText() {
        return refText;
    }

    public Integer getRefTextID() {
        return refTextID;
    }

    public String getResult() {
        return result;
    }

    public void setRefText(String refText) {
        this.refText = refText;
    }

    public void setRefTextID(Integer refTextID) {
        this.refTextID = refTextID;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
