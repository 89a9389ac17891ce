/*
 * Carries one recording's recognition outcome, made up of a finished flag, the grouped engine
 * results and a path, and renders them as JSON text in toString. Each engine list is first written
 * by Gson and then reparsed into an org.json array, so its entries use the Gson key names.
 * toString expects content to be non-null; a null content throws NullPointerException.
 */
package com.dratavia.KidReading.bookbook.jsapi.model.asr;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class RecordResult {

    private static final String TAG = "RecordResult";

    @Expose
    @SerializedName("content")
    private Content content;
    @SerializedName("isFinished")
    private int isFinished = 0;

    @SerializedName("path")
    private String path;

    public RecordResult(int isFinished, Content content, String path) {
        this.isFinished = isFinished;
        this.content = content;
        this.path = path;
    }

    public int getIsFinished() {
        return isFinished;
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("isFinished", isFinished);
            JSONObject contentObject = new JSONObject();
            contentObject.put("xunfeiASR", toJsonArray(content.getXunfei()));
            contentObject.put("drataviaASR", toJsonArray(content.getDratavia()));
            contentObject.put("wechatASE", toJsonArray(content.getWechat()));
            contentObject.put("hivoiceASE", toJsonArray(content.getHivoicePhone()));
            jsonObject.put("content", contentObject);
            jsonObject.put("path", path);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Each list entry as a JSON object with its Gson names; a null list stays null, so its key is
     * left out.
     */
    private static JSONArray toJsonArray(List<?> list) throws JSONException {
        return list == null ? null : new JSONArray(new Gson().toJson(list));
    }
}
