/*
 * Turns app events into named pingback records and passes them to a PingbackTracker runtime,
 * either as JSON built from a string map or as a trace bean converted by JsonUtil. Each public
 * track, report, send and lifecycle method only picks an event name and forwards; the runtime does
 * the recording. A single instance is built through the Factory companion. Building it opens the
 * trace database and starts the runtime's heartbeat before logging app_start. getInstance and get
 * expect createInstance to have run first.
 */
package com.dratavia.kidreading.pingback

import com.dratavia.kidreading.basic.log.Logger2
import com.dratavia.kidreading.basic.utils.JsonUtil
import com.dratavia.kidreading.basic.utils.traceLogTag
import com.dratavia.kidreading.pingback.bean.AppClickTrace
import com.dratavia.kidreading.pingback.bean.AsrTrace
import com.dratavia.kidreading.pingback.bean.AudioErrorTrace
import com.dratavia.kidreading.pingback.bean.CanIUseTrace
import com.dratavia.kidreading.pingback.bean.CheckMD5Track
import com.dratavia.kidreading.pingback.bean.CompressTrace
import com.dratavia.kidreading.pingback.bean.EnterTrace
import com.dratavia.kidreading.pingback.bean.InterruptTrace
import com.dratavia.kidreading.pingback.bean.LaunchTrace
import com.dratavia.kidreading.pingback.bean.ManifestTrace
import com.dratavia.kidreading.pingback.bean.NetMonitorTrace
import com.dratavia.kidreading.pingback.bean.PayTrace
import com.dratavia.kidreading.pingback.bean.PushTrace
import com.dratavia.kidreading.pingback.bean.UserDeviceTrace
import com.dratavia.kidreading.pingback.bean.WebViewErrorTrace
import org.json.JSONArray
import org.json.JSONObject

class TraceAgent(val runtime: PingbackTracker) {

    /**
     * Sends app_front with an empty JSON body, since no params map is given.
     */
    fun trackAppFront() {
        trackWithParams("app_front")
    }

    fun trackAppBackground() {
        trackWithParams("app_bg")
    }

    /**
     * APP启动信息
     */
    fun trackManifest(manifestTrace: ManifestTrace) {
        trackObject("manifest", manifestTrace, false)
    }

    fun trackInterrupt(interrupt: InterruptTrace) {
        trackObject("interrupt", interrupt, false)
    }

    fun trackCompress(compressTrace: CompressTrace) {
        trackObject("compress", compressTrace, false)
    }
    fun trackCheckMd5Error(checkMD5Track: CheckMD5Track) {
        trackObject("check_md5_error", checkMD5Track, false)
    }

    fun trackLaunch(launchTrace: LaunchTrace) {
        trackObject("launch", launchTrace, false)
    }


    fun trackAppClick(appClickTrace: AppClickTrace) {
        trackObject("app_click", appClickTrace, false)
    }

    fun trackEnter(enterTrace: EnterTrace) {
        trackObject("enter", enterTrace, false)
    }

    fun trackAsr(asrTrace: AsrTrace) {
        trackObject("app_asr", asrTrace, false)
    }

    fun trackNetMonitor(netMonitorTrace: NetMonitorTrace) {
        trackObject("net_monitor", netMonitorTrace, false)
    }

    fun trackUserDevice(userDeviceTrace: UserDeviceTrace) {
        // user_device is the only bean event sent with checkBackground set to true.
        trackObject("user_device", userDeviceTrace, true)
    }

    fun trackAudioError(audioErrorTrace: AudioErrorTrace){
        trackObject("audio_error",audioErrorTrace,false)
    }

    /**
     * Hands the array straight to the runtime's batch path, with no event name and no JsonUtil
     * conversion; a null array is passed on as is.
     */
    fun trackPingback(pingback: JSONArray?) {
        runtime.trackBatch(pingback)
    }

    fun trackWebViewError(webViewTrace: WebViewErrorTrace) {
        trackObject("webview_error", webViewTrace, false)
    }

    fun trackPay(payTrace: PayTrace) {
        trackObject("ch_pay", payTrace, false)
    }

