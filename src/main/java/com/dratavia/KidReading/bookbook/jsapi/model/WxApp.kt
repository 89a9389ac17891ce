/*
 * Mutable, non-null details of a mini-program share, nested in Share under the JSON key wxApp.
 */
package com.dratavia.KidReading.bookbook.jsapi.model

data class WxApp(
        var userName: String,
        var path: String,
        var hdImageUrl: String,
        var withShareTicket: Boolean,
        var miniprogramType: Int,
        var title: String,
        var text: String,
        var webUrl: String
)
