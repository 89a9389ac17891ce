/*
 * Event holding only a callback id and no other state.
 */
package com.dratavia.KidReading.bookbook.event

class AccessTokenEvent(val callbackId: Int)
