package com.dratavia.KidReading.bookbook.utils

import android.app.Activity
import android.content.Context
import android.os.PowerManager

import com.dratavia.kidreading.basic.log.Logger2

/**
 * Keeps the screen awake while a web screen is shown. Idle policy 0 lets the system idle; any
 * other policy keeps the screen on for up to timeMax ms after each resume or policy change.
 * One instance per process, acting through the application context.
 */
class PowerUtils private constructor(context: Context) {

    private val wakeLock: PowerManager.WakeLock =
            (context.getSystemService(Context.POWER_SERVICE) as PowerManager)
                    .newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK or PowerManager.ON_AFTER_RELEASE, "KidReading:idlePolicy")
                    .apply { setReferenceCounted(false) }

    private var idlePolicy = 1
    private var timeMax = 10 * 60 * 1000

    fun setIdlePolicy(idlePolicy: Int, timeMax: Int) {
        this.idlePolicy = idlePolicy
        this.timeMax = timeMax
        resume()
    }

    fun resume() {
        if (idlePolicy != 0 && timeMax > 0) {
            wakeLock.acquire(timeMax.toLong())
            Logger2.tag("PowerUtils").d("keep screen on for %d ms", timeMax)
        } else {
            release()
        }
    }

    fun pause() {
        release()
    }

    private fun release() {
        if (wakeLock.isHeld) {
            wakeLock.release()
        }
    }

    companion object {
        private var instance: PowerUtils? = null

        fun init(activity: Activity) {
            if (instance == null) {
                instance = PowerUtils(activity.applicationContext)
            }
        }

        fun getInstance(): PowerUtils {
            return instance!!
        }
    }
}
