/*
 * Hosts web pages and carries a two-way JSON message bridge between page script and a Java object.
 * Native-to-page calls go through callWeb, which wraps the message in a JSBridge.callWeb script
 * and runs it on the main thread. Calls made through callWebWithData before flushPendingCalls are
 * queued and replayed in order. Page-to-native messages arrive at the interface registered as
 * nativeBridge. Its postMessage finds an annotated method of the object given to
 * setJavascriptObject by the message's action name and invokes it with the raw message text, while
 * failures are answered to the page through sendCallback.
 */
package com.dratavia.kidreading.basic.dsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;

import com.dratavia.kidreading.basic.dsbridge.model.CallInfo;
import com.dratavia.kidreading.basic.dsbridge.model.CallbackInfo;
import com.dratavia.kidreading.basic.log.Logger;
import com.dratavia.kidreading.basic.log.AppLogger;
import com.dratavia.kidreading.basic.utils.DeviceUtils;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 支持Js异步调用的WebView。
 */
public class DWebView extends WebView {

    /**
     * Directory under the app's files dir used as the app cache path; initSettings sets it and
     * clearCache reads it again to delete that directory.
     */
    private String cacheDir;
    private Object javascriptObject;

    /**
     * Maps action name to bridge method and is filled lazily by registerMethods on the first page
     * message; methods sharing a name overwrite each other, so the last one listed wins.
     */
    private HashMap<String, JsMethod> javascriptMethods;
    private InnerJavascriptInterface jsInterface;
    private Handler mainHandler;
    /**
     * Holds callWebWithData calls until flushPendingCalls replays them and sets this to null; null
     * afterwards means calls go straight to the page. Both methods are synchronized on this view,
     * so no call can be added between the replay and the clearing.
     */
    private ArrayList<CallInfo> pendingCalls;
    /**
     * Next id handed out for a native call that carries a callback; callbacks maps each such id to
     * its callback until onError removes it.
     */
    private int callbackId;
    private Map<Integer, JsCallback> callbacks;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initSettings() {
        this.cacheDir = this.getContext().getFilesDir().getAbsolutePath() + "/webcache";
        WebSettings settings = this.getSettings();
        //设置是否可以使用localStorage
        settings.setDomStorageEnabled(true);
        //关闭文件访问功能
        settings.setAllowFileAccess(false);
        settings.setAppCacheEnabled(true);
        // 不使用缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAppCachePath(this.cacheDir);
        settings.setUseWideViewPort(true);
        settings.setSavePassword(false);
        settings.setUserAgentString(DeviceUtils.getUserAgent());
        settings.setTextZoom(100);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setWebContentsDebuggingEnabled(false);
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(this, true);
            // A secure page loads no plain-HTTP content.
            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Registered under nativeBridge, the same name the script built in callWeb uses to call
        // onError; jsInterface must already exist, which the constructors ensure by creating it
        // before calling initSettings.
        super.addJavascriptInterface(this.jsInterface, "nativeBridge");
        // Removes these named interfaces from the page's reach, leaving nativeBridge as the bridge
        // entry point.
        this.removeJavascriptInterface("searchBoxJavaBridge");
        this.removeJavascriptInterface("accessibility");
        this.removeJavascriptInterface("accessibilityTraversal");
    }

