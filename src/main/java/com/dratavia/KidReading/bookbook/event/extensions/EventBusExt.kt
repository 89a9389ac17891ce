/*
 * Wraps type, owner id and data in a Missile and posts it on EventBus's default bus.
 */
package com.dratavia.KidReading.bookbook.event.extensions

import org.greenrobot.eventbus.EventBus

fun postMissile(type: ReceiveType, ownerId: Int, data: Any) {
    EventBus.getDefault().post(Missile(type, ownerId, data))
}
