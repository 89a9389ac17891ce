/*
 * Carries the helper, order, callback id and trace params from PayHelper.startVivoPay into the
 * vivo SDK's pay callback; all four are set once in the constructor and never change.
 */
package com.dratavia.KidReading.bookbook.payment;

import com.dratavia.kidreading.basic.bean.OrderModel;
import com.dratavia.kidreading.pingback.bean.PayParams;
import com.vivo.unionsdk.open.VivoPayCallback;

/**
 * Vivo 支付回调
 */
public final class VivoPayCallbackImpl implements VivoPayCallback {
        private final OrderModel order;
        private final PayHelper payHelper;
        private final PayParams params;
        private final int callbackId;

        public VivoPayCallbackImpl(PayHelper payHelper, OrderModel order, int callbackId, PayParams params) {
                this.payHelper = payHelper;
                this.order = order;
                this.callbackId = callbackId;
                this.params = params;
        }
}
