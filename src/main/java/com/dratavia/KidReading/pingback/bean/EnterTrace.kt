/*
 * Data holder pairing an integer type with an optional url.
 */
package com.dratavia.kidreading.pingback.bean

class EnterTrace(val type:Int,val url:String?)
