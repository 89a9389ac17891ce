/*
 * Data holder of nullable strings for a payment order and its result.
 */
package com.dratavia.kidreading.pingback.bean

class PayParams(var order_no: String?,
                var result:String?,
                var product_id:String?,
                var type:String?,
                var hw_order_no:String?
)
