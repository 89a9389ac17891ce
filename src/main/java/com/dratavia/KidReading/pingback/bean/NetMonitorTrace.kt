/*
 * Holds optional ping output text and an average download speed.
 */
package com.dratavia.kidreading.pingback.bean

class NetMonitorTrace(val ping_info: String?, val down_avg_speed: Double)
