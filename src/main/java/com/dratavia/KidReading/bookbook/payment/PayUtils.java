/*
 * Helpers for building payment requests: a random nonce, a request signature, and a vivo pay info
 * object built from the server order. signParams sorts the keys, joins non-empty values except
 * sign and uid as k=v&, appends the current user id, and hashes the text with HashUtils.hash.
 */
package com.dratavia.KidReading.bookbook.payment;

import android.text.TextUtils;

import com.dratavia.KidReading.bookbook.pay.wxpay.HashUtils;
import com.dratavia.kidreading.basic.bean.OrderModel;
import com.dratavia.kidreading.basic.bean.VivoResp;
import com.dratavia.kidreading.pingback.PingbackUserInfo;
import com.vivo.unionsdk.open.VivoPayInfo;

import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

public class PayUtils {
        public static String generateNonceStr() {
                Random random = new Random();
                // Hashes the decimal text of a random double, so the nonce has the length and
                // format of HashUtils.hash output.
                return HashUtils.hash(String.valueOf(random.nextDouble()).getBytes());
        }

        public static String signParams(Map<String, String> paramsMap) {
                Map<String, String> sortedParams = new TreeMap<>();
                for (String key : paramsMap.keySet()) {
                        // requireNonNull throws NullPointerException for any null value before
                        // anything is hashed.
                        sortedParams.put(key, Objects.requireNonNull(paramsMap.get(key)));
                }
                StringBuilder sb = new StringBuilder();
                Set<String> entrys = sortedParams.keySet();
                String k;
                String v;
                for (String aKeySet : entrys) {
                        k = aKeySet;
                        v = sortedParams.get(k);
                        // Example: goods_id=5, channel=1, nonce_str=n, trade_type=1 gives
                        // channel=1&goods_id=5&nonce_str=n&trade_type=1&user_id=<id> before
                        // hashing; entries with empty values are skipped.
                        if (!TextUtils.isEmpty(v) && !"sign".equals(k) && !"uid".equals(k)) {
                                sb.append(k).append("=").append(v).append("&");
                        }
                }
                // user_id comes last on every call, even though it is not in the map.
                sb.append("user_id=").append(PingbackUserInfo.INSTANCE.getUserId());
                return HashUtils.hash(sb.toString().getBytes());
        }

        public static VivoPayInfo buildVivoPayInfo(OrderModel order) {
                // Every field comes from the order's vivo response, so getVivoResp must be
                // non-null; the external uid is set to an empty string.
                VivoResp payReq = order.getVivoResp();
                return new VivoPayInfo.Builder()
                        .setAppId(payReq.getAppId())                  //应用的appid
                        .setCpOrderNo(payReq.getCpOrderNumber())              //CP订单号
                        .setExtInfo(payReq.getExtInfo())
                        .setNotifyUrl(payReq.getNotifyUrl())             //支付结果回调地址
                        .setProductPrice(payReq.getOrderAmount())//支付金额
                        .setProductDes(payReq.getOrderDesc())            //productDesc 商品描述
                        .setProductName(payReq.getOrderTitle())          //productName商品名
                        .setVivoSignature(payReq.getSignature())         //vivo支付签名
                        .setExtUid("").build();
        }
}
