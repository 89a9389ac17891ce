/*
 * Connects a web page's JavaScript calls to native app features: each public method is a bridge
 * entry point that takes a JSON message, and all but quitApp turn it into a typed CallInfo through
 * ParseJson. Methods that take a JsCallbackHandler mostly answer at once by completing a
 * CallbackInfo that carries the call's callback id and a result code. Methods without a handler
 * post an event that carries the callback id, so whoever receives the event owns the reply. Every
 * event goes out through postMissile, tagged with the owner's hash. The storage methods keep
 * PingbackUserInfo in step with what they write or remove, and loadPkg replies later from download
 * listener callbacks.
 */
package com.dratavia.KidReading.bookbook.jsapi;

import android.Manifest;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;

import com.google.gson.reflect.TypeToken;
import com.dratavia.KidReading.bookbook.event.AccessTokenEvent;
import com.dratavia.KidReading.bookbook.event.BackEvent;
import com.dratavia.KidReading.bookbook.event.ClearAudioEvent;
import com.dratavia.KidReading.bookbook.event.HuaweiLoginEvent;
import com.dratavia.KidReading.bookbook.event.MarketRatingEvent;
import com.dratavia.KidReading.bookbook.event.OpenDialogEvent;
import com.dratavia.KidReading.bookbook.event.PlayBackEvent;
import com.dratavia.KidReading.bookbook.event.QuitAppEvent;
import com.dratavia.KidReading.bookbook.event.RecordEvent;
import com.dratavia.KidReading.bookbook.event.ShareEvent;
import com.dratavia.KidReading.bookbook.event.StopRecord;
import com.dratavia.KidReading.bookbook.event.UserInfoEvent;
import com.dratavia.KidReading.bookbook.event.WebReadyEvent;
import com.dratavia.KidReading.bookbook.event.WechatLoginEvent;
import com.dratavia.KidReading.bookbook.event.XiaoMiLoginEvent;
import com.dratavia.KidReading.bookbook.event.extensions.EventBusExtKt;
import com.dratavia.KidReading.bookbook.event.extensions.ReceiveType;
import com.dratavia.KidReading.bookbook.jsapi.model.Ability;
import com.dratavia.KidReading.bookbook.jsapi.model.AudioControl;
import com.dratavia.KidReading.bookbook.jsapi.model.Broadcast;
import com.dratavia.KidReading.bookbook.jsapi.model.CloseWebview;
import com.dratavia.KidReading.bookbook.jsapi.model.Key;
import com.dratavia.KidReading.bookbook.jsapi.model.List;
import com.dratavia.KidReading.bookbook.jsapi.model.LoadPackageProgress;
import com.dratavia.KidReading.bookbook.jsapi.model.Network;
import com.dratavia.KidReading.bookbook.jsapi.model.OpenView;
import com.dratavia.KidReading.bookbook.jsapi.model.PingBack;
import com.dratavia.KidReading.bookbook.jsapi.model.Pkg;
import com.dratavia.KidReading.bookbook.jsapi.model.PlaceOrder;
import com.dratavia.KidReading.bookbook.jsapi.model.Share;
import com.dratavia.KidReading.bookbook.jsapi.model.StartRecord;
import com.dratavia.KidReading.bookbook.jsapi.model.Type;
import com.dratavia.KidReading.bookbook.jsapi.model.WebViewSetting;
import com.dratavia.KidReading.bookbook.utils.AppStoreUtils;
import com.dratavia.kidreading.basic.base.BaseApplication;
import com.dratavia.kidreading.basic.bean.AssetModel;
import com.dratavia.kidreading.basic.dsbridge.JsCallbackHandler;
import com.dratavia.kidreading.basic.dsbridge.model.CallInfo;
import com.dratavia.kidreading.basic.dsbridge.model.CallbackInfo;
import com.dratavia.kidreading.basic.json.JsonObjectParser;
import com.dratavia.kidreading.basic.log.AppLogger;
import com.dratavia.kidreading.basic.utils.JsonObjectUtils;
import com.dratavia.kidreading.basic.utils.NetStatusUtils;
import com.dratavia.kidreading.basic.utils.SpUtils;
import com.dratavia.kidreading.pingback.PingbackUserInfo;
import com.dratavia.kidreading.pingback.TraceAgent;
import com.dratavia.kidreading.pingback.bean.CanIUseTrace;
import com.dratavia.kidreading.pingback.bean.ManifestDownloadTrack;
import com.dratavia.tonic.TonicEngine;
import com.dratavia.tonic.download.TonicDownloadEngine;

