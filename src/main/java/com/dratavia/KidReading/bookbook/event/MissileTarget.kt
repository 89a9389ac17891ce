package com.dratavia.KidReading.bookbook.event

/**
 * Marks an AbsWebViewActivity method that receives one missile data type (read by reflection).
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class MissileTarget
