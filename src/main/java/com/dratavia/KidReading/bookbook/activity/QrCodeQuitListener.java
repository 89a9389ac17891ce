/*
 * When the user quits the WeChat QR code screen, replies code 1 to the pending login request and
 * stops the login through WxShareHelper.
 */
package com.dratavia.KidReading.bookbook.activity;

import com.dratavia.KidReading.bookbook.share.WxShareHelper;
import com.dratavia.KidReading.bookbook.view.WxQRCodeLayout;

class QrCodeQuitListener implements WxQRCodeLayout.OnQuitListener {
    final WechatLoginCallback callback;

    QrCodeQuitListener(WechatLoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onQuit() {
        callback.activity.sendCallback(callback.event.getCallbackId(), 1, "", null);
        WxShareHelper.getInstance(callback.activity).stopLogin();
    }
}
