/*
 * Holds app version data from the config: latest, minimum, download URL, messages and release
 * note.
 */
package com.dratavia.kidreading.basic.bean

class AndroidVersionModel(val latest:String, val min: String, val download_url: String, val msg: List<String>, val release_note: String)
