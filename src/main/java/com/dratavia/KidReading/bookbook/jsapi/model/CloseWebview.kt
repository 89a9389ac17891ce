/*
 * Model class with no fields; only its type carries meaning.
 */
package com.dratavia.KidReading.bookbook.jsapi.model

class CloseWebview
