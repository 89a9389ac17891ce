/*
 * Event holding only a callback id and no other state.
 */
package com.dratavia.KidReading.bookbook.event

class HuaweiLoginEvent(val callbackId: Int)
