package com.dratavia.kidreading.basic.utils

import android.content.Context
import com.dratavia.kidreading.basic.utils.sp.SPTools
import java.security.MessageDigest
import java.util.UUID
import kotlin.random.Random

/** Stable device id: made once, then kept in SPTools.App.deviceUUID. */
fun getUuid(): String =
    SPTools.App.deviceUUID ?: UUID.randomUUID().toString().also { SPTools.App.deviceUUID = it }

/** The pingback "uuid": the device id. */
fun createTraceId(): String = getUuid()

/** A new id on every call (lower-case hex MD5 of device id, time and a random number). */
fun createBaseId(): String {
    val seed = "${getUuid()}${System.currentTimeMillis()}${Random.nextLong()}"
    return MessageDigest.getInstance("MD5").digest(seed.toByteArray())
        .joinToString("") { "%02x".format(it.toInt() and 0xff) }
}

/** The pingback "ptype". */
fun getProductType(context: Context): String = if (DeviceUtils.isTablet(context)) "pad" else "phone"

fun traceLogTag(): String = "TraceRuntime"
