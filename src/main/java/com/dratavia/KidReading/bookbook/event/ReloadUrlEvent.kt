/*
 * Marker event with no fields; only its type carries meaning.
 */
package com.dratavia.KidReading.bookbook.event

class ReloadUrlEvent
