/*
 * Holds the version info, an optional expiry and the manifest.
 */
package com.dratavia.kidreading.basic.bean

class ConfigModel(val android_version: AndroidVersionModel, val  sid_expire_time:Int?, val manifest: ManifestModel, val os_wake_time:Int = 600000)
