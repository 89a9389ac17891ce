/*
 * Event holding only a callback id and no other state.
 */
package com.dratavia.KidReading.bookbook.event

class XiaoMiLoginEvent(val callbackId: Int)
