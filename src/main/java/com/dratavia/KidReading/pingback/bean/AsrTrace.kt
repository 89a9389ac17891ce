/*
 * Data holder with one nullable Duration per named source and an integer total_duration.
 */
package com.dratavia.kidreading.pingback.bean

class AsrTrace(var xunfei: Duration?,
               var hivoice: Duration?,
               var putaoasr: Duration?,
               var weixin: Duration?,
               var server: Duration?,
               var total_duration: Int
)
