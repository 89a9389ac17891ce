/*
 * Holds one recognition result with its reference text and id, serialized by Gson under result,
 * refTextID and refText. All three may be null, including the id, because the constructor takes a
 * boxed Integer. A default Gson instance leaves null fields out of the output entirely.
 */
package com.dratavia.KidReading.bookbook.jsapi.model.asr;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HivoicePhone {

    @SerializedName("result")
    @Expose
    private String result;
    @SerializedName("refTextID")
    @Expose
    private Integer refTextID;
    @SerializedName("refText")
    @Expose
    private String refText;

    public HivoicePhone(String result, Integer refTextID, String refText) {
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
