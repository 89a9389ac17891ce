package com.dratavia.KidReading.bookbook.jsapi.model

/**
 * openView argument: {"url"}, a ".../mainWeb?path=..." or ".../web?path=...&hideTopBar=&orientation=&present=" URI.
 * callbackId is set natively.
 */
class OpenView(var url: String = "") {
    @Transient
    var callbackId: Int = 0
}
