/*
 * Optional device and push identifiers; each one defaults to null.
 */
package com.dratavia.kidreading.basic.bean

class UserDevice(
        val idfa: String? = null,
        val local_idfa: String? = null,
        val push_device_id: String? = null,
        val push_plat: String? = null
)
