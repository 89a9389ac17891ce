/*
 * Collects analytics records as JSON, stores them through TraceDataHelper, and uploads whatever is
 * stored in batches. track and trackBatch queue work on one private handler thread, which adds
 * shared fields and saves each record; a heartbeat on the same thread uploads every stored record
 * about every five seconds while the app is in the foreground. The foreground and background
 * callbacks stop and restart that heartbeat, flush once on entering the background, and measure
 * the time spent there. startTime, appBackgroundDuration and inBackgroundTime form the session
 * clock: background time is subtracted from each record's "dur", and a long enough background stay
 * creates a new session id and resets the clock.
 */
package com.dratavia.kidreading.pingback

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import com.dratavia.kidreading.basic.ConfigManager
import com.dratavia.kidreading.basic.base.BaseApplication
import com.dratavia.kidreading.basic.net.ApiClient
import com.dratavia.kidreading.basic.log.Logger2
import com.dratavia.kidreading.basic.utils.AppUtils
import com.dratavia.kidreading.basic.utils.ChannelUtils
import com.dratavia.kidreading.basic.utils.NetStatusUtils
import com.dratavia.kidreading.basic.utils.createBaseId
import com.dratavia.kidreading.basic.utils.getProductType
import com.dratavia.kidreading.basic.utils.sp.SPTools
import com.dratavia.kidreading.pingback.bean.TraceModel
import com.dratavia.kidreading.pingback.event.SessionEvent
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Response

/**
 * 收集事件并上传
 */
class PingbackTracker(val app: BaseApplication) : BaseApplication.AppForegroundListener {

    /**
     * Volatile because callers on any thread read it through getSessionId, while refreshSession
     * can replace it from the foreground callback.
     */
    @Volatile
    private var sessionId: String? = null
    private val productType = getProductType(app)
    private val traceTag = "TraceRuntime"
    private val reporter = "app"
    /**
     * When no channel is known, records get the literal string "null" in place of a missing value.
     */
    private var channel: String? = ChannelUtils.getInstance().channel
    private val disposables = CompositeDisposable()

    /**
     * 当前会话开始的时间
     */
    var startTime = System.currentTimeMillis()
        private set

    /**
     * 0 means no background period is pending; onAppBackground sets it and checkBackgroundTimeout
     * consumes it and clears it back to 0.
     */
    @Volatile
    private var inBackgroundTime = 0L
    /**
     * Sum of background intervals in the current session, in milliseconds, so that dur counts only
     * foreground time.
     */
    private var appBackgroundDuration = 0L
    private val userAgent = AppUtils.generateUA()
    private val looper: Looper
    private val handler: Handler
    private val heartbeatTask: Runnable

    init {
        // Runs before the handler exists, so the first session id and startTime are set before any
        // record can be built.
        refreshSession()
        app.addAppForegroundListener(this)
        // Every record save and every upload runs on this single thread, so they never run at the
        // same time as each other.
        val handlerThread = HandlerThread("Ping_Back_Thread")
        handlerThread.start()
        looper = handlerThread.looper
        handler = Handler(looper)
        // Uploads, then schedules itself again 5000 ms later; the loop runs until onAppBackground
        // removes it with removeCallbacks.
        heartbeatTask = object : Runnable {
            override fun run() {
                uploadGroup()
                handler.postDelayed(this, 5000)
            }
        }
    }


    private fun buildCommonParams(): JSONObject {
        return JSONObject().apply {
            put("uuid", PingbackUserInfo.traceId)
            put("sid", PingbackUserInfo.sessionId)
            put("uid", PingbackUserInfo.userId)
            put("vip", PingbackUserInfo.vip)
            put("utype", PingbackUserInfo.userType)
            // web_ver is only added when a web version exists.
            PingbackUserInfo.webVersion?.let {
                put("web_ver", PingbackUserInfo.webVersion)
            }

            put("ptype", productType)
            put("reporter", reporter)
            put("channel", channel ?: "null")
            put("ua", userAgent)
            val current = System.currentTimeMillis()
            put("t", current)
            // Foreground time of the session, e.g. startTime 0, now 100000 and 30000 ms in the
            // background give dur 70000.
            put("dur", current - startTime - appBackgroundDuration)
        }
    }


    fun startHeartbeat() {
        handler.postDelayed(heartbeatTask, 1000)
    }


    /**
     * 获取当前的SessionId 如果空 则重新创建
     */
    fun getSessionId(): String {
        // Normally non-null after init, so this usually returns the existing id; a new one also
        // resets the session clock.
        return sessionId ?: createSessionId().also {
            sessionId = it
        }
    }

    /**
     * 首次安装后生成的第一个 sessionId 带 _ft 后缀
     * 每次生成 sessionId 都会重置会话计时
     */
    private fun createSessionId(): String {
        // Only the very first id of the very first session gets the suffix, because init calls
        // this while sessionId is still null and the install flag is then cleared.
        val sId = if (SPTools.App.firstInstall == true && sessionId == null) {
            SPTools.App.firstInstall = false
            createBaseId() + "_ft"
        } else {
            createBaseId()
        }
        resetSessionState()
        return sId
    }

