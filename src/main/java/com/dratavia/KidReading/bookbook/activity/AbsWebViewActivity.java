/*
 * Hosts a bridged WebView and turns page requests into native actions such as login, payment,
 * sharing, audio, recording and navigation. Page requests arrive as EventBus Missile events.
 * dispatchMissileEvent filters them with shouldHandle and invokes the @MissileTarget method that
 * registerMissileTargets indexed under the payload's class. Handlers answer through sendCallback
 * with the request's callback id and a numeric code, or push named events with callWebWithData.
 * One CompositeDisposable is shared with the payment helper and cleared in onDestroy. The share
 * flow spreads its state over shareDialog, shareEvent and pendingShare, and a successful share is
 * only reported back when the app returns to the foreground.
 */
package com.dratavia.KidReading.bookbook.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.common.collect.ImmutableMap;
import com.huawei.android.hms.agent.HMSAgent;
import com.kidosc.pushlibrary.PushMemoryField;
import com.kidosc.pushlibrary.PushTargetManager;
import com.dratavia.KidReading.R;
import com.dratavia.KidReading.bookbook.dialog.DialogManager;
import com.dratavia.KidReading.bookbook.event.AccessTokenEvent;
import com.dratavia.KidReading.bookbook.event.BackEvent;
import com.dratavia.KidReading.bookbook.event.ClearAudioEvent;
import com.dratavia.KidReading.bookbook.event.HuaweiLoginEvent;
import com.dratavia.KidReading.bookbook.event.MarketRatingEvent;
import com.dratavia.KidReading.bookbook.event.MissileTarget;
import com.dratavia.KidReading.bookbook.event.NetworkEvent;
import com.dratavia.KidReading.bookbook.event.OpenDialogEvent;
import com.dratavia.KidReading.bookbook.event.PlayBackEvent;
import com.dratavia.KidReading.bookbook.event.QuitAppEvent;
import com.dratavia.KidReading.bookbook.event.RecordEvent;
import com.dratavia.KidReading.bookbook.event.ReloadUrlEvent;
import com.dratavia.KidReading.bookbook.event.ShareEvent;
import com.dratavia.KidReading.bookbook.event.StopRecord;
import com.dratavia.KidReading.bookbook.event.UserInfoEvent;
import com.dratavia.KidReading.bookbook.event.WebReadyEvent;
import com.dratavia.KidReading.bookbook.event.WechatLoginEvent;
import com.dratavia.KidReading.bookbook.event.XiaoMiLoginEvent;
import com.dratavia.KidReading.bookbook.event.extensions.Missile;
import com.dratavia.KidReading.bookbook.jsapi.JsApi;
import com.dratavia.KidReading.bookbook.jsapi.OpenDialog;
import com.dratavia.KidReading.bookbook.jsapi.model.AudioControl;
import com.dratavia.KidReading.bookbook.jsapi.model.Broadcast;
import com.dratavia.KidReading.bookbook.jsapi.model.CloseWebview;
import com.dratavia.KidReading.bookbook.jsapi.model.OpenView;
import com.dratavia.KidReading.bookbook.jsapi.model.PlaceOrder;
import com.dratavia.KidReading.bookbook.jsapi.model.Share;
import com.dratavia.KidReading.bookbook.jsapi.model.StartRecord;
import com.dratavia.KidReading.bookbook.jsapi.model.WebViewSetting;
import com.dratavia.KidReading.bookbook.audio.MediaPlayerManager;
import com.dratavia.KidReading.bookbook.payment.PayHelper;
import com.dratavia.KidReading.bookbook.share.WxShareHelper;
import com.dratavia.KidReading.bookbook.speech.AudioPathCache;
import com.dratavia.KidReading.bookbook.speech.SpeechManager;
import com.dratavia.KidReading.bookbook.utils.AppStoreUtils;
import com.dratavia.KidReading.bookbook.utils.PowerUtils;
import com.dratavia.KidReading.bookbook.view.CustomProgressBar;
import com.dratavia.KidReading.bookbook.view.WebErrorLayout;
import com.dratavia.KidReading.bookbook.view.WxQRCodeLayout;
import com.bookbook.xiaomiunion.XiaomiLoginCallback;
import com.bookbook.xiaomiunion.XiaomiUnionManager;
import com.dratavia.debug.library.DebugGestureHandler;
import com.dratavia.kidreading.basic.net.ApiClient;
import com.dratavia.kidreading.basic.net.rx.RetryWithDelay;
import com.dratavia.kidreading.basic.base.BaseActivity;
import com.dratavia.kidreading.basic.base.BaseApplication;
import com.dratavia.kidreading.basic.bean.ConfigModel;
import com.dratavia.kidreading.basic.bean.UserDevice;
import com.dratavia.kidreading.basic.ConfigManager;
import com.dratavia.kidreading.basic.dsbridge.DWebView;
import com.dratavia.kidreading.basic.log.Logger2;
import com.dratavia.kidreading.basic.utils.DeviceUtils;
import com.dratavia.kidreading.basic.utils.JsonObjectUtils;
import com.dratavia.kidreading.basic.utils.KeyboardHelper;
import com.dratavia.kidreading.basic.utils.NetStatusUtils;
import com.dratavia.kidreading.basic.utils.PermissionHelper;
import com.dratavia.kidreading.basic.utils.ScreenUtils;
import com.dratavia.kidreading.basic.utils.SchedulerUtils;
import com.dratavia.kidreading.basic.utils.SpUtils;
import com.dratavia.kidreading.pingback.bean.AppClickTrace;
import com.dratavia.kidreading.pingback.bean.EnterTrace;
import com.dratavia.kidreading.pingback.bean.WebViewErrorTrace;
import com.dratavia.kidreading.pingback.PingbackManager;
import com.dratavia.kidreading.pingback.event.SessionEvent;
import com.dratavia.kidreading.pingback.PingbackUserInfo;
import com.dratavia.tonic.TonicEngine;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import kotlin.text.Charsets;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理与 Web 相关的逻辑。
 */
