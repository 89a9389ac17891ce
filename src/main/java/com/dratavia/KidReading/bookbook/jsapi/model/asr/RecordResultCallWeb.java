/*
 * Wraps a RecordResult with an action name and a callback id, and serializes the whole envelope
 * with Gson, which takes its keys from the SerializedName annotations.
 */
package com.dratavia.KidReading.bookbook.jsapi.model.asr;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 将结果回调给web的数据结构
 */
public class RecordResultCallWeb {

    @SerializedName("action")
    @Expose
    private String action;
    @SerializedName("data")
    @Expose
    private RecordResult data;
    @SerializedName("callbackId")
    @Expose
    private Integer callbackId;

    public RecordResultCallWeb(String action, Integer callbackId, RecordResult data) {
        this.action = action;
        this.callbackId = callbackId;
        this.data = data;
    }

    public String getAction() {
        return action;
    }

    public Integer getCallbackId() {
        return callbackId;
    }

    public RecordResult getData() {
        return data;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setCallbackId(Integer callbackId) {
        this.callbackId = callbackId;
    }

    public void setData(RecordResult data) {
        this.data = data;
    }


    @Override
    public String toString() {
        // Gson reflects over data's fields instead of calling RecordResult.toString, so a null
        // hivoice list is dropped here, while toString writes it as an empty array. A default Gson
        // also ignores @Expose, so isFinished and path are still written.
        return new Gson().toJson(this, RecordResultCallWeb.class);
    }
}
