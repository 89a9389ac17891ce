package com.dratavia.KidReading.bookbook.pay.wxpay;

import android.content.Context;
import android.content.Intent;

import com.dratavia.kidreading.basic.log.Logger2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Process-wide WeChat pay entry. register must run before getInstance; one callback is kept and
 * replaced by each pay. WeChat answers through WXPayEntryActivity, which hands the result to onResp.
 */
public class WxPayApi {

    public interface Callback {
        void onError(BaseResp baseResp);

        void onSuccess(BaseResp baseResp);

        void onCancel(BaseResp baseResp);
    }

    private static WxPayApi instance;

    private final IWXAPI wxApi;
    private Callback callback;

    private WxPayApi(IWXAPI wxApi) {
        this.wxApi = wxApi;
    }

    /**
     * Creates the IWXAPI and registers the app id once; later calls do nothing.
     */
    public static synchronized void register(Context appContext, String appId) {
        if (instance == null) {
            IWXAPI api = WXAPIFactory.createWXAPI(appContext, appId);
            api.registerApp(appId);
            instance = new WxPayApi(api);
        }
    }

    /**
     * Null until register has run in this process.
     */
    public static synchronized WxPayApi getInstance(Context context) {
        return instance;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Without WeChat, or when the request cannot be sent, the callback gets onError at once.
     */
    public void pay(PayReq request) {
        if (!wxApi.isWXAppInstalled()) {
            fail(BaseResp.ErrCode.ERR_COMM, "WeChat is not installed");
        } else if (!wxApi.sendReq(request)) {
            fail(BaseResp.ErrCode.ERR_SENT_FAILED, "sendReq failed");
        }
    }

    private void fail(int errCode, String errStr) {
        Logger2.tag("WxPayApi").info("pay->%s", errStr);
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.errStr = errStr;
        onResp(resp);
    }

    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        return wxApi.handleIntent(intent, handler);
    }

    /**
     * errCode 0 is success, -2 (user cancel) is cancel, anything else an error.
     */
    public void onResp(BaseResp resp) {
        if (callback == null) {
            return;
        }
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            callback.onSuccess(resp);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            callback.onCancel(resp);
        } else {
            callback.onError(resp);
        }
    }
}
