package com.dratavia.KidReading;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dratavia.KidReading.bookbook.activity.MainWebViewActivity;
import com.dratavia.kidreading.basic.base.BaseApplication;
import com.dratavia.kidreading.basic.dsbridge.DWebView;
import com.dratavia.kidreading.basic.log.LogAdapter;
import com.dratavia.kidreading.basic.log.Logger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.AppSettings;
import standin.StandIns;

/**
 * Starts the stand-in servers, points the app (already created by Robolectric from the manifest) at them
 * and plays the page: {@link #postMessage} in, {@link #sent} (each JSBridge.callWeb argument) out.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StandIns standIns;
    protected ActivityController<MainWebViewActivity> controller;
    protected MainWebViewActivity activity;
    /** Every text the app passed to JSBridge.callWeb, in order. */
    protected final List<String> sent = new ArrayList<>();

    @Before
    public void pointAppAtStandIns() throws Exception {
        standIns = StandIns.start();
        standIns.backend.setConfig(config("99.0.0", "1.0.0"));
        BaseApplication app = BaseApplication.getContext();
        // Statics outlive the Application that Robolectric makes for each test: like a new process,
        // the app starts in the background.
        BaseApplication.isInForeground = false;
        AppSettings.pointApp(app, standIns);
        app.getUrlConfig().setCurrentUrl(standIns.backend.url());
        Logger.addLogAdapter(new LogAdapter() {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return "DWebView".equals(tag);
            }

            @Override
            public void log(int priority, String tag, String message) {
                if (message.startsWith("appCallWeb:")) {
                    synchronized (sent) {
                        sent.add(message.substring("appCallWeb:".length()));
                    }
                }
            }
        });
    }

    @After
    public void stopStandIns() throws Exception {
        standIns.stop();
    }

    /** Collects, from now on, every message the app logs under this tag. */
    protected static List<String> logOf(String logTag) {
        List<String> messages = java.util.Collections.synchronizedList(new ArrayList<>());
        Logger.addLogAdapter(new LogAdapter() {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return logTag.equals(tag);
            }

            @Override
            public void log(int priority, String tag, String message) {
                messages.add(message);
            }
        });
        return messages;
    }

    /** A config the backend stand-in serves: app versions and the offline manifest URL. */
    protected String config(String latest, String min) {
        return "{\"android_version\":{\"latest\":\"" + latest + "\",\"min\":\"" + min + "\",\"download_url\":\""
                + standIns.backend.url("app.apk") + "\",\"msg\":[\"new\"],\"release_note\":\"note\"},"
                + "\"sid_expire_time\":1800,\"manifest\":{\"url\":\"tonic/manifest.json\",\"md5\":\"\",\"version\":\"1\"},"
                + "\"os_wake_time\":600000}";
    }

    /** Starts the launcher activity the way the system does. */
    protected MainWebViewActivity startApp() {
        controller = Robolectric.buildActivity(MainWebViewActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected DWebView webView() {
        return findView(activity.getWindow().getDecorView(), DWebView.class);
    }

    /** The system WebView inside the X5 view, where Robolectric keeps what the app gave it. */
    protected ShadowWebView shadowWebView() {
        return shadowOf(findView(webView(), android.webkit.WebView.class));
    }

    /** The page's postMessage on the object DWebView registered as nativeBridge. */
    protected void postMessage(String json) throws Exception {
        Object bridge = shadowWebView().getJavascriptInterface("nativeBridge");
        Method m = bridge.getClass().getMethod("postMessage", String.class);
        m.setAccessible(true);
        m.invoke(bridge, json);
        idle();
    }

    protected void postMessage(String action, int callbackId, Object data) throws Exception {
        JSONObject msg = new JSONObject().put("action", action).put("callbackId", callbackId);
        if (data != null) msg.put("data", data);
        postMessage(msg.toString());
    }

    /** The page finishes loading: the WebViewClient's onPageFinished. */
    protected void finishPage() {
        android.webkit.WebView inner = findView(webView(), android.webkit.WebView.class);
        shadowWebView().getWebViewClient().onPageFinished(inner, inner.getUrl());
        idle();
    }

    /** The answer the page got for a callbackId, as JSON. */
    protected JSONObject answer(int callbackId) throws Exception {
        synchronized (sent) {
            for (String s : sent) {
                JSONObject o = new JSONObject(s);
                if (o.optInt("callbackId", -1) == callbackId && o.has("code")) return o;
            }
        }
        return null;
    }

    /** {@link #answer} for lambdas. */
    protected JSONObject answerOf(int callbackId) {
        try {
            return answer(callbackId);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The calls the app made to the page with this action. */
    protected List<JSONObject> calls(String action) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        synchronized (sent) {
            for (String s : sent) {
                JSONObject o = new JSONObject(s);
                if (action.equals(o.optString("action"))) out.add(o);
            }
        }
        return out;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Advances the main looper's clock by ms. */
    protected static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /** Runs the main looper until the condition holds (background threads do real I/O). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Advances the clock (the pingback heartbeat) until the backend stand-in got a trace with this action. */
    protected String waitForTrace(String action) throws InterruptedException {
        String key = "\"action\":\"" + action + "\"";
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            for (String t : standIns.backend.traces()) {
                if (t.contains(key)) return t;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + action + " trace");
    }

    protected static <T extends View> T findView(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = findView(g.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
