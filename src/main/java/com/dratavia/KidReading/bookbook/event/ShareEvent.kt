/*
 * Event pairing a Share model with a callback id, nothing more.
 */
package com.dratavia.KidReading.bookbook.event

import com.dratavia.KidReading.bookbook.jsapi.model.Share

class ShareEvent(val share: Share, val callBackId: Int)
