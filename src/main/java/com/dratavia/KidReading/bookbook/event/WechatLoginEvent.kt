/*
 * Event holding only a callback id and no other state.
 */
package com.dratavia.KidReading.bookbook.event

class WechatLoginEvent(val callbackId: Int)
