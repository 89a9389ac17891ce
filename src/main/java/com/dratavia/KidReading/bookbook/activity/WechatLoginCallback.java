/*
 * Relays WeChat login results for one WechatLoginEvent through the activity's QR code layout. A QR
 * image shows the layout and attaches a quit listener. A code or an error hides the layout and
 * replies.
 */
package com.dratavia.KidReading.bookbook.activity;

import android.view.View;

import com.google.common.collect.ImmutableMap;
import com.dratavia.KidReading.bookbook.event.WechatLoginEvent;
import com.dratavia.KidReading.bookbook.share.WxShareHelper;

class WechatLoginCallback implements WxShareHelper.LoginCallback {

    final AbsWebViewActivity activity;
    final WechatLoginEvent event;

    WechatLoginCallback(AbsWebViewActivity activity, WechatLoginEvent event) {
        this.activity = activity;
        this.event = event;
    }

    @Override
    public void onCode(String code) {
        // All three results return without any reply when the activity has no QR layout.
        if (activity.wxQRCodeLayout == null) {
            return;
        }
        activity.wxQRCodeLayout.setVisibility(View.GONE);
        // A code replies 0 with {code}, while onError passes WeChat's error code through
        // unchanged.
        activity.sendCallback(event.getCallbackId(), 0, "", ImmutableMap.of("code", code));
    }

    @Override
    public void onQrcode(byte[] data) {
        if (activity.wxQRCodeLayout == null) {
            return;
        }
        activity.wxQRCodeLayout.setVisibility(View.VISIBLE);
        activity.wxQRCodeLayout.setiQuit(new QrCodeQuitListener(this));
        activity.wxQRCodeLayout.setQrCodeIV(data);
    }

    @Override
    public void onError(int code) {
        if (activity.wxQRCodeLayout == null) {
            return;
        }
        activity.wxQRCodeLayout.setVisibility(View.GONE);
        activity.sendCallback(event.getCallbackId(), code, "", null);
    }
}
