/*
 * Event pairing an OpenDialog argument with a callback id, nothing more.
 */
package com.dratavia.KidReading.bookbook.event

import com.dratavia.KidReading.bookbook.jsapi.OpenDialog

class OpenDialogEvent(val callbackId: Int, val openDialog: OpenDialog)
