/*
 * Gson-mapped response whose fourteen snake_case JSON keys become camelCase String properties.
 * Every property is a non-null String, so amount is kept as text and not as a number. As a data
 * class, it gets equals, hashCode, toString and copy from all fourteen properties, sign included.
 */
package com.dratavia.kidreading.basic.bean

import com.google.gson.annotations.SerializedName

data class HuawerResp(@SerializedName("product_name")
                      var productName: String,
                      @SerializedName("product_desc")
                      var productDesc: String,
                      @SerializedName("application_id")
                      var applicationId: String,
                      @SerializedName("request_id")
                      var requestId: String,
                      @SerializedName("amount")
                      var amount: String,
                      @SerializedName("merchant_id")
                      var merchantId: String,
                      @SerializedName("merchant_name")
                      var merchantName: String,
                      @SerializedName("service_catalog")
                      var serviceCataLog: String,
                      @SerializedName("sdk_channel")
                      var sdkChannel: String,
                      @SerializedName("url")
                      var url: String,
                      @SerializedName("currency")
                      var currency: String,
                      @SerializedName("country")
                      var country: String,
                      @SerializedName("ext_reserved")
                      var extReserved: String,
                      @SerializedName("sign")
                      var sign: String)
