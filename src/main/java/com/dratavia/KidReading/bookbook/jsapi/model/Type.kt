package com.dratavia.KidReading.bookbook.jsapi.model

/**
 * getAppInfo argument: {"type": "pingback" | ...}.
 */
class Type(var type: String = "")
