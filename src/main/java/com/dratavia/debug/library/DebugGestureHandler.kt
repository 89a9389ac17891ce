/*
 * Keeps one DebugFragment for the whole process, registers it as a log receiver at init, and
 * toggles it on a corner gesture fed in through handleTouch. fragmentManager records which manager
 * last showed the panel, and shown records whether it is up. Both dismissal from the panel and the
 * sixth gesture remove it through that manager. Showing it from a different activity first hides
 * it in the previous manager.
 */
package com.dratavia.debug.library

import android.os.SystemClock
import android.view.MotionEvent

import androidx.fragment.app.FragmentManager

import com.dratavia.kidreading.basic.base.BaseActivity
import com.dratavia.kidreading.basic.log.Logger
import com.dratavia.kidreading.basic.utils.ScreenUtils

object DebugGestureHandler {
    private val debugFragment = DebugFragment(object : DebugFragment.DebugFragmentController {
        override fun dismiss() {
            fragmentManager?.let { removeDebugFragment(it) }
        }
    })
    private var fragmentManager: FragmentManager? = null
    private var shown = false

    init {
        // The panel collects log lines from the start, shown or not.
        Logger.addLogAdapter(debugFragment)
    }

    fun setListener(listener: DebugFragment.DebugActionListener) {
        debugFragment.setListener(listener)
    }

    fun setInfoText(appInfo: String) {
        debugFragment.setInfoText(appInfo)
    }

    private fun showDebugFragment(fm: FragmentManager) {
        if (shown) return
        // When the panel moves to another activity, it is hidden in the old manager before being
        // attached here.
        if (fragmentManager != null && fragmentManager != fm) {
            (fragmentManager?.findFragmentByTag("debug_fragment_name"))?.let {
                fragmentManager?.beginTransaction()?.apply {
                    hide(it)
                    commit()
                }
            }
        }
        fragmentManager = fm
        fm.beginTransaction().apply {
            // Reuses a fragment already tagged in this manager rather than adding a second copy.
            val df = fm.findFragmentByTag("debug_fragment_name")
            if (df != null) {
                show(df)
            } else {
                add(android.R.id.content, debugFragment, "debug_fragment_name")
            }
            commit()
            shown = true
        }
    }

    private fun removeDebugFragment(fm: FragmentManager) {
        fm.beginTransaction().apply {
            remove(debugFragment)
            // The holding activity may be stopped with its state saved.
            commitAllowingStateLoss()
            shown = false
        }
    }

    private var lastTapTime = 0L
    private var tapCount = 0

    // Toggles the debug panel after six two-finger releases in the bottom-left corner, each within 1.5 s of the previous one
    fun handleTouch(activity: BaseActivity, event: MotionEvent) {
        // Uses the coordinates of the pointer that caused this event; any touch outside x ≤ 500 px
        // and the bottom 500 px of the screen resets the count.
        val pointerIndex = event.findPointerIndex(event.getPointerId(event.actionIndex))
        if (event.getX(pointerIndex) > 500 || event.getY(pointerIndex) < ScreenUtils.getScreenHeight(activity) - 500) {
            reset()
            return
        }
        // Other events inside the corner are ignored without resetting the count.
        if (event.actionMasked != MotionEvent.ACTION_POINTER_UP) return
        // During ACTION_POINTER_UP the count still includes the lifting finger, so 2 means exactly
        // two fingers were down.
        if (event.pointerCount != 2) {
            reset()
            return
        }
        val delta = if (lastTapTime != 0L) SystemClock.uptimeMillis() - lastTapTime else 0L
        // A late release only restarts the clock: e.g. releases at 0, 1000 and 2600 ms count 1, 2,
        // then 0, and the next release within 1.5 s counts 1.
        if (delta > 1500) {
            reset()
        } else {
            tapCount++
            if (tapCount == 6) {
                reset()
                // A shown panel is removed through the FragmentManager that holds it, which may be
                // another activity's.
                if (shown) fragmentManager?.let { removeDebugFragment(it) } else showDebugFragment(activity.supportFragmentManager)
            }
        }
        lastTapTime = SystemClock.uptimeMillis()
    }

    private fun reset() {
        lastTapTime = 0L
        tapCount = 0
    }
}
