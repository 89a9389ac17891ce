/*
 * Adapts the SDK's QR-code login listener to WxShareHelper.LoginCallback. The QR image bytes go to
 * onQrcode, and a finished login goes to onCode or onError; the scanned event is ignored. Every
 * call to the callback is guarded, so a null callback only drops the results.
 */
package com.dratavia.KidReading.bookbook.share;

import android.util.Log;

import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;

class WxAuthListener implements OAuthListener {

    final WxShareHelper.LoginCallback callback;

    WxAuthListener(WxShareHelper helper, WxShareHelper.LoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAuthFinish(OAuthErrCode oAuthErrCode, String authCode) {
        Log.e("WxShare", "onAuthFinish: " + oAuthErrCode);
        // Code 0 means success, and authCode then holds the auth code. Any other code is passed on as an
        // error.
        if (oAuthErrCode.getCode() == 0) {
            if (callback != null) {
                callback.onCode(authCode);
            }

        } else {
            if (callback != null) {
                callback.onError(oAuthErrCode.getCode());
            }

        }

    }

    @Override
    public void onAuthGotQrcode(String s, byte[] bytes) {
        if (callback != null) {
            callback.onQrcode(bytes);
        }
        Log.e("WxShare", "onAuthGotQrcode: " + s);
    }

    @Override
    public void onQrcodeScanned() {

    }
}
