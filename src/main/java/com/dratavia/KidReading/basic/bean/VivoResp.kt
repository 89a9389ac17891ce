package com.dratavia.kidreading.basic.bean

import com.google.gson.annotations.SerializedName

/**
 * vivo pay parameters of an order.
 */
class VivoResp(@SerializedName("app_id")
               val appId: String? = null,
               @SerializedName("cp_order_number")
               val cpOrderNumber: String? = null,
               @SerializedName("ext_info")
               val extInfo: String? = null,
               @SerializedName("notify_url")
               val notifyUrl: String? = null,
               @SerializedName("order_amount")
               val orderAmount: String? = null,
               @SerializedName("order_desc")
               val orderDesc: String? = null,
               @SerializedName("order_title")
               val orderTitle: String? = null,
               @SerializedName("signature")
               val signature: String? = null)
