/*
 * Runs in-app payment for a page hosted in a DWebView: a purchase request picks a numeric channel,
 * a signed order is created on the server, the matching payment SDK is launched, and the outcome
 * goes back to the page through sendCallback with the request's callback id. bind must run before
 * placeOrder, because the order call, the SDK launches and every callback use the stored activity,
 * web view and disposable set. currentOrder and callbackId hold the one order in flight.
 * onPaySuccess and onPayError act on the page only while currentOrder is set, and normally clear
 * it, so a second SDK callback for the same order does not notify the page again. An SDK success
 * is not reported as is: it starts a server status query whose answer decides the code the page
 * gets, and each stage also sends a PayTrace event.
 */
package com.dratavia.KidReading.bookbook.payment;

import android.app.Activity;

import com.bookbook.xiaomiunion.XiaomiPayCallback;
import com.bookbook.xiaomiunion.XiaomiUnionManager;
import com.google.common.collect.ImmutableMap;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.pay.PaySignUtil;
import com.dratavia.KidReading.bookbook.jsapi.model.PlaceOrder;
import com.dratavia.KidReading.bookbook.pay.wxpay.WxPayApi;
import com.dratavia.kidreading.basic.net.ApiClient;
import com.dratavia.kidreading.basic.net.rx.RetryWithDelay;
import com.dratavia.kidreading.basic.bean.HuawerResp;
import com.dratavia.kidreading.basic.bean.Order;
import com.dratavia.kidreading.basic.bean.OrderModel;
import com.dratavia.kidreading.basic.bean.OrderStatus;
import com.dratavia.kidreading.basic.dsbridge.DWebView;
import com.dratavia.kidreading.basic.log.Logger2;
import com.dratavia.kidreading.basic.utils.SchedulerUtils;
import com.dratavia.kidreading.pingback.TraceAgent;
import com.dratavia.kidreading.pingback.bean.PayParams;
import com.dratavia.kidreading.pingback.bean.PayTrace;
import com.dratavia.pay.AlipayClient;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class PayHelper {
    /**
     * Order returned by the server for the payment in flight; non-null means no result has been
     * reported yet, and refreshPayResult re-queries it.
     */
    private OrderModel currentOrder;
    private DWebView webView;
    private Activity activity;
    /**
     * Bridge callback id of the page request that created currentOrder.
     */
    private int callbackId;
    private CompositeDisposable disposables;
    /**
     * Goods id of the latest placeOrder, copied into the status-query trace.
     */
    private int goodsId;
    private XiaomiUnionManager xiaomiUnionManager;
    /**
     * Channel name set by createOrder, copied into the status-query trace.
     */
    private String payChannel;

    /**
     * After this, bind must run again before another order is placed, since createOrder,
     * queryOrderStatus and notifyWebView use these references.
     */
    public void release() {
        webView = null;
        activity = null;
        disposables = null;
    }

    public void bind(Activity activity, DWebView webView, CompositeDisposable disposables) {
        this.activity = activity;
        this.webView = webView;
        this.disposables = disposables;
    }

    /**
     * Re-checks the pending order as a final result: a paid status still sends 0, but
     * isFinalResult suppresses any failure callback and keeps currentOrder set. With no pending
     * order nothing happens, because payParams is null and the query is skipped.
     */
    public void refreshPayResult() {
        onPaySuccess(currentOrder, callbackId, false, null, true);
    }

    /**
     * 下订单
     */
    public void placeOrder(PlaceOrder placeOrder, XiaomiUnionManager xiaomiUnionManager) {
        // Stored before the order call so queryOrderStatus can trace the goods.
        goodsId = placeOrder.getGoodsId();
        this.xiaomiUnionManager = xiaomiUnionManager;

        final String payment = placeOrder.getPayment();
        // Maps the page's payment string to a server channel: wechat 1, alipay 2, huawei 3, and
        // any other value, e.g. "vivo", falls back to 1. A null payment makes the string switch
        // throw NullPointerException.
        switch (payment) {
            case "wechat":
                createOrder(1, placeOrder.getGoodsId(), placeOrder.getCallBackId());
                break;
            case "alipay":
                createOrder(2, placeOrder.getGoodsId(), placeOrder.getCallBackId());
                break;
            case "huawei":
                createOrder(3, placeOrder.getGoodsId(), placeOrder.getCallBackId());
                break;
            default:
                createOrder(1, placeOrder.getGoodsId(), placeOrder.getCallBackId());
        }
    }

    /**
     * On a code 0 reply with data, records currentOrder and callbackId and starts the SDK for the
     * channel. Any other reply, or an error the retry does not clear, sends code 2 with the
     * message to the page.
     */
    private void createOrder(int channel, int goodsId, int callbackId) {
        String nonce = PayUtils.generateNonceStr();

        // Each entry mirrors an Order constructor argument below (goods id, channel, nonce, trade
        // type 1), and the signature covers only these plus the user id added in signParams.
        Map<String, String> paramsMap = new TreeMap<>();
        paramsMap.put("goods_id", String.valueOf(goodsId));
        paramsMap.put("channel", String.valueOf(channel));
        paramsMap.put("nonce_str", nonce);
        paramsMap.put("trade_type", String.valueOf(1));

        // Sent at the end of this method, right after subscribing, with the same payParams object
        // that the reply handlers fill in later.
        PayTrace pay = new PayTrace("create_order", null);
        PayParams payParams = new PayParams("", "", String.valueOf(goodsId), "", "");
        // Kept for queryOrderStatus; with both flags false this is wechat, alipay or huawei for
        // channels 1 to 3.
        payChannel = channelName(channel, false, false);
        payParams.setType(payChannel);

        // On error, RetryWithDelay(3) governs resubscription before the error handler runs.
        final Disposable disposable = ApiClient.getService().createOrder(new Order(goodsId, channel, nonce, 1, PayUtils.signParams(paramsMap)))
                .compose(SchedulerUtils.applySchedulers())
                .retryWhen(new RetryWithDelay(3))
                .subscribe(model -> {
                    if (model.getCode() == 0 && model.getData() != null) {
                        OrderModel orderModel = model.getData();
                        // Both fields are set before the SDK starts, because the SDK callbacks act
                        // only while currentOrder is non-null.
                        currentOrder = orderModel;
                        this.callbackId = callbackId;
                        payParams.setOrder_no(orderModel.getOrderNumber());
                        payParams.setResult("success");
                        PayTrace payReq = new PayTrace("ch_pay_request", null);
                        payReq.setParams(payParams);
                        TraceAgent.Factory.get().send(payReq);
                        // vivo、小米支付未启用
                        if (false) {
                            startVivoPay(orderModel, callbackId, channel, payParams);
                        } else if (false) {
                            startXiaomiPay(orderModel, callbackId, channel, payParams);
                        } else if (channel == 1) {
                            startWechatPay(orderModel, callbackId, payParams);
                        } else if (channel == 2) {
                            startAlipay(orderModel, callbackId, payParams);
                        } else if (channel == 3) {
                            startHuaweiPay(orderModel, callbackId, payParams);
                        }
                    } else {
                        payParams.setResult("error:" + model.getCode() + model.getMsg());
                        // Code 2 tells the page the order could not be created; currentOrder is
                        // left unchanged.
                        webView.sendCallback(callbackId, 2, model.getMsg(), null);
                    }
                }, e -> {
                    Logger2.tag("PayHelper").error("获取订单信息" + "goodsId:" + goodsId + "异常, 具体见 \n " + e.getMessage());
                    payParams.setResult("error:" + e.getMessage());
                    webView.sendCallback(callbackId, 2, e.getMessage(), null);
                });
        // Added to the bound set so the host can dispose of the request.
        disposables.add(disposable);
        pay.setParams(payParams);
        TraceAgent.Factory.get().send(pay);
    }

    /**
     * 微信支付
     */
    private void startWechatPay(final OrderModel order, int callbackId, final PayParams params) {
        // Every field but the app id comes from the server's order.
        final PayReq request = new PayReq();
        request.appId = "YOUR_WECHAT_APP_ID";
        request.partnerId = order.getPartnerId();
        request.prepayId = order.getPrepayId();
        request.nonceStr = order.getNonceStr();
        request.timeStamp = order.getTimestamp();
        request.packageValue = order.getPackageSt();
        request.sign = order.getSign();
        // Registration with the app id comes before getInstance and pay.
        WxPayApi.register(activity.getApplicationContext(), request.appId);
        final WxPayApi api = WxPayApi.getInstance(activity);
        api.setCallback(new WxPayApi.Callback() {

            @Override
            public void onError(BaseResp baseResp) {
                // The SDK's own errCode and errStr are passed to the page unchanged.
                onPayError(callbackId, baseResp.errCode, baseResp.errStr, params, baseResp.errCode);
            }

            @Override
            public void onSuccess(BaseResp baseResp) {
                // payListenerResult true: if the later status query finds the order unpaid, the
                // page gets 420 rather than 410.
                onPaySuccess(order, callbackId, true, params, false);
            }

            @Override
            public void onCancel(BaseResp baseResp) {
                // Cancel reaches the page as code 1 with an empty message, while the trace keeps
                // the SDK's errCode.
                onPayError(callbackId, 1, "", params, baseResp.errCode);
            }
        });
        api.pay(request);
    }

    private void startXiaomiPay(OrderModel model, int callbackId, int channel, PayParams payParams) {
        xiaomiUnionManager.pay(channel, model, new XiaomiPayCallback() {});
    }

    /**
     * vivo支付
     */
    private void startVivoPay(final OrderModel order, int callbackId, int channel, final PayParams payParams) {
        VivoPayInfo vivoPayInfo = PayUtils.buildVivoPayInfo(order);
        // Result handling passes to VivoPayCallbackImpl, which holds this helper, the order, the
        // callback id and the trace params.
        VivoUnionSDK.payNowV2(activity,
                vivoPayInfo, new VivoPayCallbackImpl(this, order, callbackId, payParams), channel);
    }

    /**
     * 华为支付
     */
    private void startHuaweiPay(final OrderModel model, int callbackId, final PayParams payParams) {

        final com.huawei.hms.support.api.entity.pay.PayReq huaweiPayReq = buildHuaweiPayReq(model);
        HMSAgent.Pay.pay(huaweiPayReq, (code, info) -> {
            Logger2.tag("PayHelper").debug("doHuaWeiPay rst code->%s", code);
            // Code 0 with info counts as paid; the signature check only chooses whether an unpaid
            // server status is reported as 420 (valid) or 410.
            if (code == 0 && info != null) {
                if (null != payParams)
                    payParams.setHw_order_no(info.getOrderID());
                boolean checkSign = PaySignUtil.checkSign(info, "YOUR_HUAWEI_PAY_PUBLIC_KEY");
                Logger2.tag("PayHelper").debug("doHuaWeiPay->checkSign:%b", checkSign);
                onPaySuccess(model, callbackId, checkSign, payParams, false);

            } else if (code == -1005 || code == 30002 || code == 30005) {
                // 认为支付完成
                onPaySuccess(model, callbackId, false, payParams, false);
            } else if (code == 30000) {
                // 30000 becomes code 1, the code the WeChat and Alipay paths use for cancellation;
                // any other code goes to the page unchanged.
                onPayError(callbackId, 1, "", payParams, code);
            } else {
                onPayError(callbackId, code, "", payParams, code);
            }
        });
    }

    /**
     * 创建华为支付PayRequest
     */
    private com.huawei.hms.support.api.entity.pay.PayReq buildHuaweiPayReq(OrderModel order) {
        // Copies its fields from the server's Huawei response, so getHuaweiResp must be non-null
        // for a Huawei order.
        com.huawei.hms.support.api.entity.pay.PayReq huaweiPayReq = new com.huawei.hms.support.api.entity.pay.PayReq();
        HuawerResp huaweiResp = order.getHuaweiResp();
        huaweiPayReq.productName = huaweiResp.getProductName();
        huaweiPayReq.productDesc = huaweiResp.getProductDesc();
        huaweiPayReq.merchantId = huaweiResp.getMerchantId();
        huaweiPayReq.applicationID = huaweiResp.getApplicationId();
        huaweiPayReq.amount = huaweiResp.getAmount();
        huaweiPayReq.requestId = huaweiResp.getRequestId();

        Logger2.tag("PayHelper").debug("getPayReq->%s", huaweiResp.getRequestId());

        huaweiPayReq.country = huaweiResp.getCountry();
        huaweiPayReq.currency = huaweiResp.getCurrency();
        // sdkChannel arrives as text; Integer.parseInt throws NumberFormatException on null or
        // non-numeric text.
        huaweiPayReq.sdkChannel = Integer.parseInt(huaweiResp.getSdkChannel());
        huaweiPayReq.url = huaweiResp.getUrl();
        huaweiPayReq.urlVer = "2";
        huaweiPayReq.merchantName = huaweiResp.getMerchantName();
        huaweiPayReq.serviceCatalog = huaweiResp.getServiceCataLog();
        huaweiPayReq.sign = huaweiResp.getSign();
        return huaweiPayReq;
    }

    /**
     * 支付宝支付
     */
    private void startAlipay(final OrderModel order, int callId, final PayParams payParams) {
        // A new client for each payment, bound to the current activity.
        final AlipayClient alipayClient = new AlipayClient(activity);
        alipayClient.setCallback(new AlipayClient.PayCallback() {
            @Override
            public void onSuccess(com.dratavia.pay.PayResult result) {
                onPaySuccess(order, callId, true, payParams, false);
            }

            @Override
            public void onPending(com.dratavia.pay.PayResult result) {
                // Pending is handled like success but with payListenerResult false, so an unpaid
                // server status gives 410 instead of 420.
                onPaySuccess(order, callId, false, payParams, false);
            }

            @Override
            public void onCancel(com.dratavia.pay.PayResult result) {
                onPayError(callId, 1, "", payParams, 1);
            }

            @Override
            public void onFailure(com.dratavia.pay.PayResult result) {
                // A failure reaches the page as code 3 with the SDK's message; a cancel above is
                // code 1 with no message.
                onPayError(callId, 3, result.getMessage(), payParams, 3);
            }
        });
        alipayClient.pay(order.getAlipayURl());
    }

    /**
     * Reports nothing by itself: while an order is pending, it starts a server query whose result
     * decides what the page receives. A non-final result clears currentOrder at once so later
     * callbacks for the same payment are ignored, while the final refresh keeps it for another
     * query. Whenever payParams is given, the trace records success whatever the query finds.
     */
    private void onPaySuccess(OrderModel orderModel, int callbackId, boolean payListenerResult, PayParams payParams, final boolean isFinalResult) {
        if (currentOrder != null) {
            // Must run before currentOrder is cleared, because queryOrderStatus reads currentOrder
            // synchronously for its trace.
            queryOrderStatus(orderModel.getOrderNumber(), callbackId, payListenerResult, isFinalResult);
            if (!isFinalResult) {
                currentOrder = null;
            }
        }
        if (payParams != null) {
            payParams.setResult("success");
            PayTrace payTrace = new PayTrace("ch_pay_result", payParams);
            TraceAgent.Factory.get().send(payTrace);
        }
    }

    /**
     * Notifies the page once per order and then clears currentOrder; code is what the page sees,
     * while payCode is the raw SDK code kept for the trace.
     */
    private void onPayError(int callbackId, int code, String msg, PayParams payParams, int payCode) {
        if (currentOrder != null) {
            notifyWebView(callbackId, code, msg, null);
            currentOrder = null;
        }
        if (payParams != null) {
            payParams.setResult("error: code:" + payCode + " msg:" + msg);
            PayTrace payTrace = new PayTrace("ch_pay_result", payParams);
            TraceAgent.Factory.get().send(payTrace);
        }
    }

    /**
     * Maps the server status to a page code: status 4 or 6 sends 0 with the orderId. Any other
     * status, or an error the retry does not clear, sends DEFAULT_FAIL with the orderId, unless
     * isFinalResult, in which case the page gets nothing. currentOrder must be non-null when this
     * is called.
     */
    private void queryOrderStatus(String orderNumber, int callbackId, final boolean payListenerResult, final boolean isFinalResult) {
        PayTrace payReq = new PayTrace("check_request", null);
        PayParams isfParams = new PayParams(currentOrder.getOrderNumber(), "", String.valueOf(goodsId), payChannel, "");
        // Example: an Alipay onSuccess (true) on an unpaid order gives 420; an onPending (false)
        // gives 410.
        final int DEFAULT_FAIL = payListenerResult ? 420 : 410;
        Disposable disposable = ApiClient.getService().getOrderStatus(orderNumber).compose(SchedulerUtils.applySchedulers())
                .retryWhen(new RetryWithDelay(5))
                .subscribe(model -> {
                    OrderStatus orderStatus = model.getData();
                    if (orderStatus.getStatus() == 4 || orderStatus.getStatus() == 6) {
                        Map<String, String> params = ImmutableMap.of("orderId", orderNumber);
                        notifyWebView(callbackId, 0, "", params);
                        isfParams.setResult("success");
                    } else {
                        if (!isFinalResult) {
                            Map<String, String> params = ImmutableMap.of("orderId", orderNumber);
                            notifyWebView(callbackId, DEFAULT_FAIL, "", params);
                            isfParams.setResult("errorCode:" + DEFAULT_FAIL);
                        }
                    }
                }, e -> {
                    if (!isFinalResult) {
                        Map<String, String> params = ImmutableMap.of("orderId", orderNumber);
                        notifyWebView(callbackId, DEFAULT_FAIL, "", params);
                        Logger2.tag("PayHelper").exception(e, "查询订单状态 orderNumber: " + orderNumber + "异常, 具体见 \n " + e.getMessage());
                        isfParams.setResult("errorCode:" + DEFAULT_FAIL + " " + e.getMessage());
                    }
                });
        disposables.add(disposable);
        payReq.setParams(isfParams);
        // As with create_order, this trace is sent right after subscribing, with the params object
        // the handlers fill in later.
        TraceAgent.Factory.get().send(payReq);
    }

    /**
     * 通知H5 执行定义的function，响应支付结果回调
     */
    private void notifyWebView(int callbackId, int code, String msg, Map<String, String> params) {
        // A null params map becomes an empty JSONObject, so the page always receives an object as
        // data.
        JSONObject jsonObject;
        if (null != params) {
            jsonObject = new JSONObject(params);
        } else {
            jsonObject = new JSONObject();
        }
        webView.sendCallback(callbackId, code, msg, jsonObject);
    }

    /**
     * The flags win over the channel. Example: channelName(3, false, false) returns "huawei",
     * while channelName(7, false, false) returns an empty string.
     */
    private String channelName(int channel, boolean isVivo, boolean isXiaomi) {
        if (isVivo) return "vivo";
        else if (isXiaomi) {
            return "xiaomi";
        } else {
            switch (channel) {
                case 1:
                    return "wechat";
                case 2:
                    return "alipay";
                case 3:
                    return "huawei";
            }
        }
        return "";
    }
}
