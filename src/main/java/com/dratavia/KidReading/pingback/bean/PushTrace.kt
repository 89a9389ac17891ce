/*
 * Carries an optional push title for a trace payload.
 */
package com.dratavia.kidreading.pingback.bean

class PushTrace(val push_title: String?)
