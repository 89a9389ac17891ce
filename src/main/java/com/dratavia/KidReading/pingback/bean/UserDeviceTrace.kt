/*
 * Holds a push device id, push platform and integer toggle.
 */
package com.dratavia.kidreading.pingback.bean

class UserDeviceTrace(val push_device_id: String, val push_plat: String, val push_toggle: Int)
