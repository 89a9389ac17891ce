package com.dratavia.kidreading.basic.bean

import com.google.gson.annotations.SerializedName

/**
 * Body of a create-order request. The wire keys are the keys the sign was computed over.
 */
class Order(@SerializedName("goods_id")
            val goodsId: Int,
            @SerializedName("channel")
            val channel: Int,
            @SerializedName("nonce_str")
            val nonceStr: String,
            @SerializedName("trade_type")
            val tradeType: Int,
            @SerializedName("sign")
            val sign: String)