import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public class JsApi {
    private static final String TAG = "JsDrataviaApi";
    /**
     * Hash code of the object passed to the constructor, fixed for this instance's lifetime;
     * postMissile attaches it to every event so receivers can be matched against this owner.
     */
    private int mOwnerId;

    public JsApi(Object owner) {
        mOwnerId = owner.hashCode();
    }

    /**
     * Single route for all events from this bridge; the ReceiveType given by each caller, together
     * with mOwnerId, is handed unchanged to EventBusExtKt.postMissile.
     */
    private void postMissile(ReceiveType type, Object data) {
        EventBusExtKt.postMissile(type, mOwnerId, data);
    }

    @Keep
    @JavascriptInterface
    public Object broadcast(Object msg, JsCallbackHandler handler) {
        // The parsed data is forwarded as-is with EXCLUDE_SELF, and the caller gets code 0 right
        // away without waiting for any receiver.
        CallInfo<Broadcast> result = ParseJson.parseJson(msg.toString(), new TypeToken<CallInfo<Broadcast>>() {
        });
        postMissile(ReceiveType.EXCLUDE_SELF, result.getData());
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.setCallbackId(result.getCallbackId());
        callbackInfo.setCode(0);
        handler.complete(callbackInfo.toString());
        return msg;
    }

    @Keep
    @JavascriptInterface
    public Object canIUse(Object msg, JsCallbackHandler handler) {
        CallbackInfo callbackInfo = new CallbackInfo();
        // Reports whether a named ability is usable: code 0 means usable, other codes depend on
        // the ability, and every branch also records the ability and its code with TraceAgent.
        CallInfo<Ability> result = ParseJson.parseJson(msg.toString(), new TypeToken<CallInfo<Ability>>() {
        });
        int callbackId = result.getCallbackId();
        String ability = result.getData().getAbility();
        callbackInfo.setCallbackId(callbackId);
        // The ability field must be present, because a Java switch on a null String throws
        // NullPointerException before any case is tried.
        switch (ability) {
            case "network":
                // Offline gives code 1 and online gives code 0; for example, with no connection
                // the page gets code 1 and data whose availability is false, plus the type
                // NetStatusUtils reports.
                int code = !NetStatusUtils.isNetworkAvailable(BaseApplication.getContext()) ? 1 : 0;
                callbackInfo.setCode(code);
                callbackInfo.setData(new Network(NetStatusUtils.getNetworkType(), NetStatusUtils.isNetworkAvailable(BaseApplication.getContext())).toJsonObj());
                TraceAgent.Factory.getInstance().trackCanIUse(new CanIUseTrace(ability, code));
                break;
            case "record":
                // With RECORD_AUDIO granted, the reply is code 0 at once; without it, a
                // RecordEvent carrying the callback id is posted and the method returns before
                // handler.complete, so the page waits for that later reply.
                if (androidx.core.content.ContextCompat.checkSelfPermission(BaseApplication.getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    // The reply is left to the permission request triggered by RecordEvent
                    callbackInfo.setCode(1);
                    postMissile(ReceiveType.ONLY_SELF, new RecordEvent(callbackId));
                    TraceAgent.Factory.getInstance().trackCanIUse(new CanIUseTrace(ability, 1));
                    return msg;
                } else {
                    callbackInfo.setCode(0);
                    TraceAgent.Factory.getInstance().trackCanIUse(new CanIUseTrace(ability, 0));
                }
                break;
            case "marketRating":
                boolean isAppStoreInstall = AppStoreUtils.instance.isAppStoreInstalled(BaseApplication.getContext());
                // A missing store gives 2 rather than the 1 used for unknown abilities, so the
                // page can tell "no store" apart from "not supported".
                int marketCode = isAppStoreInstall ? 0 : 2;
                callbackInfo.setCode(marketCode);
                TraceAgent.Factory.getInstance().trackCanIUse(new CanIUseTrace(ability, marketCode));
                break;
            default:
                // Any ability name not listed above, including a misspelled one, is answered as
                // unsupported with code 1.
                callbackInfo.setCode(1);
                TraceAgent.Factory.getInstance().trackCanIUse(new CanIUseTrace(ability, 1));
                break;
        }
        handler.complete(callbackInfo.toString());
        return msg;
    }

    @Keep
    @JavascriptInterface
    public Object checkPkg(Object msg, JsCallbackHandler handler) {
        CallInfo<Pkg> result = ParseJson.parseJson(msg.toString(), new TypeToken<CallInfo<Pkg>>() {
        });
        int callbackId = result.getCallbackId();
        Pkg pkg = result.getData();
        // The engine's status code for this package type and item is passed to the page unchanged,
        // so its meaning comes from TonicEngine.
        int code = TonicEngine.Companion.getInstance().checkPackage(pkg.getType(), pkg.getItem());
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.setCallbackId(callbackId);
        callbackInfo.setCode(code);
        handler.complete(callbackInfo.toString());
        return msg;
    }

    @Keep
    @JavascriptInterface
    public Object clearPlayback(Object msg, JsCallbackHandler handler) {
        CallInfo<Object> result = ParseJson.parseJson(msg.toString(), new TypeToken<CallInfo<Object>>() {
        });
        // Only signals playback clearing to the owner; the reply carries the callback id and no
        // explicit code.
        postMissile(ReceiveType.ONLY_SELF, new ClearAudioEvent());
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.setCallbackId(result.getCallbackId());
        handler.complete(callbackInfo.toString());
        return msg;
    }

    @Keep
    @JavascriptInterface
    public Object clearStorage(Object msg, JsCallbackHandler handler) {
        CallInfo<Object> result = ParseJson.parseJson(msg.toString(), new TypeToken<CallInfo<Object>>() {
        });
        int callbackId = result.getCallbackId();
        // Wipes every stored key, then resets the pingback user id to 0 so later tracking no
        // longer carries the user whose data was just removed.
        SpUtils.clear();
        PingbackUserInfo.INSTANCE.setUserId(0);
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.setCallbackId(callbackId);
        handler.complete(callbackInfo.toString());
        return msg;
    }

    @Keep
    @JavascriptInterface
    public Object closeWebview(Object msg, JsCallbackHandler handler) {
        CallInfo<Object> result = ParseJson.parseJson(msg.toString(), new TypeToken<CallInfo<Object>>() {
        });
        postMissile(ReceiveType.ONLY_SELF, new CloseWebview());
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.setCallbackId(result.getCallbackId());
        callbackInfo.setCode(0);
        handler.complete(callbackInfo.toString());
        return msg;
    }

    @Keep
    @JavascriptInterface
    public Object console(Object msg, JsCallbackHandler handler) {
        CallInfo<Key> result = ParseJson.parseJson(msg.toString(), new TypeToken<CallInfo<Key>>() {
        });
        int callbackId = result.getCallbackId();
        Key key = result.getData();
        // Web-side log lines are written through AppLogger under this class's tag, with the key
        // and value joined into one message.
        AppLogger.log(TAG, "web-log: key:" + key.getKey() + " value:" + key.getValue());
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.setCallbackId(callbackId);
        handler.complete(callbackInfo.toString());
        return msg;
    }

    @Keep
    @JavascriptInterface
    public Object getAppInfo(Object msg, JsCallbackHandler handler) {
        CallInfo<Type> result = ParseJson.parseJson(msg.toString(), new TypeToken<CallInfo<Type>>() {
        });
        int callbackId = result.getCallbackId();
        JSONObject jsonObject = new JSONObject();
        String type = result.getData().getType();

        // Only the "pingback" type fills the data; any other or missing type gets an empty JSON
        // object with the same callback id.
        if ("pingback".equals(type)) {
            PingBack pingBack = new PingBack(
                    PingbackUserInfo.INSTANCE.getTraceId(),
                    PingbackUserInfo.INSTANCE.getSessionId(),
                    PingbackUserInfo.INSTANCE.getSessionStartTime()
            );
            jsonObject = JsonObjectUtils.toJsonObject(pingBack);
        }

        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.setCallbackId(callbackId);
        callbackInfo.setData(jsonObject);
        handler.complete(callbackInfo.toString());
        return msg;
    }

    @Keep
    @JavascriptInterface
    public Object getHuaweiAuthCode(Object msg) {
        CallInfo<Object> result = ParseJson.parseJson(msg.toString(), new TypeToken<CallInfo<Object>>() {
        });
        // No handler is taken here: the HuaweiLoginEvent carries the callback id so the login flow
        // can answer the page when it finishes.
        postMissile(ReceiveType.ONLY_SELF, new HuaweiLoginEvent(result.getCallbackId()));
        return msg;
    }

    @Keep
    @JavascriptInterface
    public Object getStorage(Object msg, JsCallbackHandler handler) {
        CallInfo<Key> result = ParseJson.parseJson(msg.toString(), new TypeToken<CallInfo<Key>>() {
        });
        int callbackId = result.getCallbackId();
        String key = result.getData().getKey();
        // A missing key yields the default "", and the cast assumes a String was stored, which
        // holds for values written by setStorage.
        String value = (String) SpUtils.get(BaseApplication.getContext(), key, "");
        Log.e(TAG, "getStorage: " + key);
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.setCallbackId(callbackId);
        // The value goes back inside a Key with an empty key name, so the page reads only the
        // value field.
        callbackInfo.setData(new Key("", value).toJsonObj());
        handler.complete(callbackInfo.toString());
        return msg;
    }

    @Keep
    @JavascriptInterface
    public Object getWeixinAuthCode(Object msg) {
        CallInfo<Object> result = ParseJson.parseJson(msg.toString(), new TypeToken<CallInfo<Object>>() {
        });
        // Like the other auth-code calls, the reply is left to the receiver of WechatLoginEvent,
        // which gets the callback id.
        postMissile(ReceiveType.ONLY_SELF, new WechatLoginEvent(result.getCallbackId()));
        return msg;
    }

    @Keep
    @JavascriptInterface
    public Object getXiaomiAuthCode(Object msg) {
        CallInfo<Object> result = ParseJson.parseJson(msg.toString(), new TypeToken<CallInfo<Object>>() {
        });
        // The reply comes from whoever handles XiaoMiLoginEvent, using the callback id it carries.
        postMissile(ReceiveType.ONLY_SELF, new XiaoMiLoginEvent(result.getCallbackId()));
        return msg;
    }

    @Keep
    @JavascriptInterface
    public Object goBack(Object msg, JsCallbackHandler handler) {
        CallInfo<Object> result = ParseJson.parseJson(msg.toString(), new TypeToken<CallInfo<Object>>() {
        });
        // Navigation itself is left to the BackEvent receiver; the page is told code 0 without
        // waiting for it.
        postMissile(ReceiveType.ONLY_SELF, new BackEvent());
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.setCallbackId(result.getCallbackId());
        callbackInfo.setCode(0);
        handler.complete(callbackInfo.toString());
        return msg;
    }

    @Keep
    @JavascriptInterface
    public Object loadPkg(Object msg, JsCallbackHandler handler) {
        CallInfo<Pkg> result = ParseJson.parseJson(msg.toString(), new TypeToken<CallInfo<Pkg>>() {
        });
        int callbackId = result.getCallbackId();
        Pkg pkg = result.getData();
        String progressAction = pkg.getProgressAction();
        // With no progressAction the listener stays null, and this method never calls
        // handler.complete itself, so nothing here answers the page in that case.
        TonicDownloadEngine.PreloadListener preloadListener = null;
        if (!TextUtils.isEmpty(progressAction)) {
            preloadListener = new TonicDownloadEngine.PreloadListener(callbackId) {

                // Makes sure the call is answered once, whichever of onProgress, onError or
                // onNoNeedDownload reaches an end first; getAndSet in the latter two checks and
                // marks in one step.
                AtomicBoolean isComplete = new AtomicBoolean(false);
                // One progress object is reused for every update, and its total and loaded fields
                // are overwritten before each push.
                LoadPackageProgress loadPackageProgress = new LoadPackageProgress();

                @Override
                public void onComplete(@NotNull ManifestDownloadTrack track, @NotNull HashSet<AssetModel> assets) {

                }

                @Override
                public void onProgress(int total, int downloaded, int failed) {
                    // Once every item is processed, answer the call once; until then send progress
                    if (isComplete.get()) return;
                    // Counts failures as processed: total 10 with 8 downloaded and 2 failed gives
                    // 10 >= 10, so the call ends with code 1; total 0 ends at once with code 0.
                    if ((downloaded+failed)>=total){
                        isComplete.set(true);
                        CallbackInfo callbackInfo = new CallbackInfo();
                        // getCallbackId returns the id given to the PreloadListener constructor,
                        // which is the id of the loadPkg call.
                        callbackInfo.setCallbackId(getCallbackId());
                        callbackInfo.setCode(failed>0?1:0);
                        handler.complete(callbackInfo.toString());
                        return;
                    }
                    loadPackageProgress.setTotal(total);
                    loadPackageProgress.setLoaded(downloaded);
                    // Progress is pushed as a new call to the page-side handler named by
                    // progressAction, with callback id 0; for example, 6 of 10 loaded sends total
                    // 10 and loaded 6.
                    CallInfo<Object> callInfo = new CallInfo<>(progressAction, 0, loadPackageProgress.toJSONObject());
                    handler.callHandler(callInfo);
                }

                @Override
                public void onError(@NotNull Throwable throwable) {
                    // An error after the call has already been answered is ignored; otherwise the
                    // page gets code 1.
                    if (isComplete.getAndSet(true)) return;
                    CallbackInfo callbackInfo = new CallbackInfo();
                    callbackInfo.setCallbackId(getCallbackId());
                    callbackInfo.setCode(1);
                    handler.complete(callbackInfo.toString());
                }

                @Override
                public void onNoNeedDownload() {
                    // When nothing needs downloading, the call is answered with code 0 unless an
                    // earlier callback already answered it.
                    if (isComplete.getAndSet(true)) return;
                    CallbackInfo callbackInfo = new CallbackInfo();
                    callbackInfo.setCallbackId(getCallbackId());
                    callbackInfo.setCode(0);
                    handler.complete(callbackInfo.toString());
                }
            };
        }
        // Starts the load with the listener, or with null when no progressAction was given.
        TonicEngine.Companion.getInstance().loadPackage(pkg.getType(), pkg.getItem(), preloadListener);
        return msg;
    }

    @Keep
    @JavascriptInterface
    public Object marketRating(Object msg) {
        CallInfo<Object> result = ParseJson.parseJson(msg.toString(), new TypeToken<CallInfo<Object>>() {
        });
        int callbackId = result.getCallbackId();
        // The MarketRatingEvent carries the callback id; its receiver is responsible for any
        // reply.
        postMissile(ReceiveType.ONLY_SELF, new MarketRatingEvent(callbackId));
        return msg;
    }

    @Keep
    @JavascriptInterface
    public Object openDialog(Object msg) {
        // The dialog data is passed along with the callback id, so the reply depends on how the
        // dialog is resolved by the event's receiver.
        CallInfo<OpenDialog> result = ParseJson.parseJson(msg.toString(), new TypeToken<CallInfo<OpenDialog>>() {
        });
        int callbackId = result.getCallbackId();
        OpenDialog dialog = result.getData();
        postMissile(ReceiveType.ONLY_SELF, new OpenDialogEvent(callbackId, dialog));
        return msg;
    }

    @Keep
    @JavascriptInterface
    public Object openView(Object msg) {
        CallInfo<OpenView> result = ParseJson.parseJson(msg.toString(), new TypeToken<CallInfo<OpenView>>() {
        });
        OpenView openView = result.getData();
        // The parsed OpenView model is itself posted as the event, after the callback id is copied
        // onto it so the receiver can answer the page.
        openView.setCallbackId(result.getCallbackId());
        postMissile(ReceiveType.ONLY_SELF, openView);
        return msg;
    }

    @Keep
    @JavascriptInterface
    public Object pauseAudio(Object msg, JsCallbackHandler handler) {
        CallInfo<AudioControl> result = ParseJson.parseJson(msg.toString(), new TypeToken<CallInfo<AudioControl>>() {
        });
        int callbackId = result.getCallbackId();
        AudioControl audioControl = result.getData();
        // The control value is set here, which overrides anything the page sent in that field;
        // pause, resume, stop and play share one event type and differ only in this value.
        audioControl.setControl(AudioControl.Control.PAUSE);
        postMissile(ReceiveType.ONLY_SELF, audioControl);
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.setCallbackId(callbackId);
        handler.complete(callbackInfo.toString());
        return msg;
    }

    @Keep
    @JavascriptInterface
    public Object pingback(Object msg) {
        // Tracking data is converted to a JSONArray and handed to TraceAgent; no reply is sent
        // because no handler is taken.
        CallInfo<List> result = ParseJson.parseJson(msg.toString(), new TypeToken<CallInfo<List>>() {
        });
        JSONArray array = result.getData().toJsonArray();
        TraceAgent.Factory.getInstance().trackPingback(array);
        return msg;
    }

    @Keep
    @JavascriptInterface
    public Object placeOrder(Object msg) {
        CallInfo<PlaceOrder> result = ParseJson.parseJson(msg.toString(), new TypeToken<CallInfo<PlaceOrder>>() {
        });
        // A new PlaceOrder is built from the parsed goods id and payment plus the callback id, so
        // the receiver can report the order result back to the page.
        postMissile(ReceiveType.ONLY_SELF, new PlaceOrder(result.getData().getGoodsId(), result.getData().getPayment(), result.getCallbackId()));
        return msg;
    }

    @Keep
    @JavascriptInterface
    public Object playAudio(Object msg, JsCallbackHandler handler) {
        CallInfo<AudioControl> result = ParseJson.parseJson(msg.toString(), new TypeToken<CallInfo<AudioControl>>() {
        });
        int callbackId = result.getCallbackId();
        AudioControl audioControl = result.getData();
        audioControl.setControl(AudioControl.Control.PLAY);
        // Only playAudio copies the callback id into the event, so only the play receiver can
        // address the original call later; the immediate reply still goes out below.
        audioControl.setCallbackId(callbackId);
        postMissile(ReceiveType.ONLY_SELF, audioControl);
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.setCallbackId(callbackId);
        handler.complete(callbackInfo.toString());
        return msg;
    }

    @Keep
    @JavascriptInterface
    public Object playPlayback(Object msg, JsCallbackHandler handler) {
        CallInfo<PlayBackEvent> result = ParseJson.parseJson(msg.toString(), new TypeToken<CallInfo<PlayBackEvent>>() {
        });
        // playPlayback and stopPlayback post the same event type, which differs only in the start
        // flag: true here and false in stopPlayback.
        result.getData().setStart(true);
        postMissile(ReceiveType.ONLY_SELF, result.getData());
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.setCallbackId(result.getCallbackId());
        handler.complete(callbackInfo.toString());
        return msg;
    }

    @Keep
    @JavascriptInterface
    public void quitApp(Object msg) {
        // The message is ignored and no reply is sent; the quit request goes out with ONLY_MAIN
        // rather than ONLY_SELF.
        postMissile(ReceiveType.ONLY_MAIN, new QuitAppEvent());
    }

    @Keep
    @JavascriptInterface
    public Object removeStorage(Object msg, JsCallbackHandler handler) {
        CallInfo<Key> result = ParseJson.parseJson(msg.toString(), new TypeToken<CallInfo<Key>>() {
        });
        int callbackId = result.getCallbackId();
        String key = result.getData().getKey();
        // Removing "user" also clears the pingback user info, so tracking and storage stay in
        // step.
        SpUtils.remove(key);
        if ("user".equals(key)) {
            PingbackUserInfo.INSTANCE.updateFromJson(null);
        }
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.setCallbackId(callbackId);
        handler.complete(callbackInfo.toString());
        return msg;
    }

    @Keep
    @JavascriptInterface
    public Object resumeAudio(Object msg, JsCallbackHandler handler) {
        CallInfo<AudioControl> result = ParseJson.parseJson(msg.toString(), new TypeToken<CallInfo<AudioControl>>() {
        });
        int callbackId = result.getCallbackId();
        AudioControl audioControl = result.getData();
        audioControl.setControl(AudioControl.Control.RESUME);
        postMissile(ReceiveType.ONLY_SELF, audioControl);
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.setCallbackId(callbackId);
        handler.complete(callbackInfo.toString());
        return msg;
    }

    @Keep
    @JavascriptInterface
    public Object setApp(Object msg, JsCallbackHandler handler) {
        CallInfo<WebViewSetting> result = ParseJson.parseJson(msg.toString(), new TypeToken<CallInfo<WebViewSetting>>() {
        });
        // The parsed settings object is posted as the event, and code 0 is returned before any
        // receiver applies it.
        postMissile(ReceiveType.ONLY_SELF, result.getData());
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.setCode(0);
        callbackInfo.setCallbackId(result.getCallbackId());
        handler.complete(callbackInfo.toString());
        return msg;
    }

    @Keep
    @JavascriptInterface
    public Object setStorage(Object msg, JsCallbackHandler handler) {
        CallInfo<Key> result = ParseJson.parseJson(msg.toString(), new TypeToken<CallInfo<Key>>() {
        });
        int callbackId = result.getCallbackId();
        String key = result.getData().getKey();
        String value = result.getData().getValue();
        // The value is stored first, then the two special keys trigger more work: "user" is parsed
        // as JSON to refresh pingback identity, and "access_token" only posts an event; both
        // events are posted before the page is answered.
        SpUtils.put(BaseApplication.getContext(), key, value);
        if ("user".equals(key)) {
            JSONObject userInfo = JsonObjectParser.parseJsonObject(value);
            PingbackUserInfo.INSTANCE.updateFromJson(userInfo);
            postMissile(ReceiveType.ONLY_SELF, new UserInfoEvent(callbackId));
        } else if ("access_token".equals(key)) {
            postMissile(ReceiveType.ONLY_SELF, new AccessTokenEvent(callbackId));
        }
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.setCallbackId(callbackId);
        handler.complete(callbackInfo.toString());
        return msg;
    }

    @Keep
    @JavascriptInterface
    public Object share(Object msg) {
        CallInfo<Share> result = ParseJson.parseJson(msg.toString(), new TypeToken<CallInfo<Share>>() {
        });
        postMissile(ReceiveType.ONLY_SELF, new ShareEvent(result.getData(), result.getCallbackId()));
        return msg;
    }

    @Keep
    @JavascriptInterface
    public Object startRecording(Object msg, JsCallbackHandler handler) {
        CallInfo<StartRecord> result = ParseJson.parseJson(msg.toString(), new TypeToken<CallInfo<StartRecord>>() {
        });
        // Code 0 only means the start request was posted; it does not say that recording began.
        postMissile(ReceiveType.ONLY_SELF, result.getData());
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.setCallbackId(result.getCallbackId());
        callbackInfo.setCode(0);
        handler.complete(callbackInfo.toString());
        return msg;
    }

    @Keep
    @JavascriptInterface
    public Object stopAudio(Object msg, JsCallbackHandler handler) {
        CallInfo<AudioControl> result = ParseJson.parseJson(msg.toString(), new TypeToken<CallInfo<AudioControl>>() {
        });
        int callbackId = result.getCallbackId();
        AudioControl audioControl = result.getData();
        audioControl.setControl(AudioControl.Control.STOP);
        postMissile(ReceiveType.ONLY_SELF, audioControl);
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.setCallbackId(callbackId);
        handler.complete(callbackInfo.toString());
        return msg;
    }

    @Keep
    @JavascriptInterface
    public Object stopPlayback(Object msg, JsCallbackHandler handler) {
        CallInfo<PlayBackEvent> result = ParseJson.parseJson(msg.toString(), new TypeToken<CallInfo<PlayBackEvent>>() {
        });
        result.getData().setStart(false);
        postMissile(ReceiveType.ONLY_SELF, result.getData());
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.setCallbackId(result.getCallbackId());
        handler.complete(callbackInfo.toString());
        return msg;
    }

    @Keep
    @JavascriptInterface
    public Object stopRecording(Object msg, JsCallbackHandler handler) {
        CallInfo<Object> result = ParseJson.parseJson(msg.toString(), new TypeToken<CallInfo<Object>>() {
        });
        // Stop is signalled by event and answered right away, with no code set on the reply.
        postMissile(ReceiveType.ONLY_SELF, new StopRecord());
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.setCallbackId(result.getCallbackId());
        handler.complete(callbackInfo.toString());
        return msg;
    }

    @Keep
    @JavascriptInterface
    public void webReady(Object msg) {
        CallInfo<Map<String, String>> result = ParseJson.parseJson(msg.toString(), new TypeToken<CallInfo<Map<String, String>>>() {
        });
        // A missing webVersion entry gives null, which is stored as the web version before
        // WebReadyEvent is posted.
        String webVersion = result.getData().get("webVersion");
        PingbackUserInfo.INSTANCE.setWebVersion(webVersion);
        postMissile(ReceiveType.ONLY_SELF, new WebReadyEvent());
    }
}
