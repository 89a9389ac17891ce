package com.dratavia.kidreading.basic.bean

import com.google.gson.annotations.SerializedName

/**
 * A created order with the parameters each pay channel needs. The WeChat part keeps WeChat's own
 * key names.
 */
class OrderModel(@SerializedName("order_number")
                 val orderNumber: String? = null,
                 @SerializedName("partnerid")
                 val partnerId: String? = null,
                 @SerializedName("prepayid")
                 val prepayId: String? = null,
                 @SerializedName("noncestr")
                 val nonceStr: String? = null,
                 @SerializedName("timestamp")
                 val timestamp: String? = null,
                 @SerializedName("package")
                 val packageSt: String? = null,
                 @SerializedName("sign")
                 val sign: String? = null,
                 @SerializedName("alipay_url")
                 val alipayURl: String? = null,
                 @SerializedName("huawei")
                 val huaweiResp: HuawerResp? = null,
                 @SerializedName("vivo")
                 val vivoResp: VivoResp? = null)
