package com.dratavia.KidReading.tonic;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;

import standin.BackendStandIn;

/** Asset lists as the engine reads them: {"assets":[{"src","match","md5","policy","size"}]}. */
final class TonicAssets {
    private final JSONArray assets = new JSONArray();

    /** Serves bytes at path and lists them with their md5 (or the md5 given). */
    TonicAssets add(BackendStandIn backend, String path, byte[] bytes, String type, String md5) throws Exception {
        String url = backend.putFile(path, bytes, type);
        assets.put(new JSONObject().put("src", url).put("match", url)
                .put("md5", md5 != null ? md5 : md5(bytes)).put("policy", 0).put("size", bytes.length));
        return this;
    }

    byte[] json() throws Exception {
        return new JSONObject().put("assets", assets).toString().getBytes("UTF-8");
    }

    static String md5(byte[] bytes) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }
}