public abstract class AbsWebViewActivity extends BaseActivity implements BaseApplication.AppForegroundListener {
    /**
     * Assigned in bindViews and used without null checks in most methods. sendCallback and every
     * callWebWithData push go through it, and onDestroy destroys it before anything else.
     */
    public DWebView webView;
    ScrollView scrollView;
    ConstraintLayout loadingRL;
    WebErrorLayout errorLayout;
    /**
     * Package-visible so WechatLoginCallback can show the login QR code and hide it again once a
     * code or an error arrives.
     */
    WxQRCodeLayout wxQRCodeLayout;
    CustomProgressBar progressBar;

    /**
     * 处理播放音频事件
     */
    private MediaPlayerManager audioController = new MediaPlayerManager();


    /**
     * 处理支付事件
     */
    private PayHelper payHelper = new PayHelper();

    /**
     * 处理小米事件
     */
    protected XiaomiUnionManager xiaomiUnionManager = new XiaomiUnionManager(this);

    /**
     * Built once in setupShareSheet and reused for every share request. Its layout is fixed by the
     * orientation requested at that moment.
     */
    private BottomSheetDialog shareDialog;
    /**
     * Holds the latest share request. shareTo reads its payload and finishShare replies to its
     * callback id, so a new request replaces an unanswered older one.
     */
    private ShareEvent shareEvent;
    /**
     * Set only by a successful WeChat share. The next onAppForeground then replies code 0 and
     * clears it, and shareTo clears it at the start of each share.
     */
    private boolean pendingShare;
    /**
     * Created in initData, driven by onStartRecord and onStopRecord, and cancelled in onDestroy if
     * it was created.
     */
    private SpeechManager speechManager;
    /**
     * Rx 订阅管理类
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Native 事件注册给Web调用
     */
    private HashMap<Class<?>, Method> missileMethods = new HashMap<>();

    /**
     * Created in initData. onRequestPermissionsResult forwards results to it, which is how the
     * callbacks passed to request in onRecordEvent get called.
     */
    protected PermissionHelper permissionHelper;

