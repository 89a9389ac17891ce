/*
 * Holds one recognition result with its reference text and id, serialized by Gson under result,
 * refTextID and refText. The constructor takes a boxed Integer, so refTextID may be null like the
 * two strings. A default Gson instance omits any null field from its output.
 */
package com.dratavia.KidReading.bookbook.jsapi.model.asr;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Wechat {

    @SerializedName("result")
    @Expose
    private String result;
    @SerializedName("refTextID")
    @Expose
    private Integer refTextID;
    @SerializedName("refText")
    @Expose
    private String refText;

    public Wechat(String result, Integer refTextID, String refText) {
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
