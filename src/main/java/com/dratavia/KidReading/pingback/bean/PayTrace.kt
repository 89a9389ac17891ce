package com.dratavia.kidreading.pingback.bean

/**
 * One payment step; params are filled in once the order is known.
 */
class PayTrace(val step: String, var params: PayParams?)
