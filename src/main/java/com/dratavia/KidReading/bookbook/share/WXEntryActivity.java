/*
 * Receives WeChat SDK callbacks. Each intent it gets, at launch or while already running, goes to
 * the shared WxShareHelper's handleIntent with this activity as handler. The helper's onResponse
 * then routes each response to the pending share or login callback, and the activity closes.
 */
package com.dratavia.KidReading.bookbook.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (WxShareHelper.getInstance(this) != null) {
            WxShareHelper.getInstance(this).handleIntent(getIntent(), this);
        } else {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls return this intent rather than the
        // launch one.
        setIntent(intent);
        if (WxShareHelper.getInstance(this) != null) {
            WxShareHelper.getInstance(this).handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (WxShareHelper.getInstance(this) != null) {
            WxShareHelper.getInstance(this).onResponse(baseResp);
            finish();
        }
    }
}
