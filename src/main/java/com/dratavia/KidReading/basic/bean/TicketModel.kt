package com.dratavia.kidreading.basic.bean

/**
 * WeChat sdk_ticket for QR-code login.
 */
class TicketModel(val ticket: String? = null)
