/*
 * Holds one reply to a bridge call as a mutable bean and serializes it in toString as a JSON
 * object with callbackId, code, msg and data. A null msg becomes "" and null data becomes an empty
 * object, so the page always gets the same shape.
 */
package com.dratavia.kidreading.basic.dsbridge.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's answer to a bridge call: {"callbackId":n,"code":c,"msg":m,"data":{..}}. The page always
 * receives an object as data and a string as msg.
 */
public class CallbackInfo {

    private int callbackId;
    private int code;
    private String msg;
    private JSONObject data;

    public CallbackInfo() {
    }

    public CallbackInfo(int callbackId, int code, String msg, JSONObject data) {
        this.callbackId = callbackId;
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public int getCallbackId() {
        return callbackId;
    }

    public void setCallbackId(int callbackId) {
        this.callbackId = callbackId;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("callbackId", callbackId);
            json.put("code", code);
            // Nulls are replaced here rather than in the setters, so the getters can still return
            // null while the serialized reply never carries a JSON null.
            json.put("msg", msg == null ? "" : msg);
            json.put("data", data == null ? new JSONObject() : data);
        } catch (JSONException e) {
            // JSONException is a checked exception, so it is rethrown unchecked to keep toString's
            // signature.
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
