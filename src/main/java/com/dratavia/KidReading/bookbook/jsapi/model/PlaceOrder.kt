package com.dratavia.KidReading.bookbook.jsapi.model

/**
 * placeOrder argument: {"goodsId", "payment": "wechat" | "alipay" | "huawei"}; callBackId is set natively.
 */
class PlaceOrder(var goodsId: Int = 0, var payment: String = "", var callBackId: Int = 0)
