/*
 * Wraps the WeChat SDK for login and sharing behind one lazily created instance. Login goes
 * through the WeChat app when it is installed, and otherwise through QR-code login signed with a
 * ticket fetched from the server. Sharing picks a message kind from the Share data and, when
 * required fields are missing, can fall back from mini program to webpage to image to text.
 * WeChat's replies come back through WXEntryActivity into onResponse, which reports to
 * shareCallback or loginCallback. login and every shareX method set one of these and clear the
 * other, so only the latest action hears the reply.
 */
package com.dratavia.KidReading.bookbook.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.transition.Transition;
import com.dratavia.KidReading.bookbook.jsapi.model.BaseInfo;
import com.dratavia.KidReading.bookbook.jsapi.model.Share;
import com.dratavia.KidReading.bookbook.jsapi.model.WxApp;
import com.dratavia.KidReading.bookbook.payment.PayUtils;
import com.dratavia.kidreading.basic.bean.TicketModel;
import com.dratavia.kidreading.basic.net.ApiClient;
import com.dratavia.kidreading.basic.log.Logger2;
import com.dratavia.kidreading.basic.glide.GlideTargetDelegate;
import com.dratavia.kidreading.basic.glide.BitmapTarget;
import com.dratavia.kidreading.basic.glide.ImageLoader;
import com.dratavia.kidreading.basic.utils.BitmapUtils;
import com.dratavia.kidreading.basic.utils.SchedulerUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;
import java.util.TreeMap;

public class WxShareHelper {

    public interface ShareCallback {
        void onSuccess();

        void onCancel(int code);

        void onAuthorized();

        void onError(int code);

    }

    public interface LoginCallback {
        void onError(int code);

        void onCode(String code);

        void onQrcode(byte[] qrcodeImage);
    }

    private Context context;
    /**
     * Serves only the QR-code login path; stopLogin cancels an auth started on it.
     */
    private IDiffDevOAuth diffDevOAuth;
    /**
     * Receives WeChat's reply for the latest share; set by each shareX method and cleared by
     * login.
     */
    private ShareCallback shareCallback;
    /**
     * Receives WeChat's reply for the latest app login; cleared by each shareX method.
     */
    private LoginCallback loginCallback;
    private IWXAPI wxApi;

    /**
     * Created by the first getInstance call with that call's Context; contexts passed on later
     * calls are not used.
     */
    private static WxShareHelper instance;

    private WxShareHelper(Context context) {
        this.context = context;
        diffDevOAuth = DiffDevOAuthFactory.getDiffDevOAuth();

        if (wxApi == null) {
            // Every send and intent parse in this class goes through this API object bound to the
            // app id.
            wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        }
    }

    public static WxShareHelper getInstance(Context context) {
        if (instance == null) {
            instance = new WxShareHelper(context);
        }
        return instance;
    }

    /**
     * Lets the SDK parse an intent delivered to WXEntryActivity and call the handler's onReq or
     * onResp; returns the SDK's result.
     */
    public boolean handleIntent(Intent intent, IWXAPIEventHandler iwxapiEventHandler) {
        return wxApi.handleIntent(intent, iwxapiEventHandler);
    }

    /**
     * The auth code reaches the caller by one of two routes: through onResponse and loginCallback
     * when the app is used, or through WxAuthListener on the QR path.
     */
    public void login(LoginCallback callback) {
        loginCallback = callback;
        shareCallback = null;
        if (wxApi.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            // The QR path below passes the same scope list to diffDevOAuth.auth.
            req.scope = "snsapi_userinfo,snsapi_friend,snsapi_message,snsapi_contact";
            req.state = "none";
            wxApi.sendReq(req);
        } else {
            // 未安装微信时改用扫码登录
            ApiClient.getInstance().getWxTicket().compose(SchedulerUtils.applySchedulers()).subscribe((r) -> {
                TicketModel ticketModel = r.getData();
                String nonceStr = PayUtils.generateNonceStr();
                // The timestamp is in whole seconds, e.g. 1234567890123 ms gives "1234567890". The
                // same nonceStr and timestamp go into both the signature and the auth call, so
                // they must stay identical.
                String timestamp = String.valueOf(System.currentTimeMillis() / 1000);

                // WxSigner sorts the keys again, giving the order appid, noncestr, sdk_ticket,
                // timestamp; a parameter with an empty value is left out of the signing string.
                Map<String, String> params = new TreeMap<>();
                params.put("appid", "YOUR_WECHAT_APP_ID");
                params.put("noncestr", nonceStr);
                params.put("sdk_ticket", ticketModel.getTicket());
                params.put("timestamp", timestamp);
                String sign = WxSigner.sign(params);
                // QR login results go straight to this callback and never pass through onResponse.
                WxAuthListener authListener = new WxAuthListener(this, callback);
                diffDevOAuth.auth("YOUR_WECHAT_APP_ID", "snsapi_userinfo,snsapi_friend,snsapi_message,snsapi_contact",
                        nonceStr, timestamp, sign, authListener);
            }, (e) -> {
                Log.e("WxShare", "getWxTicket: " + e.getMessage());
                if (callback != null) {
                    callback.onError(2);
                }
            });

        }
    }

