/*
 * Converts pingback trace beans into org.json JSONObjects, with one static toJson overload per
 * bean type and fixed snake_case keys that make up the uploaded payload. Each overload returns
 * null for null input. Otherwise it builds a fresh object with no shared state, so calls need no
 * ordering. The composite beans ManifestTrace, AsrTrace and PayTrace call other overloads for
 * their nested beans, chosen at compile time by each getter's return type. @Keep stops shrinking
 * tools from stripping or renaming the class, and any JSONException from put reaches the caller.
 */
package com.dratavia.kidreading.pingback.bean;

import androidx.annotation.Keep;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 序列化帮助类
 */
@Keep
public final class JSONAbleUtil {

    /**
     * Copies the five payment fields under fixed keys. Renaming a key changes the payload the
     * receiver reads, while renaming a getter does not.
     */
    public static JSONObject toJson(PayParams o) throws JSONException {
        // Null input yields null rather than an empty object, so nested callers can pass the
        // result straight to put, where a null value removes the key and the field is left out.
        if (o == null) { return null; }
        JSONObject jSonObject = new JSONObject();
        jSonObject.put("order_no", o.getOrder_no());
        jSonObject.put("result", o.getResult());
        jSonObject.put("product_id", o.getProduct_id());
        jSonObject.put("type", o.getType());
        jSonObject.put("hw_order_no", o.getHw_order_no());
        // A new object is returned on each call and belongs to the caller, which can add fields or
        // nest it without affecting later calls.
        return jSonObject;
    }

    public static JSONObject toJson(InterruptTrace o) throws JSONException {
        if (o == null) { return null; }
        JSONObject jSonObject = new JSONObject();
        jSonObject.put("url", o.getUrl());
        jSonObject.put("time", o.getTime());
        jSonObject.put("hit", o.getHit());
        jSonObject.put("hit_reason", o.getHit_reason());
        jSonObject.put("error", o.getError());
        return jSonObject;
    }

    public static JSONObject toJson(CheckMD5Track o) throws JSONException {
        if (o == null) { return null; }
        JSONObject jSonObject = new JSONObject();
        jSonObject.put("url", o.getUrl());
        jSonObject.put("download_file_md5", o.getDownload_file_md5());
        jSonObject.put("manifest_asset_md5", o.getManifest_asset_md5());
        return jSonObject;
    }

    public static JSONObject toJson(UserDeviceTrace o) throws JSONException {
        if (o == null) { return null; }
        JSONObject jSonObject = new JSONObject();
        jSonObject.put("push_device_id", o.getPush_device_id());
        jSonObject.put("push_plat", o.getPush_plat());
        jSonObject.put("push_toggle", o.getPush_toggle());
        return jSonObject;
    }

    public static JSONObject toJson(ManifestDownloadTrack o) throws JSONException {
        if (o == null) { return null; }
        JSONObject jSonObject = new JSONObject();
        jSonObject.put("total", o.getTotal());
        jSonObject.put("size", o.getSize());
        jSonObject.put("time", o.getTime());
        // If avg_speed is a NaN or infinite double, JSONObject.put throws JSONException and the
        // whole conversion is abandoned.
        jSonObject.put("avg_speed", o.getAvg_speed());
        jSonObject.put("retry", o.getRetry());
        jSonObject.put("fails", o.getFails());
        return jSonObject;
    }

    public static JSONObject toJson(AudioErrorTrace o) throws JSONException {
        if (o == null) { return null; }
        JSONObject jSonObject = new JSONObject();
        jSonObject.put("url", o.getUrl());
        jSonObject.put("audio_path", o.getAudio_path());
        jSonObject.put("what", o.getWhat());
        jSonObject.put("extra", o.getExtra());
        return jSonObject;
    }

    public static JSONObject toJson(ManifestTrace o) throws JSONException {
        if (o == null) { return null; }
        JSONObject jSonObject = new JSONObject();
        jSonObject.put("url", o.getUrl());
        jSonObject.put("total", o.getTotal());
        jSonObject.put("hits", o.getHits());
        // The nested downloads bean is converted by the overload that matches its getter's type.
        // When it is null, toJson returns null and put drops the downloads key instead of writing
        // JSON null.
        jSonObject.put("downloads", toJson(o.getDownloads()));
        jSonObject.put("fail_urls", o.getFail_urls());
        return jSonObject;
    }

