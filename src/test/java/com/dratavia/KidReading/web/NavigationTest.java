/*
 * Plays the page's navigation actions through the JavaScript bridge and checks which screens open,
 * load, close or finish. Messages reach the main screen through postMessage, and a
 * WebWindowActivity through post, which calls the bridge object's postMessage by reflection.
 * openWindow turns an openView request into a real window by building the started intent with
 * Robolectric, and it keeps every window in windows so destroyScreens can end it together with the
 * main screen after each test. quitApp runs under a SecurityManager that refuses System.exit and
 * records its status.
 */
package com.dratavia.KidReading.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.TextView;

import com.dratavia.KidReading.AppTest;
import com.dratavia.KidReading.R;
import com.dratavia.KidReading.bookbook.activity.MainWebViewActivity;
import com.dratavia.KidReading.bookbook.activity.WebWindowActivity;
import com.dratavia.kidreading.basic.base.BaseApplication;
import com.dratavia.tonic.TonicEngine;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

/** openView, closeWebview, goBack/back key, quitApp and broadcast, played from the page. */
public class NavigationTest extends AppTest {
    /**
     * Windows built during a test, ended in destroyScreens.
     */
    private final List<ActivityController<?>> windows = new ArrayList<>();

    private String book() throws Exception {
        // The query belongs to the page URL, so loaded URLs must match it exactly, parameters
        // included.
        return standIns.backend.url("book.html") + "?id=3&p=2";
    }

    private WebWindowActivity openWindow(String query) throws Exception {
        // The book URL is encoded as the path value so its own ?id=3&p=2 is not read as parameters
        // of the kidreading link; query appends window options after it.
        postMessage("openView", 5, new JSONObject().put("url",
                "kidreading://app/web?path=" + URLEncoder.encode(book(), "UTF-8") + query));
        assertEquals(0, answer(5).getInt("code"));
        // openView only starts an intent and Robolectric does not launch it, so the window is
        // built here from that intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebWindowActivity.class.getName(), intent.getComponent().getClassName());
        // setup takes the window through create to resume; idle then lets its page load before it
        // is returned.
        ActivityController<WebWindowActivity> window = Robolectric.buildActivity(WebWindowActivity.class, intent).setup();
        windows.add(window);
        idle();
        return window.get();
    }

    /** Screens of earlier tests stay registered on the process-wide EventBus: end them. */
    @After
    public void destroyScreens() {
        // The main screen's controller is ended too; a null controller or a screen already
        // destroyed is skipped.
        windows.add(controller);
        for (ActivityController<?> c : windows) {
            if (c != null && !c.get().isDestroyed()) c.pause().stop().destroy();
        }
    }

    private static ShadowWebView web(Activity a) {
        // Finds the WebView under the window's decor view and returns its Robolectric shadow.
        return shadowOf(findView(a.getWindow().getDecorView(), android.webkit.WebView.class));
    }

    private static void post(Activity a, String action, int callbackId, Object data) throws Exception {
        // Uses the message shape the page sends: action and callbackId, plus data only when it is
        // given.
        JSONObject msg = new JSONObject().put("action", action).put("callbackId", callbackId);
        if (data != null) msg.put("data", data);
        Object bridge = web(a).getJavascriptInterface("nativeBridge");
        // The bridge class is not visible here, so postMessage is looked up by name and made
        // accessible before the call.
        Method m = bridge.getClass().getMethod("postMessage", String.class);
        m.setAccessible(true);
        m.invoke(bridge, msg.toString());
        // idle runs the main-looper work the message queued, such as the reply or a started
        // activity.
        idle();
    }

    @Test
    public void openViewWebOpensWindowWithPathTitleOrientationAndTopBar() throws Exception {
        startApp();
        WebWindowActivity window = openWindow("&hideTopBar=1&orientation=landscape");
        // The window loads the decoded path, not the kidreading link.
        assertEquals(book(), web(window).getLastLoadedUrl());
        // orientation=landscape and hideTopBar=1 from the link set the window's orientation and
        // hide its top bar.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, window.getRequestedOrientation());
        assertEquals(View.GONE, window.findViewById(R.id.topBar).getVisibility());
        android.webkit.WebView inner = findView(window.getWindow().getDecorView(), android.webkit.WebView.class);
        // The title comes through the chrome client and must appear in the top bar.
        web(window).getWebChromeClient().onReceivedTitle(inner, "Three Bears");
        assertEquals("Three Bears", ((TextView) window.findViewById(R.id.tv_title)).getText().toString());
        // closeWebview in a window closes it
        post(window, "closeWebview", 6, null);
        assertEquals(0, answer(6).getInt("code"));
        assertTrue(window.isFinishing());
    }

