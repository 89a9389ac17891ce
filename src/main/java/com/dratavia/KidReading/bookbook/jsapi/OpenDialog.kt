package com.dratavia.KidReading.bookbook.jsapi

import com.google.gson.JsonArray

/**
 * openDialog argument: {"title", "content", "buttons": [{"text", ...}]}. Each button object is
 * handed back unchanged when clicked; index (the clicked button) is set natively for tracking.
 */
class OpenDialog(
        var title: String? = null,
        var content: String? = null,
        var buttons: JsonArray? = null
) {
    var index: Int = -1
}
