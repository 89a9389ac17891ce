/*
 * Data holder for an audio failure: url, audio_path and two integer codes.
 */
package com.dratavia.kidreading.pingback.bean

class AudioErrorTrace(val url:String,val audio_path:String,val what:Int,val extra: Int)
