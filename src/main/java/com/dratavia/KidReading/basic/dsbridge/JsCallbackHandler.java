package com.dratavia.kidreading.basic.dsbridge;

import com.dratavia.kidreading.basic.dsbridge.model.CallInfo;

/**
 * Reply channel handed to a bridge method that takes a callback. DWebView supplies the
 * implementation; bridge methods answer through {@link #complete} and report progress through
 * {@link #callHandler}.
 */
public abstract class JsCallbackHandler {

    public abstract void onProgress(Object data);

    public abstract void onComplete(Object data);

    /**
     * Final answer to the page, usually a CallbackInfo JSON string.
     */
    public void complete(Object data) {
        onComplete(data);
    }

    /**
     * Intermediate message to the page; the page receives {@code info.toString()}.
     */
    public void callHandler(CallInfo<?> info) {
        onProgress(info);
    }
}