    public void stopLogin() {
        // Cancels a QR-code login started by login; the app login path is not affected.
        diffDevOAuth.stopAuth();
    }

    /**
     * Without the WeChat app this reports onError(-1) at once, with no fallback, and neither
     * callback field changes. Example: wxApp present, a non-session scene and an empty webUrl go
     * to shareWebpage, which falls back to shareImage. An empty title there moves on to shareText,
     * and empty text ends in onError(3).
     */
    public void share(int scene, Share share, ShareCallback callback) {
        if (!wxApi.isWXAppInstalled()) {
            callback.onError(-1);
            return;
        }

        if (share.getWxApp() != null) {
            // A mini program is sent only to the chat-session scene, and without fallback. Other
            // scenes send the webpage form with fallback on.
            if (scene == SendMessageToWX.Req.WXSceneSession) {
                shareMiniProgram(share, scene, callback, false);
            } else {
                shareWebpage(share, scene, callback, true);
            }
        } else {
            shareByType(scene, share, callback, false);
        }
    }

    /**
     * The switch throws NullPointerException if getShareType is null. "text" and any unknown type
     * both go to shareText. Because share passes fallback false, a missing field here ends in
     * onError(3).
     */
    private void shareByType(int scene, Share share, ShareCallback callback, boolean fallback) {
        switch (share.getShareType()) {
            case "image":
                shareImage(share, scene, callback, fallback);
                break;
            case "web":
                shareWebpage(share, scene, callback, fallback);
                break;
            case "text":
                shareText(share, scene, callback);
                break;
            default:
                shareText(share, scene, callback);
        }
    }

    /**
     * Needs userName, path, hdImageUrl and webUrl to be non-empty; title and description may be
     * empty. Invalid data goes to shareWebpage when fallback is set, otherwise to onError(3). The
     * message is sent only once the thumbnail has loaded.
     */
    public void shareMiniProgram(Share share, int scene, ShareCallback callback, boolean fallback) {
        shareCallback = callback;
        loginCallback = null;

        WxApp app = share.getWxApp();
        BaseInfo info = share.getBaseInfo();

        boolean valid =
                !TextUtils.isEmpty(app.getUserName()) &&
                        !TextUtils.isEmpty(app.getPath()) &&
                        !TextUtils.isEmpty(app.getHdImageUrl()) &&
                        !TextUtils.isEmpty(app.getWebUrl());

        if (!valid) {
            if (fallback) {
                shareWebpage(share, scene, callback, fallback);
            } else {
                callback.onError(3);
            }
            return;
        }

        WXMiniProgramObject miniProgramObject = new WXMiniProgramObject();
        miniProgramObject.webpageUrl = app.getWebUrl();
        miniProgramObject.miniprogramType = app.getMiniprogramType();
        miniProgramObject.userName = app.getUserName();
        miniProgramObject.path = app.getPath();

        WXMediaMessage mediaMessage = new WXMediaMessage(miniProgramObject);
        mediaMessage.title = app.getTitle();
        mediaMessage.description = app.getText();

        // Glide resizes the thumbnail to 150x150. If the load fails, the callback gets onError(2)
        // and nothing is sent.
        ImageLoader.with(context)
                .asBitmap()
                .load(app.getHdImageUrl())
                .override(150, 150)
                .into(new BitmapTarget<Bitmap>() {
                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        Logger2.tag("WxShare").d("sendImg: onLoadFailed");
                        callback.onError(2);

                    }

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        mediaMessage.thumbData = BitmapUtils.bmpToByteArray(resource, false);

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = createTransaction("miniProgram");
                        req.message = mediaMessage;
                        req.scene = scene;
                        wxApi.sendReq(req);

                        // Success is reported as soon as the request is handed to the SDK, before
                        // WeChat answers. WeChat's later reply reaches onResponse, which may also
                        // call onAuthorized, onCancel or onError on this same callback.
                        callback.onSuccess();

                    }

                    // From here on the Target lifecycle calls are handed to GlideTargetDelegate.
                    @Override
                    public Request getRequest() {
                        return GlideTargetDelegate.getRequest(this);
                    }

                    @Override
                    public void getSize(SizeReadyCallback cb) {
                        GlideTargetDelegate.getSize(this, cb);
                    }

                    @Override
                    public void onDestroy() {
                        GlideTargetDelegate.onDestroy(this);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                        GlideTargetDelegate.onLoadCleared(this, placeholder);
                    }

                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        GlideTargetDelegate.onLoadStarted(this, placeholder);
                    }