    @Test
    public void openViewMainWebLoadsPathOnMainScreenOtherPathsAnswer1() throws Exception {
        startApp();
        postMessage("openView", 7, new JSONObject().put("url",
                "kidreading://app/mainWeb?path=" + URLEncoder.encode(book(), "UTF-8")));
        assertEquals(0, answer(7).getInt("code"));
        // mainWeb loads the path in the main screen's own WebView and starts no activity.
        assertEquals(book(), shadowWebView().getLastLoadedUrl());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // shop is not a known path, so the code is 1 and nothing is started.
        postMessage("openView", 8, new JSONObject().put("url", "kidreading://app/shop?path=x"));
        assertEquals(1, answer(8).getInt("code"));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // closeWebview on the main screen reloads the main URL, it never closes
        postMessage("closeWebview", 9, null);
        // The expected URL is the configured main URL passed through TonicEngine's URL mapper.
        String main = TonicEngine.Companion.getInstance().getUrlMapper()
                .map(BaseApplication.getContext().getUrlConfig().getMainUrl());
        assertEquals(main, shadowWebView().getLastLoadedUrl());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void mainWebFromWindowGoesBackToMainScreen() throws Exception {
        startApp();
        WebWindowActivity window = openWindow("");
        assertEquals(View.VISIBLE, window.findViewById(R.id.topBar).getVisibility());
        // From a window, mainWeb finishes the window and starts MainWebViewActivity with the path.
        post(window, "openView", 14, new JSONObject().put("url",
                "kidreading://app/mainWeb?path=" + URLEncoder.encode(book(), "UTF-8")));
        assertEquals(0, answer(14).getInt("code"));
        assertTrue(window.isFinishing());
        Intent intent = shadowOf(window).getNextStartedActivity();
        assertEquals(MainWebViewActivity.class.getName(), intent.getComponent().getClassName());
        // The intent is handed to the running main screen with newIntent, after which it must load
        // the path.
        controller.newIntent(intent);
        idle();
        assertEquals(book(), shadowWebView().getLastLoadedUrl());
    }

    @Test
    public void backKeyAsksPageFirstGoBackWalksHistoryThenLeaves() throws Exception {
        startApp();
        finishPage();
        // With history, goBack steps the WebView back once and answers 0.
        shadowWebView().setCanGoBack(true);
        postMessage("goBack", 10, null);
        assertEquals(0, answer(10).getInt("code"));
        assertEquals(1, shadowWebView().getGoBackInvocations());
        // a window without history leaves on the page's goBack
        WebWindowActivity window = openWindow("");
        post(window, "goBack", 13, null);
        // The window has no history, so goBack finishes it without calling WebView.goBack.
        assertEquals(0, web(window).getGoBackInvocations());
        assertTrue(window.isFinishing());

        // The back key is first passed to the page as a goBack message, and the activity stays
        // open.
        activity.onBackPressed();
        idle();
        assertEquals(1, calls("goBack").size());
        assertFalse(activity.isFinishing());
        // the page has no JSBridge: its onError lets the app leave
        Object bridge = shadowWebView().getJavascriptInterface("nativeBridge");
        // onError(int, Object) is called by reflection as the page's error report; it must let the
        // main screen finish.
        Method onError = bridge.getClass().getMethod("onError", int.class, Object.class);
        onError.setAccessible(true);
        onError.invoke(bridge, 0, "ReferenceError");
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void broadcastReachesOtherScreensNotTheSender() throws Exception {
        startApp();
        finishPage();
        WebWindowActivity window = openWindow("");
        android.webkit.WebView inner = findView(window.getWindow().getDecorView(), android.webkit.WebView.class);
        // The window's page is reported finished through its WebViewClient before the broadcast.
        web(window).getWebViewClient().onPageFinished(inner, book());
        sent.clear();
        // The list holds a name and a number, and it must reach the main page as the JSON array
        // ["bookDone",3].
        post(window, "broadcast", 11, new JSONObject().put("list", new JSONArray().put("bookDone").put(3)));
        assertEquals(0, answer(11).getInt("code"));
        assertEquals(1, calls("broadcast").size());
        assertTrue(web(activity).getLastEvaluatedJavascript().contains("[\"bookDone\",3]"));
        // The sender's own WebView receives no broadcast call.
        assertFalse(web(window).getLastEvaluatedJavascript().contains("broadcast"));
    }

    @Test
    public void quitAppFinishesAndExitsTheProcess() throws Exception {
        startApp();
        WebWindowActivity window = openWindow("");
        // exitStatus[0] holds the last exit status (-1 until one is seen), and exitStatus[1]
        // counts the exit attempts.
        int[] exitStatus = {-1, 0};
        // AppUtils.exitApp ends with System.exit(0): refuse it so the test JVM lives, and record it.
        System.setSecurityManager(new SecurityManager() {
            // Both permission checks allow everything, so only exit is affected while this manager
            // is installed.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                exitStatus[1]++;
                // Throwing keeps System.exit from ending the test JVM.
                throw new SecurityException("exit refused in test");
            }
        });
        try {
            // sent from a window, it reaches only the main screen
            post(window, "quitApp", 12, null);
        } finally {
            // The manager is removed in finally, so later tests run without it even if post
            // throws.
            System.setSecurityManager(null);
        }
        // Exactly one exit, with status 0, and both screens finishing show that quitApp reached
        // the main screen.
        assertEquals(0, exitStatus[0]);
        assertEquals(1, exitStatus[1]);
        assertTrue(activity.isFinishing());
        assertTrue(window.isFinishing());
    }
}
