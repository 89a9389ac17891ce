package com.dratavia.kidreading.pingback.bean

/**
 * Time from engine init to the first page shown (load_time) and the init time itself, in ms.
 */
class LaunchTrace(val load_time: Long, val init_time: Long)
