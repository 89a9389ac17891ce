package com.dratavia.KidReading;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.View;

import com.blankj.utilcode.util.Utils;
import com.dratavia.KidReading.bookbook.audio.AudioFocusManager;
import com.dratavia.KidReading.bookbook.event.NetworkEvent;
import com.dratavia.KidReading.bookbook.event.ReloadUrlEvent;
import com.dratavia.debug.library.DebugFragment;
import com.dratavia.debug.library.DebugGestureHandler;
import com.dratavia.kidreading.basic.base.BaseApplication;
import com.dratavia.kidreading.basic.log.Logger2;
import com.dratavia.kidreading.basic.net.DefaultUrlConfig;
import com.dratavia.kidreading.basic.net.UrlConfig;
import com.dratavia.kidreading.basic.utils.ChannelUtils;
import com.dratavia.kidreading.basic.utils.DeviceUtils;
import com.dratavia.kidreading.basic.utils.NetStatusUtils;
import com.dratavia.kidreading.pingback.PingbackTracker;
import com.dratavia.kidreading.pingback.TraceAgent;
import com.dratavia.tonic.ResourceStore;
import com.dratavia.tonic.TonicEngine;
import com.dratavia.tonic.TonicSdk;
import com.huawei.android.hms.agent.HMSAgent;
import com.iflytek.cloud.SpeechUtility;
import com.tencent.mmkv.MMKV;

import org.greenrobot.eventbus.EventBus;

import cn.jpush.android.api.JPushInterface;

/**
 * The app's Application: creates and joins the singletons the screens and the bridge use.
 */
public class KidReadingApplication extends BaseApplication {
    private UrlConfig urlConfig;

    @Override
    protected void initModules() {
        // Key-value storage (SPTools) before anything reads it.
        MMKV.initialize(this);
        // utilcode's AppUtils.exitApp (quitApp) needs the app.
        Utils.init(this);
        // Logging: Logger prints through LogPrinter from its class init; the debug panel joins as a log
        // receiver when DebugGestureHandler is first used, so it is set up this early.
        DebugGestureHandler.INSTANCE.setListener(new DebugActions());
        // TonicEngine.init also opens the resource store (ResourceStore.init).
        if (!TonicEngine.INSTANCE.isInitialized()) {
            TonicEngine.INSTANCE.init(new TonicSdk(this, DeviceUtils.getVersionName(this)));
        }
        TraceAgent.Factory.createInstance(new PingbackTracker(this));
        AudioFocusManager.createInstance(this);
        registerNetworkWatcher();
        // Huawei sign-in and pay (AbsWebViewActivity, PayHelper) and the iFlytek recognizer (XunfeiAsrClient).
        HMSAgent.init(this);
        SpeechUtility.createUtility(this, "appid=" + getPackageName());
        DebugGestureHandler.INSTANCE.setInfoText(appInfo());
        Logger2.tag("KidReadingApplication").info("initModules done");
    }

    @Override
    public UrlConfig getUrlConfig() {
        if (urlConfig == null) {
            urlConfig = new DefaultUrlConfig();
        }
        return urlConfig;
    }

    /**
     * Posts a NetworkEvent on every connectivity change (not for the state at registration).
     */
    private void registerNetworkWatcher() {
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (isInitialStickyBroadcast()) {
                    return;
                }
                EventBus.getDefault().post(new NetworkEvent(NetStatusUtils.isConnected(context), NetStatusUtils.getNetType()));
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private String appInfo() {
        return "version: " + DeviceUtils.getVersionName(this)
                + "\nchannel: " + ChannelUtils.getInstance().getChannelName()
                + "\nurl: " + getUrlConfig().getBaseUrl()
                + "\npush: " + JPushInterface.getRegistrationID(this);
    }

    /**
     * The debug panel's buttons: reload, switch the web/backend URL, Tonic cache on/off/clear.
     */
    private class DebugActions implements DebugFragment.DebugActionListener {
        @Override
        public void onUrlConfirmed(String url) {
            if (getUrlConfig().getUrlList().contains(url)) {
                getUrlConfig().setCurrentUrl(url);
            } else {
                getUrlConfig().addUrl(url);
            }
            EventBus.getDefault().post(new ReloadUrlEvent());
        }

        @Override
        public void onRefresh(View v) {
            EventBus.getDefault().post(new ReloadUrlEvent());
        }

        @Override
        public void onEnableTonic(View v) {
            TonicEngine.Companion.getInstance().getRuntime().setEnabled(true);
        }

        @Override
        public void onDisableTonic(View v) {
            TonicEngine.Companion.getInstance().getRuntime().setEnabled(false);
        }

        @Override
        public void onClearTonicCache(View v) {
            ResourceStore.INSTANCE.clearAllAssets();
            TonicEngine.Companion.getInstance().getRuntime().clearInitialUrl();
        }
    }
}