    @Override
    public void clearCache(boolean includeDiskFiles) {
        // Besides the engine cache, also clears all cookies, the two web databases and both cache
        // directories on disk.
        super.clearCache(includeDiskFiles);
        CookieManager.getInstance().removeAllCookie();
        Context context = this.getContext();
        try {
            context.deleteDatabase("webview.db");
            context.deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }

        File appCacheDir = new File(this.cacheDir);
        File webviewCacheDir = new File(context.getCacheDir().getAbsolutePath() + "/webviewCache");
        if(webviewCacheDir.exists()) {
            this.deleteFile(webviewCacheDir);
        }

        if(appCacheDir.exists()) {
            this.deleteFile(appCacheDir);
        }

    }
    /**
     * Replays queued calls in the order they were added, then drops the queue so later
     * callWebWithData calls are sent at once; calling it again does nothing.
     */
    public synchronized void flushPendingCalls() {
        if(this.pendingCalls != null) {
            Iterator<CallInfo> iterator = this.pendingCalls.iterator();

            while(iterator.hasNext()) {
                CallInfo call = iterator.next();
                this.callWeb(call.toString(), call.getJsCallback());
            }

            this.pendingCalls = null;
        }

    }
    public void setJavascriptObject(Object object) {
        this.javascriptObject = object;
    }
    /**
     * Script always runs on the main thread: called there it runs at once, otherwise it is posted
     * to mainHandler and runs later, in main-queue order. The evaluation result is discarded.
     */
    public void runJavascript(final String js) {
        if(Looper.getMainLooper() == Looper.myLooper()) {
            super.evaluateJavascript(js, null);
        } else {
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    DWebView.super.evaluateJavascript(js, null);
                }
            });
        }
    }
    private void logCall(String callType, String details) {
        AppLogger.log(callType, details);
        Logger.tag("DWebView").error(callType + details);

    }
    /**
     * details is pasted in as the argument expression of JSBridge.callWeb, so it must be valid
     * JavaScript such as JSON text. With a callback, the script reports a missing JSBridge back
     * through nativeBridge.onError under this call's id; other script errors are only logged to
     * the page console.
     */
    private void callWeb(String details, JsCallback jsCallback) {
        this.logCall("appCallWeb:", details);
        String js;
        if(jsCallback != null) {
            js = String.format("try{JSBridge.callWeb(%s);}catch(e){console.log(e);if(e instanceof ReferenceError && e.message == \"JSBridge is not defined\"){%s.onError(%d,e);} }", details, "nativeBridge", this.callbackId);
            // Stores the callback under the id written into the script, then advances the counter;
            // e.g. the first two calls with callbacks use ids 0 and 1.
            this.callbacks.put(this.callbackId++, jsCallback);
        } else {
            js = String.format("try{JSBridge.callWeb(%s);}catch(e){console.log(e);}", details);
        }

        this.runJavascript(js);
    }
    /**
     * Both constructors set the fields in the same order, creating jsInterface and the collections
     * before initSettings registers jsInterface.
     */
    public DWebView(Context context) {
        super(context);
        this.javascriptMethods = new HashMap<>();
        this.jsInterface = new DWebView.InnerJavascriptInterface();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.pendingCalls = new ArrayList<>();
        this.callbacks = new ConcurrentHashMap<>();
        this.callbackId = 0;
        this.initSettings();
    }

    public DWebView(Context context, AttributeSet attr) {
        super(context, attr);
        this.javascriptMethods = new HashMap<>();
        this.jsInterface = new DWebView.InnerJavascriptInterface();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.pendingCalls = new ArrayList<>();
        this.callbacks = new ConcurrentHashMap<>();
        this.callbackId = 0;
        this.initSettings();
    }

    private class InnerJavascriptInterface {
        private InnerJavascriptInterface() {
        }

        /**
         * Logs the message and sends the page an error reply with code 50001 for the given id.
         */
        private void reportMissingMethod(String message, int callbackId) {
            Logger.tag(DWebView.class.getSimpleName()).error("methodNotFound:" + message);
            DWebView.this.sendCallback(callbackId, 50001, "找不到对应方法", null);
        }

        @JavascriptInterface
        @Keep
        public void onError(int callbackId, Object error) {
            // Removing the entry means each callback gets at most one error; unknown ids are
            // ignored.
            JsCallback callback = DWebView.this.callbacks.remove(callbackId);
            if (callback != null) {
                callback.onError(error);
            }
        }

        @JavascriptInterface
        @Keep
        public void postMessage(String data) {
            logCall("webCallApp:", data);
            // Stays 0 when the message has no callbackId or fails to parse; a 0 id also suppresses
            // progress and completion replies below.
            int callbackId = 0;
            String method;
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.has("callbackId")) {
                    callbackId = jsonObject.getInt("callbackId");
                }
                // A missing action leaves method null, which finds no entry and is reported as not
                // found.
                if (jsonObject.has("action")) {
                    method = jsonObject.getString("action");
                } else {
                    method = null;
                }
            } catch (JSONException e) {
                reportMissingMethod(String.format("The argument of \"%s\" must be a JSON object string!", data),
                        callbackId);
                e.printStackTrace();
                return;
            }

            if (DWebView.this.javascriptObject == null) {
                reportMissingMethod(
                        "Js bridge  called, but can't find a corresponded JavascriptInterface object , please check your code!",
                        callbackId);
                return;
            }
            HashMap<String, JsMethod> methodMap = DWebView.this.javascriptMethods;
            JsMethod jsMethod;
            // Registration happens once, on the first message while the table is still empty; an
            // invalid annotated method makes registerMethods throw from here.
            if (methodMap.isEmpty()) {
                DWebView.this.registerMethods(DWebView.this.javascriptObject);
                jsMethod = methodMap.get(method);
            } else {
                jsMethod = methodMap.get(method);
            }
            if(jsMethod == null) { // if not find method
                reportMissingMethod(
                        "Not find method \"" + method + "\" implementation! please check if the  signature or namespace of the method is right ",
                        callbackId);
                return;
            } else {
                try {
                    // Two-parameter methods also receive a JsCallbackHandler, one-parameter ones
                    // only the message; either way the whole raw message text is the first
                    // argument, not just a payload.
                    if (jsMethod.hasCallback()) {//如果带回调，size == 2
                        final int responseCallbackId = callbackId;
                        jsMethod.getMethod().invoke(DWebView.this.javascriptObject, data, new JsCallbackHandler() {
                            @Override
                            public void onProgress(Object responseData) {
                                this.respond(responseData, false);
                            }

                            @Override
                            public void onComplete(Object responseData) {
                                this.respond(responseData, true);
                            }

                            private void respond(Object responseData,
                                           boolean complete) {
                                try {
                                    // Replies only when the page supplied a nonzero callbackId;
                                    // the response object's toString text is sent as the callWeb
                                    // argument, with no native callback.
                                    if (responseCallbackId != 0) {
                                        DWebView.this.callWeb(responseData.toString(), null);
                                    }
                                } catch (Exception ex) {
                                    Logger.tag(DWebView.class.getSimpleName()).error(ex, "postMessage call appCallWeb error msg = " + ex.getMessage());
                                    ex.printStackTrace();
                                }
                            }
                        });
                    } else {
                        jsMethod.getMethod().invoke(DWebView.this.javascriptObject, data);
                    }
                    return;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    reportMissingMethod(String.format("Call failed：The parameter of \"%s\" in Java is invalid.", method),
                            callbackId);
                }
            }
        }
    }

    /**
     * Builds the reply from id, code, message and optional data and sends its toString form
     * through callWeb with no native callback.
     */
    public void sendCallback(int callbackId, int code, String msg, JSONObject data) {
        CallbackInfo info = new CallbackInfo(callbackId, code, msg,
                data);
        this.callWeb(info.toString(), null);
    }

    public void callWeb(String details) {
        this.callWeb(details, null);
    }

    /**
     * CallInfo always gets id 0; a callback, if given, is tracked by callWeb's own counter once
     * the call is actually sent.
     */
    public synchronized void callWebWithData(String action, JSONObject data, JsCallback jsCallback) {
        CallInfo callInfo = new CallInfo(action, 0, data);
        callInfo.setJsCallback(jsCallback);
        if (this.pendingCalls != null) {
            this.pendingCalls.add(callInfo);
        } else {
            this.callWeb(callInfo.toString(), jsCallback);
        }
    }

    /**
     * Deletes files directly and directories depth first, emptying each before deleting it; a path
     * that does not exist is only logged.
     */
    public void deleteFile(File directory) {
        if (directory.exists()) {
            if (directory.isFile()) {
                directory.delete();
            } else if (directory.isDirectory()) {
                File[] files = directory.listFiles();
                for (int i = 0; i < files.length; i++) {
                    this.deleteFile(files[i]);
                }
            }

            directory.delete();
        } else {
            Log.e("Webview", "delete file no exists " + directory.getAbsolutePath());
        }

    }
    /**
     * getDeclaredMethods lists only the object's own class, including non-public methods that the
     * modifier check filters. If it throws, getMethods is used instead, which lists public methods
     * including inherited ones.
     */
    private void registerMethods(Object object) {
        Method[] declaredMethodArr;
        try {
            declaredMethodArr = object.getClass().getDeclaredMethods();
        } catch (Throwable th) {
            declaredMethodArr = object.getClass().getMethods();
        }
        for (Method method : declaredMethodArr) {
            Class[] parameterTypes;
            int modifiers = method.getModifiers();
            // must be public and neither static, bridge, abstract nor synthetic (0x1448)
            if ((modifiers & Modifier.PUBLIC) == 0 || (modifiers & 0x1448) != 0) {
                // An annotated method failing the modifier check is an error; unannotated ones are
                // simply skipped.
                if (method.isAnnotationPresent(JavascriptInterface.class)) {
                    throw new IllegalArgumentException(method.getDeclaringClass().getName() + "." + method.getName() + " is a illegal @JavascriptInterface method: must be public, non-static, and non-abstract");
                }
            } else if (method.getAnnotation(JavascriptInterface.class) != null) {
                parameterTypes = method.getParameterTypes();
                JsMethod jsMethod = null;
                // Only (Object) or (Object, JsCallbackHandler) are accepted, and the declared type
                // must be Object itself, so a method taking String is rejected even though the
                // message is a String.
                if (parameterTypes.length == 1) {
                    if (parameterTypes[0] != Object.class) {
                        throwInvalidMethod(method, parameterTypes);
                        return;
                    } else {
                        jsMethod = new JsMethod(method, false);
                        javascriptMethods.put(method.getName(), jsMethod);
                    }
                } else if (parameterTypes.length == 2) {
                    if (parameterTypes[0] != Object.class || parameterTypes[1] != JsCallbackHandler.class) {
                        throwInvalidMethod(method, parameterTypes);
                        return;
                    } else {
                        jsMethod = new JsMethod(method, true);
                        javascriptMethods.put(method.getName(), jsMethod);
                    }
                } else {
                    throwInvalidMethod(method, parameterTypes);
                    return;
                }
            }
        }

    }

    private void throwInvalidMethod(Method method, Class<?>[] parameterTypes) {
        String methodDescription = method.getDeclaringClass().getName() + "." + method.getName();
        StringBuilder params = new StringBuilder("[");
        for (Class cls : parameterTypes) {
            params.append(cls.getSimpleName()).append(",");
        }
        // Drops the trailing comma before closing the bracket, e.g. parameters (Object, String)
        // give [Object,String].
        params.deleteCharAt(params.length() - 1).append("]");
        throw new IllegalArgumentException("@JavascriptInterface method " + methodDescription
                + " must have 1 Object type parameter or 1 Object and 1 CompletionHandler type parameters but has parameters length is "
                + parameterTypes.length + " parameters type is " + params.toString());
    }
}
