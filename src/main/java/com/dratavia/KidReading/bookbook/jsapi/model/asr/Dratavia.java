/*
 * Holds one recognition result with its reference text and id, using Gson names equal to the field
 * names. The constructor takes a primitive int id, so an object built through it always has a
 * non-null refTextID. Only setRefTextID can make the id null, and Gson then omits that key.
 */
package com.dratavia.KidReading.bookbook.jsapi.model.asr;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Dratavia {
    @SerializedName("result")
    @Expose
    private String result;
    @SerializedName("refTextID")
    @Expose
    private Integer refTextID;
    @SerializedName("refText")
    @Expose
    private String refText;

    public Dratavia(String result, int refTextID, String refText) {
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