    /**
     * Logs and tracks one denied trace per entry: RECORD_AUDIO as record_permission_view, and any
     * other permission as storage_permission_view. An empty array tracks nothing.
     */
    protected void trackPermissionDenied(String[] permissions) {
        for (String permission : permissions) {
            Logger2.tag("AbsWebViewActivity").d("pingbackForPermission: " + permission);
            if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
                AppClickTrace appClickTrace = new AppClickTrace("record_permission_view", "denied");
                PingbackManager.getInstance().track(appClickTrace);
            } else {
                AppClickTrace appClickTrace = new AppClickTrace("storage_permission_view", "denied");
                PingbackManager.getInstance().track(appClickTrace);
            }
        }
    }

    private void initPlaceholder() {

    }

    private void registerMissileTargets() {
        Method[] methods;
        try {
            methods = AbsWebViewActivity.class.getDeclaredMethods();
        } catch (Throwable throwable) {
            methods = AbsWebViewActivity.class.getMethods();
        }

        for (Method method : methods) {
            int modifiers = method.getModifiers();
            // Methods that are not public, or that carry any bit of the mask, are skipped. If such
            // a method is annotated, onCreate throws, so a bad handler fails at startup instead of
            // silently never receiving its event.
            if ((modifiers & Modifier.PUBLIC) == 0 || (modifiers & 0x1448) != 0) { //static,abstract,synthetic,volatile
                if (method.isAnnotationPresent(MissileTarget.class)) {
                    String methodDesc = method.getDeclaringClass().getName() + "." + method.getName();
                    throw new IllegalStateException(methodDesc + " is a illegal @MissileTarget method: must be public, non-static, and non-abstract");
                }
                continue;
            }

            Class<?>[] parameterTypes = method.getParameterTypes();
            // The key is the exact parameter class and dispatch looks up data.getClass(), so a
            // payload whose class is a subclass of a handler's parameter type finds no handler.
            if (parameterTypes.length == 1) {
                MissileTarget missileTarget = method.getAnnotation(MissileTarget.class);
                if (missileTarget != null) {
                    Class<?> eventType = parameterTypes[0];
                    missileMethods.put(eventType, method);
                }
            } else if (method.isAnnotationPresent(MissileTarget.class)) {
                String methodDesc = method.getDeclaringClass().getName() + "." + method.getName();
                throw new IllegalStateException("@MissileTarget method " + methodDesc
                        + " must have exactly 1 parameter but has " + parameterTypes.length);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(@NotNull MotionEvent event) {
         // Every touch goes to the debug gesture handler first. Its result is ignored and normal
         // dispatch always continues.
         DebugGestureHandler.INSTANCE.handleTouch(this,event);
     return  super.dispatchTouchEvent(event);
    }

    @Override
    protected void initData() {
        // Removed again in onDestroy. Between the two calls, onAppForeground and onAppBackground
        // push appShow and appHide to the page.
        BaseApplication.getContext().addAppForegroundListener(this);
        speechManager = new SpeechManager(this);
        permissionHelper = new PermissionHelper(this);
    }

    @Override
    protected void initView() {
        // setupShareSheet reads the requested orientation as it stands here, so a later
        // orientation change does not swap the share layout.
        initPlaceholder();
        setupScrollListener();
        setupWebView();
        setupShareSheet();
    }

    protected void releaseAudio() {
        audioController.releaseAll();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dispatchMissileEvent(Missile event) {
        if (shouldHandle(event)) {
            try {
                Object data = event.getData();
                Method method = missileMethods.get(data.getClass());
                if (method != null) {
                    method.invoke(this, data);
                } else {
                    Logger2.tag("AbsWebViewActivity").w("process event type " + data.getClass()
                            .getSimpleName() + "`s method is null ");
                }
            } catch (IllegalAccessException | InvocationTargetException e) {
                Logger2.tag("AbsWebViewActivity").e(e, "dispatchMissileEvent occur an error msg = " + e.getMessage());
            }
        }
    }

    /**
     * Caps the WebView at the screen height and scrolls the container when it shrinks. diffHeight
     * is the old height minus the new one. A drop from 1900 to 1100 gives 800, which is over the
     * 200 threshold, so the container scrolls to y = 320 (800 × 0.4). Growth gives a negative
     * value and no scroll.
     */
    private void setupScrollListener() {
        KeyboardHelper.attach(this);
        scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            int heightThreshold = 200;

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int diffHeight = (oldBottom - oldTop) - (bottom - top);
                int screenHeight = getScreenHeight();
                // Only the params object is changed, so requestLayout is needed for the new height
                // to take effect.
                if (webView.getHeight() > screenHeight) {
                    webView.getLayoutParams().height = screenHeight;
                    webView.requestLayout();
                    Logger2.tag("AbsWebViewActivity").i("onLayoutChange screenHeight->%d, webViewHeight->%d",
                            screenHeight, webView.getHeight());
                }

                // 高度明显缩小时（如弹出软键盘）上移内容
                if (diffHeight > heightThreshold) {
                    scrollView.scrollTo(0, (int) (diffHeight * 0.4f));
                    Logger2.tag("AbsWebViewActivity").i("onLayoutChange diffHeight->%d", diffHeight);
                }
            }
        });
    }

    protected int getScreenHeight() {
        return ScreenUtils.getScreenHeight(this);
    }


    private void setupWebView() {
        // The JS API object is installed before bridgeReady is sent, so page calls made after the
        // announcement find their handlers.
        webView.setJavascriptObject(new JsApi(this));
        webView.callWebWithData("bridgeReady", null, null);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (progressBar != null) {
                    progressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Empty titles and any title beginning with "http" are not passed to
                // onPageTitleChanged.
                if (!TextUtils.isEmpty(title) && !title.startsWith("http")) {
                    onPageTitleChanged(title);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                // Once the page finishes, queued bridge calls are flushed. The loading cover is
                // hidden and onFirstPageLoaded fires only while the cover is still visible, so
                // later page loads skip it because the cover stays GONE.
                if (!isFinishing()) {
                    // The callback parameter shadows the field, so the activity's own webView is
                    // named explicitly.
                    if (AbsWebViewActivity.this.webView != null) {
                        AbsWebViewActivity.this.webView.flushPendingCalls();
                    }


                    if (loadingRL!=null&&loadingRL.getVisibility() != View.GONE) {
                        loadingRL.setVisibility(View.GONE);
                        TonicEngine.Companion.getInstance().onFirstPageLoaded();

                    }
                }
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(webView, request, error);
                Logger2.tag("AbsWebViewActivity").i("onReceivedError->%s", error.getDescription());

                // Every failed request is tracked with its URL and description, subresources
                // included.
                WebViewErrorTrace trace = new WebViewErrorTrace(request.getUrl().toString(),error.getDescription().toString());
                PingbackManager.getInstance().track(trace);

                // Only a main-frame failure shows the error layout. Its retry hides the layout and
                // reloads through reloadWebView.
                if (request.isForMainFrame()) {
                    if (errorLayout!=null){
                        errorLayout.setVisibility(View.VISIBLE);
                        errorLayout.setRetry(() -> {
                            errorLayout.setVisibility(View.GONE);
                            reloadWebView();
                        });

                    }
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String s) {
                // Returns TonicEngine's local response when it has one. Otherwise it returns null,
                // and the WebView fetches the resource from the network.
                WebResourceResponse webResourceResponse = TonicEngine.Companion.getInstance().interceptRequest(s, true);
                if (webResourceResponse != null) {
                    Logger2.tag("AbsWebViewActivity").d("shouldInterceptRequest 使用本地資源 s = " + s);
                } else {
                    Logger2.tag("AbsWebViewActivity").d("shouldInterceptRequest 本地没有找到资源 -- 从网络上加载资源 s = " + s);

                }
                return webResourceResponse;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
                // This overload delegates by URL string, so both overloads share one lookup and
                // one log.
                WebResourceResponse webResourceResponse = shouldInterceptRequest(webView, webResourceRequest.getUrl().toString());
                return webResourceResponse;
            }
        });
    }

    protected void reloadWebView() {
        // Does nothing while the activity is finishing or has no WebView, so a retry tapped during
        // finish is ignored.
        if (!isFinishing() && webView != null) {
            webView.reload();
        }
    }

    protected void toggleOrientation() {
        // Tablets get sensor landscape, which can flip between both landscape sides. Phones get
        // fixed landscape.
        if (DeviceUtils.isTablet(this)) {
            // 平板则是强制横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    private void setupShareSheet() {
        // Any of the four landscape request modes counts as landscape. Everything else, including
        // unspecified, uses the portrait layout.
        boolean landscape = getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;


        int res = landscape ? R.layout.dialog_bottomsheet_landscape : R.layout.dialog_bottomsheet_portrait;

        // For example, a phone requesting SCREEN_ORIENTATION_LANDSCAPE gets
        // dialog_bottomsheet_landscape_phone, while a tablet in the same mode keeps
        // dialog_bottomsheet_landscape.
        if (landscape && !DeviceUtils.isTablet(this)) {
            //手机横屏
            res = R.layout.dialog_bottomsheet_landscape_phone;
        }

        View view = View.inflate(this, res, null);
        // shareTo passes the WeChat scene on.
        view.findViewById(R.id.ll_share_timeline).setOnClickListener(v -> trackAppClick("wx_timeline_view", "share_wx_timeline_click", SendMessageToWX.Req.WXSceneTimeline));
        // Both buttons go through trackAppClick, which records the click and then calls shareTo
        // with the matching WeChat scene.
        view.findViewById(R.id.ll_share_session).setOnClickListener(v -> trackAppClick("wx_session_view", "share_wx_session_click", SendMessageToWX.Req.WXSceneSession));

        shareDialog = new BottomSheetDialog(this, R.style.bottom_sheet_dialog);
        shareDialog.setContentView(view);
        // Cancelling the sheet by back, by an outside touch or by the swipe handled below replies
        // code 1 to the stored share request.
        shareDialog.setOnCancelListener(dialog -> finishShare(1));
        BottomSheetBehavior behavior = BottomSheetBehavior.from(((View) view.getParent()));
        // With the peek height equal to the screen height, the collapsed sheet already shows its
        // full content.
        behavior.setPeekHeight(ScreenUtils.getScreenHeight(this));
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // When swiped away, the sheet is cancelled (so the pending share reports code 1) and
                // its state is reset to collapsed, so the next show() is not already hidden.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    shareDialog.cancel();
                    behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadInitialUrl() {
        String initialUrl = getInitialUrl();
        webView.loadUrl(initialUrl);
    }

    private String getInitialUrl() {
        // An empty or missing initialUrl preference falls back to the main URL from the app's URL
        // config.
        String url = (String) SpUtils.get(this, "initialUrl", "");
        if (TextUtils.isEmpty(url)) {
            return BaseApplication.getContext().getUrlConfig().getMainUrl();
        }
        return url;
    }


    /**
     * Package-visible so the login callback classes can reply. A null map becomes an empty JSON
     * object. Code 0 means success in the handlers here, and other values are failure codes
     * defined by each handler.
     */
    void sendCallback(int callbackId, int code, String message, Map data) {
        JSONObject jsonObject;
        if (data != null) {
            jsonObject = new JSONObject(data);
        } else {
            jsonObject = new JSONObject();
        }
        webView.sendCallback(callbackId, code, message, jsonObject);
    }

    @MissileTarget
    public void onWebViewSetting(WebViewSetting event) {
        // Orientation is applied first, then the idle policy, both from the same settings object.
        applyOrientation(event);
        applyIdlePolicy(event);
    }

    @MissileTarget
    public void onHuaweiLoginEvent(HuaweiLoginEvent event) {
        // The sign-in code is mapped to a reply. -1005 becomes code 1 with no data, and 0 with an
        // account becomes 0 plus accessToken. Any other code is sent negative: 6 becomes -6 and -3
        // stays -3. A 0 with a null account also falls to the last branch and is sent as 0 without
        // a token.
        HMSAgent.Hwid.signIn(true, (code, signInHuaweiId) -> {
            Logger2.tag("AbsWebViewActivity").i("onResult->%s", code);
            if (code == -1005) {
                sendCallback(event.getCallbackId(), 1, "", null);
            } else if (code == 0 && signInHuaweiId != null) {
                sendCallback(event.getCallbackId(), 0, "",
                        ImmutableMap.of("accessToken", signInHuaweiId.getAccessToken()));
            } else {
                if (code > 0) {
                    code = 0 - code;
                }
                sendCallback(event.getCallbackId(), code, "", null);
            }
        });
    }

    @MissileTarget
    public void onOpenDialogEvent(OpenDialogEvent event) {
        int callbackId = event.getCallbackId();
        // Each click replies with the button index and bean, but only when the bean is non-null.
        // The dialog is then tracked with the clicked index, and dismissAllowingStateLoss lets a
        // click after state saving close it without throwing.
        DialogManager.Companion.show(getSupportFragmentManager(),
                "OpenDialog", event.getOpenDialog(), new DialogManager.DialogCallback() {
                    @Override
                    public void onButtonClick(@NotNull DialogManager dialogManager,
                                  @NotNull View view, @Nullable JSONObject bean) {
                        // The tag under R.id.buttonIndex must be an Integer on every button view,
                        // or this cast throws.
                        int index = (int) view.getTag(R.id.buttonIndex);
                        if (bean != null) {
                            sendCallback(callbackId, 0, "", ImmutableMap.of("buttonIndex",index,
                                    "button",bean));
                        }
                        OpenDialog openDialog = event.getOpenDialog();
                        openDialog.setIndex(index);
                        PingbackManager.getInstance().track(JsonObjectUtils.toJsonObject(openDialog));
                        dialogManager.dismissAllowingStateLoss();
                    }
                });
    }


    @MissileTarget
    public void onAccessTokenEvent(AccessTokenEvent event) {
        // Uploads the push device id and platform held in PushMemoryField through
        // reportPushDevice.
        reportPushDevice(PushMemoryField.pushDeviceId, PushMemoryField.pushPlat);
    }

    @MissileTarget
    public void onXiaomiLoginEvent(XiaoMiLoginEvent event) {
        // The login results are only logged. No reply is sent to the page from here.
        xiaomiUnionManager.login(0, new XiaomiLoginCallback() {
            @Override
            public void onNotLogin() {
            }

            @Override
            public void onSuccess(Map<String, Object> abilitiesMap) {
                Logger2.tag("AbsWebViewActivity").i("xiaomiLogin-> Success!");
            }

            @Override
            public void onFailure(int errorCode) {
                Logger2.tag("AbsWebViewActivity").i("xiaoMiLogin onFailure->%d", errorCode);
            }
        });
    }

    @MissileTarget
    public void onWebReadyEvent(WebReadyEvent event) {

    }

    @MissileTarget
    public void onQuitAppEvent(QuitAppEvent event) { //APP退出事件
        // Finishes this activity first, then exits the whole app.
        finish();
        com.blankj.utilcode.util.AppUtils.exitApp();
    }

    protected void reportPushDevice(String deviceId, String platType) {
        // Only the push fields are filled. Both ad ids are sent as empty strings.
        reportDevice("", "", deviceId, platType);
    }

    @MissileTarget
    public void onUserInfoEvent(UserInfoEvent event) {
        // The push alias is the current pingback user id written as text.
        PushTargetManager.getInstance().setAlias(String.valueOf(PingbackUserInfo.getUserId()));
    }

    /**
     * 上传服务器端广告标识IDFA/和推送设备PUSH_ID
     */
    private void reportDevice(String googleAdId, String localIdfa, String pushDeviceId, String pushPlat) {
        UserDevice userDevice = new UserDevice(googleAdId, localIdfa, pushDeviceId, pushPlat);
        // Runs on IO, delivers on the main thread and retries through RetryWithDelay(3). Success
        // is ignored and only the final error is logged. The disposable joins the shared
        // container, so onDestroy cancels an upload that is still pending.
        Disposable d =    ApiClient.getService().uploadUserDevice(userDevice).compose(SchedulerUtils.ioToMain()).retryWhen(new RetryWithDelay(3))
                .subscribe((baseResult) -> {
                }, throwable ->

                        Logger2.tag("AbsWebViewActivity").w("上报服务器端广告标识IDFA/和推送设备PUSH_ID异常, 具体见 \n "
                                + throwable.getMessage()
                        )
                );
        disposables.add(d);

    }

    /**
     * web 到 APP 打开界面规则
     */
    @MissileTarget
    public void onOpenView(OpenView event) {
        // Replies 0 when handleOpenUri routed the URL, and 1 otherwise, including when decoding
        // throws.
        boolean schemeHandled;
        try {
            SchemeResult schemeResult = handleOpenUri(Uri.parse(event.getUrl()));
            schemeHandled = schemeResult.getSchemeHandled();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            schemeHandled = false;
        }
        sendCallback(event.getCallbackId(), !schemeHandled ? 1 : 0, "", null);
    }

    /**
     * 按 uri 路径打开主页面或新的 web 窗口
     */
    protected SchemeResult handleOpenUri(Uri uri) throws UnsupportedEncodingException {
        // Slashes are stripped from the path, so /mainWeb, mainWeb/ and /main/Web all match
        // mainWeb. mainWeb hands the path to openMainWeb. web opens WebWindowActivity and passes
        // hideTopBar, orientation and present as raw strings. Any other path leaves both flags at
        // SchemeResult's defaults.
        SchemeResult result = new SchemeResult();
        if (uri != null) {
            String uriPath = uri.getPath();
            if (uriPath != null) {
                uriPath = uriPath.replace("/", "");
                if ("mainWeb".equals(uriPath)) {
                    // getQueryParameter already decodes once, and URLDecoder decodes again. A
                    // literal + in the path therefore becomes a space, and %25 ends up as %.
                    openMainWeb(URLDecoder.decode(uri.getQueryParameter("path"), Charsets.UTF_8.name()));
                    result.setSchemeHandled(true);
                    result.setLoadInApp(false);
                } else if ("web".equals(uriPath)) {
                    WebWindowActivity.launch(this, URLDecoder.decode(uri.getQueryParameter("path"), Charsets.UTF_8.name()),
                            uri.getQueryParameter("hideTopBar"),
                            uri.getQueryParameter("orientation"),
                            uri.getQueryParameter("present")
                    );
                    result.setSchemeHandled(true);
                    result.setLoadInApp(true);
                }
            }
        }
        return result;
    }

    protected abstract void openMainWeb(String url);

    /**
     * ONLY_SELF and EXCLUDE_SELF compare the event's ownerId with this activity's hashCode, so a
     * sender targeting one window must store that value. ONLY_MAIN and EXCLUDE_MAIN go by whether
     * this is a MainWebViewActivity. Any other type returns false.
     */
    protected boolean shouldHandle(Missile event) {
        switch (event.getType()) {
            case ALL:
                return true;
            case ONLY_SELF:
                return event.getOwnerId() == hashCode();
            case EXCLUDE_SELF:
                return event.getOwnerId() != hashCode();
            case ONLY_MAIN:
                return this instanceof MainWebViewActivity;
            case EXCLUDE_MAIN:
                return !(this instanceof MainWebViewActivity);
        }
        return false;
    }


    @Override
    public void onAppForeground() {
        Logger2.tag("AbsWebViewActivity").d(" App onAppForeground");
        // Order on return: the page learns it is shown, gets the current network state, the
        // payment result is refreshed, and then a share that WeChat reported as successful is
        // answered.
        webView.callWebWithData("appShow", null, null);

        NetworkEvent networkEvent = new NetworkEvent(NetStatusUtils.isConnected(this), NetStatusUtils.getNetType());
        webView.callWebWithData("networkChange", networkEvent.toJsonObj(), null);

        payHelper.refreshPayResult();
        // onSuccess in shareTo only sets this flag. The success reply with code 0 is sent here,
        // and the flag is cleared so it is sent once.
        if (pendingShare) {
            finishShare(0);
            pendingShare = false;
        }
    }

    @Override
    public void onAppBackground() {
        Logger2.log("AbsWebViewActivity", "AbsWebViewActivity App   onAppBackground ");
        webView.callWebWithData("appHide", null, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkEvent(NetworkEvent networkEvent) {
        // The page is told first, then the subclass hook runs with the same online flag and
        // network type.
        webView.callWebWithData("networkChange", networkEvent.toJsonObj(), null);
        onNetworkChanged(networkEvent.isOnline(), networkEvent.getNetType());
    }

    protected void onNetworkChanged(boolean isOnLine, String netType) {

    }

    protected void onPageTitleChanged(String title) {

    }

    /**
     * 配置变化时重新布局 WebView
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger2.tag("AbsWebViewActivity").d("onConfigurationChanged");
        relayoutWebView();
    }

    private void relayoutWebView() {
        // Each branch sets the same width and height: the screen width, and getScreenHeight(),
        // which subclasses can override. The log reads getHeight() before the new layout pass, so
        // it shows the old height.
        if (ScreenUtils.hasNotch(this)) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                webView.getLayoutParams().width = ScreenUtils.getScreenWidth(this);

            } else {
                webView.getLayoutParams().width = ScreenUtils.getScreenWidth(this);
            }
            webView.getLayoutParams().height = getScreenHeight();
            webView.requestLayout();
        } else {
            //设置宽度和高度的
            webView.getLayoutParams().width = ScreenUtils.getScreenWidth(this);
            webView.getLayoutParams().height = getScreenHeight();
            webView.requestLayout();
        }
        Logger2.tag("AbsWebViewActivity").i("reLayoutWebView screenHeight->%d, webViewHeight->%d",
                getScreenHeight(), webView.getHeight());
    }

    @Override
    protected void bindViews() {
        // webView and scrollView are used without null checks, so every subclass layout needs
        // those ids. The other four views are null-checked wherever they are used.
        webView = findViewById(R.id.webView);
        scrollView = findViewById(R.id.scrollView);
        loadingRL = findViewById(R.id.loadingRL);
        errorLayout = findViewById(R.id.errorLayout);
        wxQRCodeLayout = findViewById(R.id.wxQRCodeLayout);
        progressBar = findViewById(R.id.progressBar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registers for EventBus and builds the handler map. It then hands webView and the shared
        // disposables to the helpers. PowerUtils is set up here and is resumed and paused with the
        // activity.
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        registerMissileTargets();
        // webView is handed to audioController and payHelper here, so it must be assigned by the
        // time super.onCreate returns.
        audioController.setWebView(webView);
        payHelper.bind(this, webView, disposables);

        PowerUtils.Companion.init(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        // LAYER_TYPE_NONE undoes the software layer that onPause sets, before the base resume
        // runs.
        webView.setLayerType(View.LAYER_TYPE_NONE,null);
        super.onResume();
        audioController.resumeAll();
        PowerUtils.Companion.getInstance().resume();
    }

    @Override
    protected void onPause() {
        // The WebView is switched to a software layer before pausing, and audio is paused along
        // with it.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        super.onPause();
        audioController.pauseAll();
        PowerUtils.Companion.getInstance().pause();
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed before the base class. After that come EventBus, the foreground
        // listener, audio, payment, subscriptions and speech, in that order.
        if (webView !=null) {
            webView.destroy();
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        BaseApplication.getContext().removeAppForegroundListener(this);

        audioController.detach();
        payHelper.release();

        // Cancels pending subscriptions, including device uploads and anything payHelper added
        // through the shared container.
        disposables.clear();//结束所有事件
        if (speechManager != null) {
            speechManager.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // In the main activity, back is first sent to the page as goBack. The default back runs
        // only when the page answers, posted to the UI thread. If the page never answers, back
        // does nothing. Other activities go back at once.
        if (this instanceof MainWebViewActivity) {
            webView.callWebWithData("goBack", null, result -> runOnUiThread(() -> {
                AbsWebViewActivity.super.onBackPressed();
            }));
        } else {
            super.onBackPressed();
        }
    }

    @MissileTarget
    public void onBackEvent(BackEvent event) {
        // Steps back in WebView history when it can. Otherwise it calls the base back directly,
        // skipping the goBack round trip in onBackPressed.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadUrlEvent(ReloadUrlEvent event) {
        loadInitialUrl();
    }

    @MissileTarget
    public void onCloseWebView(CloseWebview webclose) { //退出web栈
        // The main activity reloads the main URL after TonicEngine maps it, instead of finishing.
        // Any other window simply finishes.
        if (this instanceof MainWebViewActivity) {
            String mainWeb = BaseApplication.getContext().getUrlConfig().getMainUrl();
            String finalMainWeb = TonicEngine.Companion.getInstance().getUrlMapper().map(mainWeb);
            webView.loadUrl(finalMainWeb);
        } else {
            finish();
        }
    }

    @MissileTarget
    public void onAudioControl(AudioControl control) {
        audioController.handleControl(control);
    }

    @MissileTarget
    public void onPlaceOrder(PlaceOrder placeOrder) {
        payHelper.placeOrder(placeOrder, xiaomiUnionManager);
    }

    @MissileTarget
    public void onBroadcastEvent(Broadcast broadcast) {
        webView.callWebWithData("broadcast", JsonObjectUtils.toJsonObject(broadcast), null);
    }

    @MissileTarget
    public void onMarketRatingEvent(MarketRatingEvent event) {
        int callbackId = event.getCallbackId();
        // Reply codes: -1 when no app store is installed (sent before trying), 0 when the store
        // opens, and -2 when opening it fails.
        if (!AppStoreUtils.instance.isAppStoreInstalled(this)) {
            sendCallback(callbackId, -1, "没有找到可用应用市场", null);
            return;
        }

        AppStoreUtils.instance.gotoAppStore(this, new AppStoreUtils.MarketCallback() {
            @Override
            public void onSuccess() {
                sendCallback(callbackId, 0, "", null);
            }

            @Override
            public void onFailure() {
                sendCallback(callbackId, -2, "打开应用市场发生错误", null);
            }
        });
    }

    @MissileTarget
    public void onWechatLoginEvent(WechatLoginEvent event) {
        // Results arrive through WechatLoginCallback, which may show the QR code layout instead of
        // replying at once.
        WxShareHelper.getInstance(this).login(new WechatLoginCallback(this, event));
    }

    @MissileTarget
    public void onRecordEvent(RecordEvent event) {
        // Only asks for the microphone permission. It replies 0 when granted, and 1 plus a tracked
        // denial when refused. Recording itself starts with StartRecord.
        permissionHelper.request(getResources().getString(R.string.permission_audio), new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(String... permissions) {
                sendCallback(event.getCallbackId(), 0, "", null);
            }

            @Override
            public void onDenied(String... permissions) {
                sendCallback(event.getCallbackId(), 1, "", null);
                trackPermissionDenied(permissions);
            }
        }, Manifest.permission.RECORD_AUDIO);
    }

    @MissileTarget
    public void onPlayBackEvent(PlayBackEvent event) {
        audioController.onPlaybackEvent(event);
    }

    @MissileTarget
    public void onClearAudioEvent(ClearAudioEvent event) {
        AudioPathCache.instance.clearCache();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSessionChangedEvent(SessionEvent sessionEvent) {
        // Tracks an enter trace carrying the current page URL, unless the activity is finishing or
        // has no WebView.
        if (!isFinishing() && webView != null) {
            EnterTrace enterTrace = new EnterTrace(sessionEvent.getEnterType(), webView.getUrl());
            PingbackManager.getInstance().track(enterTrace);
        }
    }

    /**
     * Only switches between these modes: portrait is applied when the current request is LANDSCAPE
     * or SENSOR_LANDSCAPE, and landscape when it is PORTRAIT or SENSOR_PORTRAIT. Other current
     * requests, and values other than "portrait" and "landscape", leave the orientation unchanged.
     * A landscape request sets fixed landscape even on tablets.
     */
    private void applyOrientation(WebViewSetting event) {
        String orientation = event.getOrientation();
        Logger2.tag("AbsWebViewActivity").i("onWebViewSetting->%s,  orientation %b", orientation, getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (!TextUtils.isEmpty(orientation)) {
            if (orientation.equals("portrait")
                    && (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (orientation.equals("landscape")
                    && (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }


    private void applyIdlePolicy(WebViewSetting event) {
        int idlePolicy = event.getIdlePolicy();
        Logger2.tag("AbsWebViewActivity").i("onWebViewSetting, idlePolicy->%d", idlePolicy);

        ConfigModel config = ConfigManager.getInstance().getConfig();
        int timeMax;
        // Without a loaded config, the limit defaults to 10 × 60 × 1000 = 600000. Otherwise
        // os_wake_time is passed unchanged.
        if (config == null) {
            timeMax = 10 * 60 * 1000;
        } else {
            timeMax = config.getOs_wake_time();
        }
        PowerUtils.Companion.getInstance().setIdlePolicy(idlePolicy, timeMax);
    }

    @MissileTarget
    public void onShareEvent(ShareEvent event) {
        // Stores the request, replacing any earlier unanswered one, then shows the sheet. The
        // reply comes later from finishShare or from onAppForeground.
        shareEvent = event;

        if (shareDialog != null) {
            shareDialog.show();
        }
    }

    private void trackAppClick(String viewName, String eventName, int scene) {
        // Clicks are ignored once the activity is finishing or destroyed. Otherwise the click is
        // tracked before the share starts.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        AppClickTrace appClickTrace = new AppClickTrace(viewName, eventName);
        PingbackManager.getInstance().track(appClickTrace);
        shareTo(scene);
    }

    private void shareTo(int scene) {
        // pendingShare is reset so an earlier success cannot answer this share. Cancel and error
        // pass WeChat's code to finishShare, authorization replies 0 at once, and success only
        // dismisses the sheet and defers the reply to onAppForeground.
        Share share = shareEvent.getShare();
        pendingShare = false;
        WxShareHelper.getInstance(this).share(scene, share, new WxShareHelper.ShareCallback() {
            @Override
            public void onCancel(int code) {
                finishShare(code);
            }

            @Override
            public void onAuthorized() {
                finishShare(0);
            }

            @Override
            public void onSuccess() {
                shareDialog.dismiss();
                pendingShare = true;
            }

            @Override
            public void onError(int code) {
                finishShare(code);
            }
        });
    }

    private void finishShare(int code) {
        // Dismisses the sheet and replies to the stored request's callback id. It is reached from
        // cancel, from a swipe-down (through cancel), from WeChat results and from
        // onAppForeground.
        shareDialog.dismiss();
        sendCallback(shareEvent.getCallBackId(), code, "", null);
    }

    @MissileTarget
    public void onStartRecord(final StartRecord event) {
        Logger2.tag("AbsWebViewActivity").i("onEvent->%s", event.toString());
        // Values that SpeechManager produces are forwarded to webView.callWeb. Scoring results
        // come back as speechEvent with event success, fileTooSmall or error. The end of recording
        // is pushed separately as recordingEnd with its path and duration.
        speechManager.start(event, web -> webView.callWeb(web.toString()), new SpeechManager.SpeechCallback() {
            @Override
            public void onSuccess(String data) {
                sendSpeechEvent(event, data, "", "success");
            }

            @Override
            public void onTooSmall(String msg) {
                sendSpeechEvent(event, "", msg, "fileTooSmall");
            }

            @Override
            public void onError(String msg) {
                sendSpeechEvent(event, "", msg, "error");
            }
        }, (path, duration) -> {
            try {
                webView.callWebWithData("recordingEnd", new JSONObject().put("path", path)
                        .put("duration", duration), null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    @MissileTarget
    public void onStopRecord(StopRecord event) {
        speechManager.stop();
    }

    /**
     * Builds the payload from the request's path and scoreType plus the result. Empty data becomes
     * an empty object, and non-empty data must be a JSON object string. If parsing or a put fails,
     * callWeb("speechEvent") is sent with no payload.
     */
    private void sendSpeechEvent(StartRecord event, String data, String msg, String eventName) {
        if (webView == null) {
            return;
        }
        try {
            JSONObject obj = new JSONObject();
            if (!TextUtils.isEmpty(data)) {
                obj = new JSONObject(data);
            }

            webView.callWebWithData("speechEvent", new JSONObject().put("path", event.getPath())
                            .put("msg", msg)
                            .put("data", obj)
                            .put("scoreType", event.getScoreType())
                            .put("event", eventName)
                    , null);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger2.tag("AbsWebViewActivity").i("speechEvent->%s", e.getMessage());
            webView.callWeb("speechEvent");
        }
    }
}
