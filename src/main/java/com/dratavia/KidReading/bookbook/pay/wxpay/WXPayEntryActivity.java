/*
 * Activity that WeChat starts with a pay result. It passes the intent to the shared WxPayApi,
 * which calls back into onResp. onResp forwards only pay responses to WxPayApi and closes the
 * screen for every response.
 */
package com.dratavia.KidReading.bookbook.pay.wxpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * Receives WeChat pay results (reached through the manifest alias .wxapi.WXPayEntryActivity) and
 * hands them to WxPayApi.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WxPayApi api = WxPayApi.getInstance(this);
        // Closes at once when register has not run or the intent cannot be handled; otherwise the
        // activity stays open until onResp finishes it.
        if (api == null || !api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that getIntent returns it, not the intent the activity was
        // created with.
        setIntent(intent);
        WxPayApi api = WxPayApi.getInstance(this);
        if (api != null) {
            api.handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        WxPayApi api = WxPayApi.getInstance(this);
        if (api != null && baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            api.onResp(baseResp);
        }
        // Runs for every response type, and also when no WxPayApi is registered.
        finish();
    }
}