                    @Override
                    public void onStart() {
                        GlideTargetDelegate.onStart(this);
                    }

                    @Override
                    public void onStop() {
                        GlideTargetDelegate.onStop(this);
                    }

                    @Override
                    public void removeCallback(SizeReadyCallback cb) {
                        GlideTargetDelegate.removeCallback(this, cb);
                    }

                    @Override
                    public void setRequest(Request request) {
                        GlideTargetDelegate.setRequest(this, request);
                    }
                });

    }

    /**
     * Needs webUrl, title, text and imageUrl to be non-empty. If any is missing, fallback passes
     * the data on to shareImage with fallback still on; without fallback the callback gets
     * onError(3).
     */
    public void shareWebpage(Share share, int scene, ShareCallback callback, boolean fallback) {
        shareCallback = callback;
        loginCallback = null;

        BaseInfo baseInfo = share.getBaseInfo();
        boolean web = !TextUtils.isEmpty(baseInfo.getWebUrl()) &&
                !TextUtils.isEmpty(baseInfo.getTitle()) &&
                !TextUtils.isEmpty(baseInfo.getText()) &&
                !TextUtils.isEmpty(baseInfo.getImageUrl());
        if (!web) {
            if (fallback) {
                shareImage(share, scene, callback, fallback);
            } else {
                callback.onError(3);
            }
            return;
        }

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = baseInfo.getWebUrl();

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = baseInfo.getTitle();
        msg.description = baseInfo.getText();

        // Same 150x150 thumbnail load as the mini program path. A failure reports onError(2) and
        // sends nothing.
        ImageLoader.with(context)
                .asBitmap()
                .load(baseInfo.getImageUrl())
                .override(150, 150)
                .into(new BitmapTarget<Bitmap>() {
                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        Logger2.tag("WxShare").d("sendImg: onLoadFailed");
                        callback.onError(2);

                    }

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        msg.thumbData = BitmapUtils.bmpToByteArray(resource, false);

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = createTransaction("webpage");
                        req.message = msg;
                        req.scene = scene;
                        wxApi.sendReq(req);
                        // As with the mini program, success means the request was sent, not that
                        // WeChat accepted it.
                        callback.onSuccess();
                    }

                    @Override
                    public Request getRequest() {
                        return GlideTargetDelegate.getRequest(this);
                    }

                    @Override
                    public void getSize(SizeReadyCallback cb) {
                        GlideTargetDelegate.getSize(this, cb);
                    }

                    @Override
                    public void onDestroy() {
                        GlideTargetDelegate.onDestroy(this);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                        GlideTargetDelegate.onLoadCleared(this, placeholder);
                    }

                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        GlideTargetDelegate.onLoadStarted(this, placeholder);
                    }

                    @Override
                    public void onStart() {
                        GlideTargetDelegate.onStart(this);
                    }

                    @Override
                    public void onStop() {
                        GlideTargetDelegate.onStop(this);
                    }

                    @Override
                    public void removeCallback(SizeReadyCallback cb) {
                        GlideTargetDelegate.removeCallback(this, cb);
                    }

                    @Override
                    public void setRequest(Request request) {
                        GlideTargetDelegate.setRequest(this, request);
                    }
                });

    }

    /**
     * The end of the fallback chain: empty text gives onError(3) with nothing further to try. No
     * image is loaded, so the request and onSuccess happen synchronously.
     */
    public void shareText(Share share, int scene, ShareCallback callback) {
        shareCallback = callback;
        loginCallback = null;

        BaseInfo baseInfo = share.getBaseInfo();

        if (TextUtils.isEmpty(baseInfo.getText())) {
            callback.onError(3);
        } else {
            WXTextObject textObject = new WXTextObject();
            textObject.text = baseInfo.getText();

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObject;
            // The same text also fills the description field of the message.
            msg.description = baseInfo.getText();

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = createTransaction("text");
            req.message = msg;
            req.scene = scene;
            wxApi.sendReq(req);

            callback.onSuccess();
        }
    }

    /**
     * Needs title, text and imageUrl but not webUrl. If any is missing, fallback drops to
     * shareText; without fallback the callback gets onError(3).
     */
    public void shareImage(Share share, int scene, ShareCallback callback, boolean fallback) {
        shareCallback = callback;
        loginCallback = null;

        BaseInfo baseInfo = share.getBaseInfo();
        boolean img = !TextUtils.isEmpty(baseInfo.getTitle()) &&
                !TextUtils.isEmpty(baseInfo.getText()) &&
                !TextUtils.isEmpty(baseInfo.getImageUrl());
        if (!img) {
            if (fallback) {
                shareText(share, scene, callback);
            } else {
                callback.onError(3);
            }
            return;
        }

        // The image loads at full size with no override. The full bitmap becomes the shared image,
        // and a separate 150x150 copy becomes the thumbnail.
        ImageLoader.with(context)
                .asBitmap()
                .load(baseInfo.getImageUrl())
                .into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        Logger2.tag("WxShare").d("sendImg: onLoadFailed");
                        callback.onError(2);

                    }

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        WXImageObject imageObject = new WXImageObject(resource);

                        WXMediaMessage msg = new WXMediaMessage();
                        msg.title = baseInfo.getTitle();
                        msg.description = baseInfo.getText();
                        msg.mediaObject = imageObject;
                        // Scales to exactly 150x150 without keeping the aspect ratio. The source
                        // bitmap belongs to Glide, which may hand it out again, so it is not
                        // recycled here.
                        Bitmap thumbBmp = Bitmap.createScaledBitmap(resource, 150, 150, true);
                        msg.thumbData = BitmapUtils.bmpToByteArray(thumbBmp, true);

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = createTransaction("img");
                        req.message = msg;
                        req.scene = scene;
                        wxApi.sendReq(req);

                        callback.onSuccess();
                    }
                });

    }

    /**
     * Called from WXEntryActivity.onResp for app login and every share.
     */
    public void onResponse(BaseResp resp) {
        switch (resp.errCode) {
            // On success, shareCallback.onAuthorized fires for any response type, but
            // loginCallback.onCode fires only for SendAuth responses.
            case BaseResp.ErrCode.ERR_OK:
                /* 回调用于登录授权成功与分享成功 */
                if (shareCallback != null) {
                    shareCallback.onAuthorized();
                }
                if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                    String code = ((SendAuth.Resp) resp).code;
                    if (loginCallback != null) {
                        loginCallback.onCode(code);
                    }
                }
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
            case BaseResp.ErrCode.ERR_UNSUPPORT:
            case BaseResp.ErrCode.ERR_SENT_FAILED:
            case BaseResp.ErrCode.ERR_COMM:
            // The listed codes and any unlisted code reach onError on whichever callback is set.
            default:
                if (shareCallback != null) {
                    shareCallback.onError(resp.errCode);
                }
                if (loginCallback != null) {
                    loginCallback.onError(resp.errCode);
                }
                break;
            // Placing this label after default does not change matching; a cancel gives
            // shareCallback onCancel and loginCallback onError with the same code.
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                if (shareCallback != null) {
                    shareCallback.onCancel(resp.errCode);
                }
                if (loginCallback != null) {
                    loginCallback.onError(resp.errCode);
                }
                break;
        }
    }

    /**
     * Joins the type and the current milliseconds, e.g. "text" at 1234 ms gives "text1234"; a null
     * type gives only the milliseconds.
     */
    private String createTransaction(String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
