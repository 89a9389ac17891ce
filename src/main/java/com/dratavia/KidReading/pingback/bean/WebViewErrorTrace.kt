/*
 * Pairs a url with its error text for a trace.
 */
package com.dratavia.kidreading.pingback.bean

class WebViewErrorTrace(val url: String, val error: String)