    fun trackPush(pushTrace: PushTrace) {
        trackObject("push", pushTrace, false)
    }

    fun trackCanIUse(canIUseTrace: CanIUseTrace) {
        trackObject("canIUse", canIUseTrace, false)
    }
    /**
     * Unlike the bean events, the given JSONObject reaches the runtime unchanged, through the
     * two-argument track that takes no checkBackground flag.
     */
    fun trackOpenDialog(openDialog: JSONObject) {
        runtime.track("openDialog",openDialog)
    }

    // Short call forms used by the app; each goes to its typed track method.
    fun track(appClickTrace: AppClickTrace) = trackAppClick(appClickTrace)

    fun track(webViewTrace: WebViewErrorTrace) = trackWebViewError(webViewTrace)

    fun track(openDialog: JSONObject) = trackOpenDialog(openDialog)

    fun track(enterTrace: EnterTrace) = trackEnter(enterTrace)

    fun track(pushTrace: PushTrace) = trackPush(pushTrace)

    fun track(userDeviceTrace: UserDeviceTrace) = trackUserDevice(userDeviceTrace)

    fun track(netMonitorTrace: NetMonitorTrace) = trackNetMonitor(netMonitorTrace)

    fun report(interrupt: InterruptTrace) = trackInterrupt(interrupt)

    fun report(audioErrorTrace: AudioErrorTrace) = trackAudioError(audioErrorTrace)

    fun send(payTrace: PayTrace) = trackPay(payTrace)

    fun onForeground() = trackAppFront()

    fun onBackground() = trackAppBackground()

    /**
     * track事件上报
     *
     * @param event
     * @param map
     */
    private fun trackWithParams(event: String, map: Map<String, String>? = null) {
        // A null map gives an empty object; otherwise each entry becomes a string field, e.g.
        // mapOf("page" to "home") becomes {"page":"home"}.
        val jsonObject: JSONObject = if (map != null) JSONObject(map) else JSONObject()
        runtime.track(event, jsonObject)
    }

    /**
     * track事件上报
     *
     * @param event
     * @param o
     * @param checkBackground
     */
    private fun trackObject(event: String, o: Any?, checkBackground: Boolean) {
        // The bean is serialized by JsonUtil.convert, and checkBackground is forwarded untouched
        // for the runtime to act on.
        runtime.track(event, JsonUtil.convert(o), checkBackground)
    }

    /**
     * 事件埋点管理的工厂类
     */
    companion object Factory {
        /**
         * Volatile, so the unlocked first check in createInstance sees an instance written by
         * another thread.
         */
        @Volatile
        private var instance: TraceAgent? = null

        /**
         * 创建单例
         */
        fun createInstance(runtime: PingbackTracker): TraceAgent {
            // Double-checked locking: once the instance is built, the outer check skips the lock,
            // and the inner check stops two racing callers from both constructing one. A later
            // call with a different runtime gets the first instance back, and its own runtime is
            // ignored.
            if (instance == null) {
                synchronized(TraceAgent::class) {
                    if (instance == null) {
                        instance = TraceAgent(runtime)
                        // Runs inside the lock, so app start tracking happens exactly once, on the
                        // call that builds the instance.
                        instance?.trackAppStart()
                    }
                }
            }
            return instance!!
        }

        @Synchronized
        fun getInstance(): TraceAgent {
            // This only logs when uninitialized; the !! below then throws NullPointerException, so
            // code that may run early should ask isNotInitialized first.
            if (instance == null) {
                Logger2.withTag(traceLogTag()).log("TraceAgent::createInstance() needs to be called before TraceAgent::getInstance()")
            }
            return instance!!
        }

        fun get(): TraceAgent = getInstance()

        @Synchronized
        fun isNotInitialized(): Boolean {
            return instance == null
        }
    }

    /**
     * TraceDataHelper is initialized first because its save, load and delete methods all use a
     * lateinit session that only initialize sets.
     */
    private fun trackAppStart() {
        TraceDataHelper.initialize(runtime.app)
        runtime.startHeartbeat()
        trackWithParams("app_start")
    }
}