    /**
     * 上传当前缓存中所有的trace
     */
    private fun uploadGroup() {
        // The catch keeps an exception from escaping, so the heartbeat task still reaches its
        // postDelayed and keeps running.
        try {

            // With no network, or nothing stored, it returns quietly and stored records wait for
            // the next heartbeat.
            if (!NetStatusUtils.isNetworkAvailable(app)) return
            val tracesFromDb = TraceDataHelper.loadAllTraces()
            if (tracesFromDb.isEmpty()) {
                return
            }
            val dataArray = JSONArray()
            tracesFromDb.forEach { dataArray.put(it.pingback) }
            val dataObj = JSONObject().apply {
                put("list", dataArray)
            }
            val json = wrapGroup(dataObj)
            val body = RequestBody.create(MediaType.parse("application/json"), json.toString())
            // Only the records loaded in this batch are deleted once a response arrives, so
            // records saved while the request is in flight stay stored; on error nothing is
            // deleted and the same records are sent again next time.
            val task = ApiClient.getApiService().uploadGroupPingback(body = body).subscribe(UploadSuccessConsumer(tracesFromDb), Consumer { t ->
                Logger2.tag(traceTag).error(t, "groupUpload occur an error msg = " + t.message)
                t.printStackTrace()
            })
            task.addTo(disposables)
        } catch (e: Exception) {
            e.printStackTrace()
            Logger2.tag(traceTag).error(e, "groupUpload catch an error msg = " + e.message)
        }
    }


    private fun wrapGroup(content: JSONObject): JSONObject {
        return JSONObject().apply {
            put("action", "group")
            put("content", content)
        }
    }

    /**
     * 缓存上传成功回调
     */
    private class UploadSuccessConsumer(private val list: List<TraceModel>) : Consumer<Response<ResponseBody>> {
        override fun accept(response: Response<ResponseBody>) {
            // 上传成功，则清空缓存
            TraceDataHelper.deleteTraces(list)
        }
    }

    /**
     * 重新生成 sessionId
     */
    private fun refreshSession() {
        sessionId = createSessionId()
    }

    /**
     * 重置会话开始时间和后台时长
     */
    private fun resetSessionState() {
        startTime = System.currentTimeMillis()
        appBackgroundDuration = 0
        inBackgroundTime = 0
    }

    override fun onAppBackground() {
        //进入后台时，记录当前时间
        inBackgroundTime = System.currentTimeMillis()
        TraceAgent.Factory.getInstance().onBackground()
        handler.removeCallbacks(heartbeatTask)
        // Sends one upload right away so records are flushed even though the repeating heartbeat
        // has just been stopped.
        handler.post(object : Runnable {
            override fun run() {
                uploadGroup()
            }
        })
        Logger2.tag(traceTag).debug("App 切换到后台了")
    }


    override fun onAppForeground() {
        checkBackgroundTimeout()
        TraceAgent.Factory.getInstance().onForeground()
        // Restarts the heartbeat after 1 s, since onAppBackground removed it.
        handler.postDelayed(heartbeatTask, 1000)
        Logger2.tag(traceTag).debug("App 切换到Foreground了")
    }

    /**
     * 累计后台时长 后台停留超过 sid_expire_time（默认30分钟）则重新生成 sessionId
     */
    private fun checkBackgroundTimeout() {
        // Skipped when no background period is pending, so calling it twice, or from track while
        // in the foreground, adds nothing.
        if (inBackgroundTime != 0L) {
            val interval = System.currentTimeMillis() - inBackgroundTime
            appBackgroundDuration += interval
            Logger2.tag(traceTag).info("VVOO onAppForeground duration = $interval  appBackgroundDuration = $appBackgroundDuration inBackgroundTime = $inBackgroundTime")
            val config = ConfigManager.getInstance().getConfig()
            // The limit is compared with a millisecond interval: e.g. 40 minutes away against the
            // default 30 minutes refreshes the session, while 10 minutes only adds 600000 to
            // appBackgroundDuration.
            val limit = config?.sid_expire_time ?: 30 * 60 * 1000
            if (interval >= limit) {
                // refreshSession also resets appBackgroundDuration, so the interval just added
                // does not count against the new session.
                refreshSession()
                EventBus.getDefault().post(SessionEvent(1))
            }
            inBackgroundTime = 0L
        }
    }

    /**
     * 上报入口
     */
    fun track(action: String, content: JSONObject, checkBackground: Boolean = false) {
        // Lets a caller count a finished background period before this record is built.
        if (checkBackground) {
            checkBackgroundTimeout()
        }
        val task = object : Runnable {
            override fun run() {
                // Common fields are built when the task runs on the handler thread, so "t" and
                // "dur" reflect that moment rather than the time of the call.
                val pingback = buildCommonParams().apply {
                    put("action", action)
                    put("content", content)
                }
                TraceDataHelper.saveTrace(TraceModel(null, pingback))
            }
        }
        handler.post(task)
    }

    fun trackBatch(array: JSONArray?) {
        if (array == null || array.length() == 0) {
            return
        }
        val task = object : Runnable {
            override fun run() {
                val size = array.length()
                val items = ArrayList<TraceModel>(size)
                // Computed once, so every record in the batch gets the same dur.
                val duration = System.currentTimeMillis() - startTime - appBackgroundDuration
                for (i in 0 until size) {
                    // Entries that are not JSON objects are skipped and do not stop the rest of
                    // the batch.
                    val pingback = array.optJSONObject(i) ?: continue
                    // The caller's objects are changed in place; only uuid, sid and dur are
                    // overwritten and the other fields are kept as given.
                    pingback.apply {
                        put("uuid", PingbackUserInfo.traceId)
                        put("sid", PingbackUserInfo.sessionId)
                        put("dur", duration)
                    }
                    pingback.put("passBridge", 1)
                    items.add(TraceModel(null, pingback))
                }
                TraceDataHelper.saveTraces(items)
            }
        }
        handler.post(task)
    }
}
