/*
 * Holds app-level preference properties in the App object; clear() wipes the MMKV instance whose
 * ID is App's simple class name.
 */
package com.dratavia.kidreading.basic.utils.sp

import com.tencent.mmkv.MMKV

object SPTools {

    object App {
        var firstInstall by pref(true)
        var ignoreUpdateTime by pref(0L)
        var deviceUUID: String? by pref()
        var deviceToken: String? by pref()

        @JvmStatic
        fun clear() {
            MMKV.mmkvWithID(App::class.simpleName).clearAll()
        }
    }
}