    public static JSONObject toJson(CompressTrace o) throws JSONException {
        if (o == null) { return null; }
        JSONObject jSonObject = new JSONObject();
        jSonObject.put("url", o.getUrl());
        jSonObject.put("crop_dimen", o.getCrop_dimen());
        jSonObject.put("crop_size", o.getCrop_size());
        jSonObject.put("time", o.getTime());
        return jSonObject;
    }

    public static JSONObject toJson(CanIUseTrace o) throws JSONException {
        if (o == null) { return null; }
        JSONObject jSonObject = new JSONObject();
        jSonObject.put("ability", o.getAbility());
        jSonObject.put("code", o.getCode());
        return jSonObject;
    }

    public static JSONObject toJson(PushTrace o) throws JSONException {
        if (o == null) { return null; }
        JSONObject jSonObject = new JSONObject();
        jSonObject.put("push_title", o.getPush_title());
        return jSonObject;
    }

    public static JSONObject toJson(AppClickTrace o) throws JSONException {
        if (o == null) { return null; }
        JSONObject jSonObject = new JSONObject();
        jSonObject.put("view", o.getView());
        jSonObject.put("action", o.getAction());
        return jSonObject;
    }

    public static JSONObject toJson(LaunchTrace o) throws JSONException {
        if (o == null) { return null; }
        JSONObject jSonObject = new JSONObject();
        jSonObject.put("load_time", o.getLoad_time());
        jSonObject.put("init_time", o.getInit_time());
        return jSonObject;
    }

    public static JSONObject toJson(WebViewErrorTrace o) throws JSONException {
        if (o == null) { return null; }
        JSONObject jSonObject = new JSONObject();
        jSonObject.put("url", o.getUrl());
        jSonObject.put("error", o.getError());
        return jSonObject;
    }

    public static JSONObject toJson(SlowDownloadTrace o) throws JSONException {
        if (o == null) { return null; }
        JSONObject jSonObject = new JSONObject();
        jSonObject.put("url", o.getUrl());
        jSonObject.put("size", o.getSize());
        jSonObject.put("speed", o.getSpeed());
        jSonObject.put("time", o.getTime());
        jSonObject.put("retry", o.getRetry());
        jSonObject.put("type", o.getType());
        return jSonObject;
    }

    public static JSONObject toJson(AsrTrace o) throws JSONException {
        if (o == null) { return null; }
        JSONObject jSonObject = new JSONObject();
        // Each recognizer entry is converted by its own overload. For example, a null hivoice
        // value gives null and leaves that key out, so the output holds only the entries that were
        // set, plus total_duration.
        jSonObject.put("xunfei", toJson(o.getXunfei()));
        jSonObject.put("hivoice", toJson(o.getHivoice()));
        jSonObject.put("putaoasr", toJson(o.getPutaoasr()));
        jSonObject.put("weixin", toJson(o.getWeixin()));
        jSonObject.put("server", toJson(o.getServer()));
        jSonObject.put("total_duration", o.getTotal_duration());
        return jSonObject;
    }

    public static JSONObject toJson(PayTrace o) throws JSONException {
        if (o == null) { return null; }
        JSONObject jSonObject = new JSONObject();
        jSonObject.put("step", o.getStep());
        // Nests the converted params object under params, and a PayTrace with no params gets no
        // params key.
        jSonObject.put("params", toJson(o.getParams()));
        return jSonObject;
    }

    public static JSONObject toJson(Duration o) throws JSONException {
        if (o == null) { return null; }
        JSONObject jSonObject = new JSONObject();
        jSonObject.put("duration", o.getDuration());
        return jSonObject;
    }

    public static JSONObject toJson(ActivityTrace o) throws JSONException {
        if (o == null) { return null; }
        JSONObject jSonObject = new JSONObject();
        jSonObject.put("first", o.getFirst());
        jSonObject.put("last", o.getLast());
        // Each key is written once. A second put with the same key would overwrite the first, so
        // key strings must stay distinct within an overload.
        jSonObject.put("visits", o.getVisits());
        return jSonObject;
    }

    public static JSONObject toJson(NetMonitorTrace o) throws JSONException {
        if (o == null) { return null; }
        JSONObject jSonObject = new JSONObject();
        jSonObject.put("ping_info", o.getPing_info());
        jSonObject.put("down_avg_speed", o.getDown_avg_speed());
        return jSonObject;
    }

    public static JSONObject toJson(EnterTrace o) throws JSONException {
        if (o == null) { return null; }
        JSONObject jSonObject = new JSONObject();
        // As in every overload, a key whose getter returns null is absent from the result, because
        // put removes a mapping given a null value.
        jSonObject.put("type", o.getType());
        jSonObject.put("url", o.getUrl());
        return jSonObject;
    }

}
