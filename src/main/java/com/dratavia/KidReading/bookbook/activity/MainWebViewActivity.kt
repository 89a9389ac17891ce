/*
 * Hosts the app's main WebView screen and decides, from the launch or new intent, what the
 * TonicEngine should load. A push extra "push_url" is tried first, then the intent's data URI, and
 * the resulting SchemeResult selects the boolean passed to TonicEngine.load. A fresh (not
 * brought-to-front) creation also logs into push, registers the push broadcast receiver, checks
 * for an app update and sends a device trace. Push broadcasts update the shared PushMemoryField
 * and SPTools token/platform and may report the device. Between onResume and onPause a 5-minute
 * timer chains a ping and a download-speed test into a NetMonitorTrace.
 */
package com.dratavia.KidReading.bookbook.activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import androidx.core.app.NotificationManagerCompat
import cn.jpush.android.api.JPushInterface
import com.blankj.utilcode.util.StringUtils
import com.kidosc.pushlibrary.PushMemoryField
import com.kidosc.pushlibrary.PushTargetManager
import com.kidosc.pushlibrary.handle.PushReceiverHandleManager
import com.kidosc.pushlibrary.model.PushTargetEnum
import com.kidosc.pushlibrary.model.ReceiverInfo
import com.dratavia.KidReading.R
import com.dratavia.KidReading.bookbook.net.NetMonitor
import com.dratavia.KidReading.bookbook.net.listener.PingListener
import com.dratavia.KidReading.bookbook.net.listener.SpeedListener
import com.dratavia.KidReading.bookbook.push.PushReceiver
import com.dratavia.KidReading.bookbook.update.UpdateChecker
import com.dratavia.KidReading.bookbook.utils.AppStoreUtils
import com.dratavia.KidReading.bookbook.utils.PermissionPageUtils
import com.dratavia.kidreading.basic.base.BaseApplication
import com.dratavia.kidreading.basic.bean.AndroidVersionModel
import com.dratavia.kidreading.basic.ConfigManager
import com.dratavia.kidreading.basic.log.Logger2
import com.dratavia.kidreading.basic.utils.NetStatusUtils
import com.dratavia.kidreading.basic.utils.PermissionHelper
import com.dratavia.kidreading.basic.utils.SpUtils
import com.dratavia.kidreading.basic.utils.sp.SPTools
import com.dratavia.kidreading.pingback.bean.NetMonitorTrace
import com.dratavia.kidreading.pingback.bean.PushTrace
import com.dratavia.kidreading.pingback.bean.UserDeviceTrace
import com.dratavia.kidreading.pingback.TraceAgent
import com.dratavia.tonic.TonicBridge
import com.dratavia.tonic.TonicEngine
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class MainWebViewActivity : AbsWebViewActivity() {

    companion object {
        const val EXTRA_WEB_URL = "extra_web_url"

        /**
         * 拉起指定url的WebViewActivity
         */
        fun start(ctx: Activity, webUrl: String?) {
            val intent = Intent(ctx, MainWebViewActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // CLEAR_TOP with SINGLE_TOP makes an existing instance receive the URL in onNewIntent
            // instead of stacking a second activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            intent.putExtra(EXTRA_WEB_URL, webUrl)
            ctx.startActivity(intent)
        }
    }

    private val logTag = "MainWebViewActivity"

    /**
     * Bound to the webView and added to the engine in init, released in onDestroy.
     */
    private val tonicBridge = TonicBridge()

    /**
     * 网络监听定时任务的订阅
     */
    private var mDisposable: Disposable? = null


    /**
     * Registered only when onCreate goes past the brought-to-front check; every push broadcast is
     * handed to handlePushBroadcast.
     */
    private val mReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            handlePushBroadcast(intent)
        }
    }
    // 过滤器
    private val mFilter: IntentFilter = IntentFilter(PushReceiver.pushAction)


    /**
     * The launch intent is resolved and the engine load started before the base init; the bridge
     * is bound only after it.
     */
    override fun init() {
        resolveLaunchAndLoad()
        super.init()
        bindTonicBridge()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)

        // Returns false and finishes when the intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, so
        // push login, the update check, receiver registration and tracing are all skipped.
        if (initContentUnlessBroughtToFront()) {

            //推送初始化
            PushTargetManager.getInstance().loginIn(this)
            PushTargetManager.getInstance().invokeDeviceToken()
            //极光的JPush ID
            Logger2.tag(logTag).info("JPush ID : " + JPushInterface.getRegistrationID(this))
            // Shows an update prompt only if the config is already loaded at this point.
            checkUpdate()
            //注册广播
            registerReceiver(mReceiver, mFilter)
            restoreJPushToken()
            trackUserDevice()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        tonicBridge.release()
        // Wrapped in try because an activity that finished in onCreate never registered the
        // receiver, and unregisterReceiver then throws.
        try {
            unregisterReceiver(mReceiver)
        } catch (e: Exception) {
            Logger2.tag(logTag).error(e, "MainWebActivity onDestroy发生异常!")
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val newWebUrl = intent.getStringExtra(EXTRA_WEB_URL)
        // A null or empty URL re-runs push/scheme resolution; its SchemeResult is discarded, so
        // only handleOpenUri's own effects apply.
        if (newWebUrl == null || newWebUrl.isEmpty()) {
            resolveLaunchIntent(intent)
        } else {
            // Audio from the current page is released before a different URL replaces it.
            releaseAudio()
            webView.loadUrl(newWebUrl)
        }
    }

    override fun onPause() {
        super.onPause()

        // Cancels the 5-minute timer so the network checks only run while the screen is resumed.
        stopNetMonitor()
    }

    override fun onResume() {
        super.onResume()
        //监听网络变化
        startNetMonitor()
    }


    override fun onNetworkChanged(isConnected: Boolean, netType: String?) {
        // Retries the engine load (with false) only when the network comes back and no config has
        // been loaded yet.
        if (isConnected && null == ConfigManager.getInstance().getConfig()) {
            TonicEngine.getInstance().load(BaseApplication.getContext().getUrlConfig().getBaseUrl(), false)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_webview
    }

    override fun openMainWeb(url: String?) {
        url?.let {
            releaseAudio()
            webView.loadUrl(it)
        }
    }

    /**
     * Without a loaded config, a plain WebView reload is replaced by a full engine load from the
     * base URL with true.
     */
    override fun reloadWebView() {
        val model = ConfigManager.getInstance().getConfig()
        if (model != null) {
            super.reloadWebView()
        } else {
            val baseUrl = BaseApplication.getContext().getUrlConfig().getBaseUrl()
            TonicEngine.getInstance().load(baseUrl, true)
        }
    }


    private fun resolveLaunchAndLoad() {
        val launchResult = resolveLaunchIntent(intent)
        val baseUrl = BaseApplication.getContext().getUrlConfig().getBaseUrl()
        // Equivalent to !schemeHandled || loadInApp: no push/scheme gives true, a handled URI with
        // loadInApp=true gives true, and a handled URI with loadInApp=false gives false.
        TonicEngine.getInstance().load(baseUrl,
                !launchResult.schemeHandled || launchResult.schemeHandled && launchResult.loadInApp)
    }

    private fun stopNetMonitor() {
        // Safe to call repeatedly; an already disposed or never-started subscription is left
        // alone.
        if (mDisposable != null && !mDisposable!!.isDisposed) {
            mDisposable!!.dispose()
        }
    }

    private fun showUpdateDialog(androidVersionModel: AndroidVersionModel) {
        val updateChecker = UpdateChecker()
        // Accepting first tries the app store; only if that fails are storage permissions
        // requested for an in-app download. A refusal shows the settings alert and records a
        // trace. Dismissing does nothing.
        updateChecker.check(this, androidVersionModel, object : UpdateChecker.Callback {
            override fun onUpdateAccepted(androidVersion: AndroidVersionModel, finishOnExit: Boolean) {
                AppStoreUtils.gotoAppStore(this@MainWebViewActivity, object : AppStoreUtils.MarketCallback {
                    override fun onSuccess() {
                        // With finishOnExit, a successful store jump closes the activity and exits
                        // the whole app, unless the activity is already finishing or destroyed.
                        if (!isFinishing && !isDestroyed && finishOnExit) {
                            finish()
                            com.blankj.utilcode.util.AppUtils.exitApp()
                        }
                    }

                    override fun onFailure() {
                        permissionHelper.request(
                                resources.getString(R.string.permission_local_storage_write_and_read),
                                object : PermissionHelper.PermissionCallback {
                                    override fun onGranted(vararg permission: String) {
                                        Logger2.tag(logTag).info("用户同意本地存储权限信息 ~~~~ ")
                                        updateChecker.startDownload(this@MainWebViewActivity,
                                                androidVersion, finishOnExit)
                                    }

                                    override fun onDenied(vararg permission: String) {
                                        Logger2.tag(logTag).warn("用户不同意本地存储权限信息 ~~~~~~~~ ")
                                        showPermissionDeniedAlert(finishOnExit)
                                        trackPermissionDenied(permission)
                                    }
                                },
                                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    }
                })
            }

            override fun onUpdateDismissed() {
            }
        })
    }

    private fun showPermissionDeniedAlert(finishOnExit: Boolean) {
        // The dialog is non-cancelable, so the user must pick Open or Ignore; with finishOnExit
        // both choices end the app.
        val builder = AlertDialog.Builder(this)
                .setTitle(getString(R.string.alert_permission_title))
                .setMessage(getString(R.string.guide_permission_message))
                .setPositiveButton(getString(R.string.open)) { dialog, which ->
                    if (!isFinishing && !isDestroyed) {
                        try {
                            // A failure to open the settings page is only logged; the exit below
                            // still happens.
                            PermissionPageUtils.open(this@MainWebViewActivity)
                        } catch (e: Exception) {
                            Logger2.tag(logTag).error(e, "升级跳转权限设置页发生异常!")
                        }
                        if (finishOnExit) {
                            this@MainWebViewActivity.finish()
                            com.blankj.utilcode.util.AppUtils.exitApp()
                        }
                    }
                }
        builder.setNegativeButton(getString(R.string.ignore)) { dialog, which ->
            Logger2.tag(logTag).info("showPermissionDeniedAlert->%s", "忽略存储权限")
            // Ignoring records only the write permission as denied, unlike the grant callback,
            // which reports whatever permissions were denied.
            trackPermissionDenied(arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            ))
            if (!isFinishing && !isDestroyed && finishOnExit) {
                this@MainWebViewActivity.finish()
                com.blankj.utilcode.util.AppUtils.exitApp()
            }
        }.setCancelable(false)
        builder.create().show()
    }

    /**
     * 解析启动信息
     */
    private fun resolveLaunchIntent(intent: Intent?): SchemeResult {
        // Stays null when the intent is null; the final elvis then returns an unhandled result.
        var result: SchemeResult? = null
        try {
            if (intent != null) {
                // 处理推送
                result = resolvePushIntent(intent)

                // 处理scheme
                if (!result.schemeHandled) {
                    // The data URI is consulted only when the push URL did not produce a handled
                    // result, so a push URL wins over a scheme.
                    result = resolveDataIntent(intent)
                }
            }
        } catch (e: Exception) {
            Logger2.tag(logTag).error(e, "performScheme occur an error msg = " + e.message)
            // Any parsing or handling error falls back to an unhandled result, which makes
            // resolveLaunchAndLoad pass true to the engine.
            result = SchemeResult()
        }

        return result ?: SchemeResult()
    }

    /**
     * 处理推送携带的地址
     */
    private fun resolvePushIntent(intent: Intent?): SchemeResult {
        if (intent != null) {
            // Push notifications carry their target in the "push_url" extra as a string, parsed
            // here into a Uri.
            val launchUrl = intent.getStringExtra("push_url")
            return if (launchUrl == null) {
                SchemeResult()
            } else {
                handleOpenUri(Uri.parse(launchUrl))
            }
        }
        return SchemeResult()
    }

    /**
     * 处理scheme携带的地址
     */
    private fun resolveDataIntent(intent: Intent?): SchemeResult {
        if (intent != null) {
            val launchUri = intent.data
            return if (launchUri == null) {
                SchemeResult()
            } else {
                handleOpenUri(launchUri)
            }
        }
        return SchemeResult()
    }

    private fun handlePushBroadcast(intent: Intent?) {
        // Broadcasts without a ReceiverInfo extra are ignored; unknown types fall through the when
        // without effect.
        if (intent != null && intent.getSerializableExtra(PushReceiver.extraReceiverInfo) != null) {
            val info = intent.getSerializableExtra(PushReceiver.extraReceiverInfo) as ReceiverInfo
            when (info.type) {
                "com.kidosc.pushlibrary.ACTION_RECEIVE_TOKEN_SET" -> {
                    // The token is kept both in memory and in SPTools, so restoreJPushToken can
                    // reuse it on a later launch.
                    PushMemoryField.pushDeviceId = info.deviceToken
                    SPTools.App.deviceToken = info.deviceToken
                    Logger2.tag(logTag).info("Remote PushMemoryField.pushDeviceId   :::  " + PushMemoryField.pushDeviceId)
                    // The device is reported only when a non-empty "access_token" is stored in
                    // SpUtils; otherwise the token is only saved.
                    if (!StringUtils.isEmpty(SpUtils.get(BaseApplication.getContext(), "access_token", "") as String?)) {
                        reportPushDevice(PushMemoryField.pushDeviceId, PushMemoryField.pushPlat)
                    }
                }
                "com.kidosc.pushlibrary.ACTION_RECEIVE_INIT_RESULT" -> {
                    // The platform is stored as the PushTargetEnum ordinal in string form, the
                    // same format the Huawei check in the click branch compares against.
                    PushMemoryField.pushPlat = info.pushTarget.ordinal.toString()
                    Logger2.tag(logTag).info("Remote PushMemoryField.pushPlat   :::  " + PushMemoryField.pushPlat)
                }
                "com.kidosc.pushlibrary.ACTION_RECEIVE_NOTIFICATION" -> {
                    TraceAgent.getInstance().track(PushTrace(info.title))
                }
                "com.kidosc.pushlibrary.ACTION_RECEIVE_LOCAL_TOKEN_AND_PLAT" -> {
                    // Unlike the token-set branch, the locally restored token is not written back
                    // to SPTools, but the platform is set too.
                    PushMemoryField.pushDeviceId = info.deviceToken
                    PushMemoryField.pushPlat = info.pushTarget.ordinal.toString()
                    Logger2.tag(logTag).info("Local PushMemoryField.pushPlat   :::  " + PushMemoryField.pushPlat)
                    Logger2.tag(logTag).info("Local PushMemoryField.pushDeviceId   :::  " + PushMemoryField.pushDeviceId)
                    if (!StringUtils.isEmpty(SpUtils.get(BaseApplication.getContext(), "access_token", "") as String?)) {
                        reportPushDevice(PushMemoryField.pushDeviceId, PushMemoryField.pushPlat)
                    }
                }
                "com.kidosc.pushlibrary.ACTION_RECEIVE_NOTIFICATION_CLICK" -> {
                    // Clicks are traced only when the platform is HUAWEI; for the others a trace
                    // is sent in the notification-received branch.
                    if (PushMemoryField.pushPlat == PushTargetEnum.HUAWEI.ordinal.toString()) {
                        TraceAgent.getInstance().track(PushTrace(info.title))
                    }
                }
            }
        }
    }

    /**
     * 上报用户设备信息
     */
    private fun trackUserDevice() {
        try {
            // This mapping (XIAOMI 1, HUAWEI 2, everything else 0) differs from the ordinal string
            // kept in PushMemoryField.pushPlat.
            val pushType = when (PushTargetManager.getInstance().checkPushSDKType(BaseApplication.getContext())) {
                PushTargetEnum.XIAOMI -> 1
                PushTargetEnum.HUAWEI -> 2
                else -> 0
            }
            // A missing token is sent as an empty string; notification permission is sent as 1 or
            // 0.
            val deviceToken = SPTools.App.deviceToken ?: ""
            val notificationEnabled =
                    if (NotificationManagerCompat.from(BaseApplication.getContext()).areNotificationsEnabled()) 1 else 0
            val trace = UserDeviceTrace(deviceToken, pushType.toString(), notificationEnabled)
            TraceAgent.getInstance().track(trace)
        } catch (e: Exception) {
            // Any failure while building or sending the trace is logged and swallowed so onCreate
            // continues.
            Logger2.tag(logTag).error(e, "发送用户设备信息错误,详见: " + e.message)
        }
    }

    /**
     * 极光推送时使用本地保存的token
     */
    private fun restoreJPushToken() {
        val pushTarget = PushTargetManager.getInstance().checkPushSDKType(BaseApplication.getContext())
        // Only the JPush path reuses a saved token; other push SDKs deliver theirs through the
        // receiver.
        if (PushTargetEnum.JPUSH != pushTarget) {
            return
        }
        if (!StringUtils.isEmpty(SPTools.App.deviceToken)) {
            val info = ReceiverInfo()
            info.pushTarget = pushTarget
            info.deviceToken = SPTools.App.deviceToken
            // The saved token goes through the same local token-and-platform handling as a freshly
            // received one.
            PushReceiverHandleManager.getInstance().onReceiveLocalTokenAndPlat(this, info)
        }
    }

    /**
     * 校验更新
     */
    private fun checkUpdate() {
        val model = ConfigManager.getInstance().getConfig()
        if (model != null) {
            val androidVersion = model.android_version
            // A prompt needs both a download_url and a latest version string; otherwise the update
            // check ends silently.
            if (androidVersion != null && !StringUtils.isEmpty(androidVersion.download_url) && !StringUtils.isEmpty(androidVersion.latest)) {
                showUpdateDialog(androidVersion)
            }
        }
    }

    private fun bindTonicBridge() {
        tonicBridge.bind(webView)
        TonicEngine.getInstance().addBridge(tonicBridge)
    }

    /**
     * 被带到前台时直接结束当前页面
     */
    private fun initContentUnlessBroughtToFront(): Boolean {
        // Bitwise test of the single flag; any other flags on the intent do not matter.
        if ((intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish()
            return false
        }
        initContent()
        return true
    }

    private fun measureDownloadSpeed() {
        // Runs only after a ping result arrives, so the trace pairs the newest ping result with
        // the measured average speed (logged in KB/s).
        NetMonitor.start(NetMonitor.TYPE_SPEED, speedListener = object : SpeedListener {
            override fun onAverageSpeed(speed: Double) {
                Logger2.tag(logTag).info("弱网状态监听:   下载资源平均网速是  :::  " + speed + " KB/s")
                NetMonitor.speed = speed
                val trace = NetMonitorTrace(NetMonitor.pingResult, NetMonitor.speed)
                TraceAgent.getInstance().track(trace)
            }

            override fun onSpeedChanged(speed: Double) {
            }
        })
    }

    private fun pingTarget() {
        NetMonitor.start(NetMonitor.TYPE_PING, object : PingListener {
            override fun onResult(result: String) {
                Logger2.tag(logTag).info("弱网状态监听:   Ping 目标地址的 result是   :::  " + result)
                // The ping result is stored on NetMonitor so the speed callback can read it when
                // building the trace.
                NetMonitor.pingResult = result
                measureDownloadSpeed()
            }
        })
    }

    /**
     * 每5分钟检测一次网络状态
     */
    private fun startNetMonitor() {
        // Returns early while a subscription is still live, so repeated onResume calls do not
        // stack timers.
        if (mDisposable != null && !mDisposable!!.isDisposed) {
            return
        }
        // interval emits first after one full period: resuming at minute 0 and pausing at minute 4
        // produces no check at all.
        Observable.interval(5L, TimeUnit.MINUTES).subscribe(object : Observer<Long> {
            override fun onSubscribe(d: Disposable) {
                // The disposable is captured here because subscribe with an Observer returns
                // nothing; stopNetMonitor relies on this field.
                mDisposable = d
                Logger2.tag(logTag).info("startNetMonitor  onSubscribe")
            }

            override fun onNext(t: Long) {
                Logger2.tag(logTag).info("startNetMonitor  onNext")
                // Each tick pings only when a network is available; offline ticks are just logged.
                if (NetStatusUtils.isNetworkAvailable(BaseApplication.getContext())) {
                    pingTarget()
                }
            }

            override fun onError(e: Throwable) {
                Logger2.tag(logTag).info("startNetMonitor  onError")
            }

            override fun onComplete() {
                Logger2.tag(logTag).info("startNetMonitor  onComplete")
            }
        })
    }

}
