/*
 * Runs an Alipay payment off the calling thread and passes the outcome to a PayCallback. pay
 * starts a new thread that blocks on PayTask.payV2 and then posts the result map to a Handler,
 * whose handleMessage parses it and picks a callback by result status. The callback must be set
 * before the result arrives, or the result is dropped.
 */
package com.dratavia.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.dratavia.kidreading.basic.log.Logger2;

import java.util.Map;

/**
 * 支付客户端
 */

public class AlipayClient {

    /**
     * The no-argument Handler constructor binds it to the Looper of the thread that constructs the
     * AlipayClient, so callbacks run on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.parse();
                    String resultInfo = payResult.getResultStatus();

                    if (isDebug) {
                        log("支付结果:" + payResult);
                    }

                    if (callback != null) {
                        // Status "9000" goes to onSuccess, "8000" to onPending and "6001" to
                        // onCancel. Any other value, including null, goes to onFailure.
                        if (TextUtils.equals(resultInfo, "9000")) {
                            callback.onSuccess(payResult);
                        } else if (TextUtils.equals(resultInfo, "8000")) {
                            callback.onPending(payResult);
                        } else if (TextUtils.equals(resultInfo, "6001")) {
                            callback.onCancel(payResult);
                        } else {
                            callback.onFailure(payResult);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 支付回调
     */
    public interface PayCallback {
        void onSuccess(PayResult result);

        void onPending(PayResult result);

        void onCancel(PayResult result);

        void onFailure(PayResult result);
    }

    private PayCallback callback;

    private Activity activity;

    public AlipayClient(Activity activity) {
        this.activity = activity;
    }

    public void pay(final String orderInfo) {
        Runnable payRunnable = () -> {
            // 构造PayTask 对象
            PayTask alipay = new PayTask(activity);
            // 调用支付接口，获取支付结果
            Map<String, String> result = alipay.payV2(orderInfo, true);

            Message msg = new Message();
            msg.what = 1;
            msg.obj = result;
            // Moves the result from the blocking worker thread back to the handler's thread. what
            // = 1 matches the only case handleMessage acts on.
            handler.sendMessage(msg);
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }

    public void setCallback(PayCallback callback) {
        this.callback = callback;
    }


    public static boolean isDebug;


    public static void log(String msg) {
        Logger2.tag("AliPay").d(msg);
    }
}
