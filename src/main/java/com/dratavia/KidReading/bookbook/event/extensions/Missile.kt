package com.dratavia.KidReading.bookbook.event.extensions

/**
 * EventBus envelope: data goes to the @MissileTarget method taking its class.
 */
class Missile(val type: ReceiveType, val ownerId: Int, val data: Any)
