/*
 * Checks the three login calls a page can make, reading the app's replies with answer. The WeChat
 * QR flow runs against FakeOAuth. seedOAuth plants the shared fake in the SDK factory before each
 * test, and the app's auth call stores its arguments and listener there. Each test then checks the
 * signature, clicks quit, or drives the listener to a result. Huawei login is judged by the answer
 * to a refusal, and Xiaomi login by a log line.
 */
package com.dratavia.KidReading.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;

import com.dratavia.KidReading.AppTest;
import com.dratavia.KidReading.R;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;

import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;

/**
 * getWeixinAuthCode / getHuaweiAuthCode / getXiaomiAuthCode from the page. WeChat is not installed, so
 * WeChat login is the QR-code login; its IDiffDevOAuth comes from DiffDevOAuthFactory's cached
 * instance, which is seeded with a local fake so no WeChat server is called.
 */
public class LoginTest extends AppTest {

    /** Takes the auth request and shows a QR code at once, as the SDK does after its download. */
    static final class FakeOAuth implements IDiffDevOAuth {
        /**
         * Volatile so that the test thread, polling in waitFor, sees the values stored by
         * whichever thread calls auth.
         */
        volatile String appId, nonce, timestamp, signature;
        volatile OAuthListener listener;
        volatile boolean stopped;

        @Override
        public boolean auth(String appId, String scope, String nonce, String timestamp, String signature, OAuthListener l) {
            this.appId = appId;
            this.nonce = nonce;
            this.timestamp = timestamp;
            this.signature = signature;
            this.listener = l;
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // An 8x8 bitmap compressed to PNG gives valid image bytes to hand over as the QR code.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            // Called before auth returns, so the QR layout is shown as part of the app's request.
            l.onAuthGotQrcode("qrcode.png", png.toByteArray());
            return true;
        }

        @Override
        public boolean stopAuth() {
            // Lets the quit test confirm that the app cancelled the pending login.
            stopped = true;
            return true;
        }

        /**
         * Listener registration is ignored; the app's listener reaches the fake only through auth.
         */
        @Override
        public void addListener(OAuthListener l) {
        }

        @Override
        public void removeListener(OAuthListener l) {
        }

        @Override
        public void removeAllListeners() {
        }

        @Override
        public void detach() {
        }
    }

    /** One per JVM: WxShareHelper is a process-wide singleton that keeps the instance it got first. */
    static final FakeOAuth OAUTH = new FakeOAuth();

    @Before
    public void seedOAuth() throws Exception {
        // Replaces the factory's private static cached instance by reflection, so the factory
        // hands out OAUTH and not a real client.
        Field f = DiffDevOAuthFactory.class.getDeclaredField("v1Instance");
        f.setAccessible(true);
        f.set(null, OAUTH);
        // Clears what the previous test left. waitFor on listener != null then passes only once
        // this test's auth call arrives.
        OAUTH.listener = null;
        OAUTH.stopped = false;
    }

    private static String sha1(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8"));
        // BigInteger with signum 1 reads the digest as positive. %040x pads it to 40 hex digits
        // (160 bits), since leading zero bytes would otherwise be dropped.
        return String.format("%040x", new BigInteger(1, d));
    }

    private View qrLayout() {
        return activity.findViewById(R.id.wxQRCodeLayout);
    }

    @Test
    public void weixinQrLoginSignsTheBackendTicketAndQuitAnswersOne() throws Exception {
        startApp();
        postMessage("getWeixinAuthCode", 1, null);
        waitFor(() -> OAUTH.listener != null);
        String ticket = standIns.backend.tickets().get(0);
        // The signed string lists appid, noncestr, sdk_ticket and timestamp in alphabetical key
        // order, joined by &, and uses the first ticket the backend issued.
        assertEquals(sha1("appid=" + OAUTH.appId + "&noncestr=" + OAUTH.nonce + "&sdk_ticket=" + ticket
                + "&timestamp=" + OAUTH.timestamp), OAUTH.signature);
        // The timestamp is in seconds and lies within a minute of the test's clock.
        assertTrue(Math.abs(Long.parseLong(OAUTH.timestamp) - System.currentTimeMillis() / 1000) < 60);
        assertEquals(View.VISIBLE, qrLayout().getVisibility());

        // Quitting the QR screen answers code 1, stops the pending auth and hides the layout.
        qrLayout().findViewById(R.id.tv_quit).performClick();
        idle();
        assertEquals(1, answer(1).getInt("code"));
        assertTrue(OAUTH.stopped);
        assertEquals(View.GONE, qrLayout().getVisibility());
    }

    @Test
    public void weixinQrLoginAnswersScanResultOrTicketFailure() throws Exception {
        startApp();
        postMessage("getWeixinAuthCode", 1, null);
        waitFor(() -> OAUTH.listener != null);
        OAUTH.listener.onAuthFinish(OAuthErrCode.WechatAuth_Err_OK, "auth-code");
        idle();
        assertEquals(0, answer(1).getInt("code"));
        assertEquals("auth-code", answer(1).getJSONObject("data").getString("code"));
        assertEquals(View.GONE, qrLayout().getVisibility());

        // Without this reset, the wait below would pass at once on the first request's listener.
        OAUTH.listener = null;
        postMessage("getWeixinAuthCode", 2, null);
        waitFor(() -> OAUTH.listener != null);
        // A failed scan passes the SDK's own error code through as the answer code.
        OAUTH.listener.onAuthFinish(OAuthErrCode.WechatAuth_Err_Timeout, null);
        idle();
        assertEquals(OAuthErrCode.WechatAuth_Err_Timeout.getCode(), answer(2).getInt("code"));

        // A single failure of the ticket endpoint is enough for the answer code 2.
        standIns.backend.failNext("/api/wechat/ticket", 1);
        postMessage("getWeixinAuthCode", 3, null);
        // answer throws a checked exception, which a waitFor lambda cannot throw.
        waitFor(() -> {
            try {
                return answer(3) != null;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertEquals(2, answer(3).getInt("code"));
    }

    @Test
    public void huaweiRefusedSignInAnswersOne() throws Exception {
        startApp();
        postMessage("getHuaweiAuthCode", 1, null);
        // the stand-in refuses with -1005 (sign-in screen came back without an account)
        assertEquals(1, answer(1).getInt("code"));
    }

    @Test
    public void xiaomiLoginIsOnlyLogged() throws Exception {
        List<String> logged = logOf("AbsWebViewActivity");
        startApp();
        postMessage("getXiaomiAuthCode", 1, null);
        // The collected log list is read under its own lock.
        synchronized (logged) {
            assertTrue(logged.toString(), logged.stream().anyMatch(m -> m.contains("xiaoMiLogin onFailure->-1")));
        }
        // The page gets no answer at all for Xiaomi login, only the log line.
        assertNull(answer(1));
    }
}
