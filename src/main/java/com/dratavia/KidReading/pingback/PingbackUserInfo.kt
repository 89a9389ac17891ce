package com.dratavia.kidreading.pingback

import com.dratavia.kidreading.basic.json.JsonObjectParser
import com.dratavia.kidreading.basic.utils.SpUtils
import com.dratavia.kidreading.basic.utils.createTraceId
import com.tencent.bugly.crashreport.CrashReport
import org.json.JSONObject

object PingbackUserInfo {

    @JvmStatic
    var userId: Int? = null
        get() {
            // A null field triggers loading the stored "user" JSON; the load sets userId, vip and
            // userType together.
            if (field == null) {
                updateFromJson(JsonObjectParser.convert(SpUtils.get(TraceAgent.getInstance().runtime.app.applicationContext, "user", "") as String))
            }
            return field
        }

    var userType: Int? = null
        private set
        get() {
            if (field == null) {
                updateFromJson(JsonObjectParser.convert(SpUtils.get(TraceAgent.getInstance().runtime.app.applicationContext, "user", "") as String))
            }
            return field
        }
    var vip: Int? = null
        private set
        get() {
            if (field == null) {
                updateFromJson(JsonObjectParser.convert(SpUtils.get(TraceAgent.getInstance().runtime.app.applicationContext, "user", "") as String))
            }
            return field
        }
    val traceId: String = createTraceId()
    val sessionStartTime: Long
        get() = TraceAgent.getInstance().runtime.startTime
    val sessionId: String
        get() = TraceAgent.getInstance().runtime.getSessionId()
    var webVersion: String? = null

    /**
     * A null json resets userId and vip to 0 and userType to -1.
     */
    fun updateFromJson(json: JSONObject?) {
        if (json != null) {
            userId = json.optInt("id")
            vip = json.optInt("vip")
            // userType is only updated for a nonzero id; with id 0 it keeps its previous value.
            if (userId == null || userId != 0) {
                userType = if (json.optBoolean("is_guest", true)) 0 else 1
            }
        } else {
            userId = 0
            vip = 0
            userType = -1//默认
        }
        // Always runs, so the crash reporter's user ID follows every update, including the reset
        // to 0.
        CrashReport.setUserId(userId.toString())
    }
}
