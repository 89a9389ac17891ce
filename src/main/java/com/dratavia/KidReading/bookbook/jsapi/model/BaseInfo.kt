/*
 * Mutable, non-null text and link fields describing a shared item's basic content.
 */
package com.dratavia.KidReading.bookbook.jsapi.model

data class BaseInfo(
        var title: String,
        var text: String,
        var imageUrl: String,
        var webUrl: String
)
