package com.dratavia.KidReading.bookbook.event.extensions

/**
 * Which web activities handle a missile (compared with the sender's owner id or the main screen).
 */
enum class ReceiveType {
    ALL, ONLY_SELF, EXCLUDE_SELF, ONLY_MAIN, EXCLUDE_MAIN
}
