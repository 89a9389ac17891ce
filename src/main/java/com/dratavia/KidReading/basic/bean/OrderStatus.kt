package com.dratavia.kidreading.basic.bean

/**
 * Pay state of an order; 4 and 6 mean paid.
 */
class OrderStatus(val status: Int = 0)
