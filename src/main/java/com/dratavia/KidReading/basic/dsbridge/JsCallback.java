package com.dratavia.kidreading.basic.dsbridge;

/**
 * Called when a script the app sent to the page failed because the page has no JSBridge.
 */
public interface JsCallback {

    void onError(Object error);
}
