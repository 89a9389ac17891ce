/*
 * Exercises placeOrder for the wechat, alipay and huawei channels. Each call makes the app create
 * a signed order on standIns.backend, hand the order to that channel's SDK, query the order's
 * status and answer the page's callback. Tests steer the Alipay and Huawei SDKs with
 * setResultForTest, and resetSdks puts both back after each test so one test's results do not
 * reach the next. pay posts one order for goods 7 and polls until its answer is there.
 */
package com.dratavia.KidReading.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.alipay.sdk.app.PayTask;
import com.dratavia.KidReading.AppTest;
import com.dratavia.kidreading.pingback.PingbackUserInfo;
import com.huawei.android.hms.agent.HMSAgent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import standin.BackendStandIn.OrderRecord;

/** placeOrder from the page: signed order on the backend, the channel's SDK, the order status. */
public class PaymentTest extends AppTest {

    @After
    public void resetSdks() {
        // Restores the defaults that the first test relies on, under which the Alipay and Huawei
        // paths answer 1.
        PayTask.setResultForTest(null);
        HMSAgent.Pay.setResultForTest(30000, null);
    }

    private JSONObject pay(int callbackId, String payment) throws Exception {
        postMessage("placeOrder", callbackId, new JSONObject().put("goodsId", 7).put("payment", payment));
        // placeOrder answers only after its backend round trips, so the test polls for the answer
        // rather than reading it at once.
        waitFor(() -> answerOf(callbackId) != null);
        return answerOf(callbackId);
    }

    private static Map<String, String> alipay(String status) {
        Map<String, String> r = new HashMap<>();
        r.put("resultStatus", status);
        // The memo carries the status, so a failure test can match it against the answer's msg.
        r.put("memo", "memo " + status);
        return r;
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        // %032x pads the 128-bit digest to 32 hex digits, keeping leading zeros.
        return String.format("%032x", new BigInteger(1, d));
    }

    @Test
    public void eachChannelCreatesSignedOrderAndGetsTheUnpaidAnswer() throws Exception {
        startApp();
        // WeChat is not installed (ERR_COMM -1); Alipay and Huawei stand-ins answer "cancelled" (1)
        assertEquals(-1, pay(1, "wechat").getInt("code"));
        assertEquals(1, pay(2, "alipay").getInt("code"));
        assertEquals(1, pay(3, "huawei").getInt("code"));

        List<OrderRecord> orders = standIns.backend.orders();
        assertEquals(3, orders.size());
        for (int i = 0; i < 3; i++) {
            OrderRecord o = orders.get(i);
            // Channels are numbered in call order: wechat 1, alipay 2, huawei 3.
            assertEquals(i + 1, o.channel);
            assertEquals(7, o.goodsId);
            assertEquals(1, o.tradeType);
            // The sign is the MD5 of the order fields in alphabetical key order, including this
            // order's nonce and the current user id.
            assertEquals(md5("channel=" + (i + 1) + "&goods_id=7&nonce_str=" + o.nonceStr + "&trade_type=1&user_id="
                    + PingbackUserInfo.INSTANCE.getUserId()), o.sign);
        }
        // Each order gets its own nonce.
        assertNotEquals(orders.get(0).nonceStr, orders.get(1).nonceStr);
    }

    @Test
    public void paidOrderAnswersZeroOnReturnToForegroundAndAfterTheSdk() throws Exception {
        // Alipay's payV2 blocks while the user pays in Alipay; it returns "9000" once released
        CountDownLatch inAlipay = new CountDownLatch(1);
        CountDownLatch back = new CountDownLatch(1);
        // The copy's entrySet blocks when the app reads the result: it releases inAlipay, then
        // waits on back, as if the user were still paying in the Alipay app.
        PayTask.setResultForTest(new HashMap<String, String>(alipay("9000")) {
            @Override
            public Set<Map.Entry<String, String>> entrySet() {
                inAlipay.countDown();
                try {
                    back.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return super.entrySet();
            }
        });
        startApp();
        try {
            postMessage("placeOrder", 5, new JSONObject().put("goodsId", 7).put("payment", "alipay"));
            waitFor(() -> inAlipay.getCount() == 0);
            String number = standIns.backend.orders().get(0).orderNumber;
            // The order is marked paid on the backend while the app is still held inside the SDK.
            standIns.backend.markPaid(number);

            // Leaving and returning makes the app find the paid order and answer 0 with its
            // number, though the SDK has not yet returned.
            controller.pause().stop();
            controller.restart().start().resume();
            waitFor(() -> answerOf(5) != null);
            assertEquals(0, answerOf(5).getInt("code"));
            assertEquals(number, answerOf(5).getJSONObject("data").getString("orderId"));
        } finally {
            // In finally, so the blocked payment thread is released even when an assertion fails.
            back.countDown();
        }
        // Once released, the SDK path answers callback 5 a second time; countAnswers also checks
        // that both answers are 0.
        waitFor(() -> {
            try {
                return countAnswers(5) == 2;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private int countAnswers(int callbackId) throws Exception {
        int n = 0;
        // The sent list is iterated under its own lock.
        synchronized (sent) {
            for (String s : sent) {
                JSONObject o = new JSONObject(s);
                // Only messages with this callbackId and a code are counted. optInt's -1 default
                // skips messages that have no callbackId.
                if (o.optInt("callbackId", -1) == callbackId && o.has("code")) {
                    // Any answer for this callback with a nonzero code fails the test.
                    assertEquals(0, o.getInt("code"));
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    public void sdkAnswersMapToCodesAfterTheStatusQuery() throws Exception {
        startApp();
        // SDK paid but the order is not: 420; pending: 410; Alipay failure: 3 with its memo
        PayTask.setResultForTest(alipay("9000"));
        // Status 9000 from Alipay while the backend order stays unpaid answers 420, and the answer
        // still carries the order number.
        JSONObject paidBySdk = pay(1, "alipay");
        assertEquals(420, paidBySdk.getInt("code"));
        assertEquals(standIns.backend.orders().get(0).orderNumber, paidBySdk.getJSONObject("data").getString("orderId"));
        PayTask.setResultForTest(alipay("8000"));
        assertEquals(410, pay(2, "alipay").getInt("code"));
        PayTask.setResultForTest(alipay("4000"));
        JSONObject failed = pay(3, "alipay");
        assertEquals(3, failed.getInt("code"));
        assertEquals("memo 4000", failed.getString("msg"));
        // Huawei: -1005 counts as done (query), other codes pass through
        HMSAgent.Pay.setResultForTest(-1005, null);
        assertEquals(410, pay(4, "huawei").getInt("code"));
        HMSAgent.Pay.setResultForTest(30099, null);
        assertEquals(30099, pay(5, "huawei").getInt("code"));
    }

    @Test
    public void backendErrorAnswersTwo() throws Exception {
        startApp();
        // more failures than createOrder's three retries
        standIns.backend.failNext("/api/order", 4);
        // The app answers 2, and the backend stores no order at all.
        assertEquals(2, pay(1, "wechat").getInt("code"));
        assertTrue(standIns.backend.orders().isEmpty());
    }
}
