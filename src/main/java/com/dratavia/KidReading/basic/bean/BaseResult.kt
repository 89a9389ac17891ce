package com.dratavia.kidreading.basic.bean

/**
 * Envelope of the backend's JSON answers: code 0 means success, data holds the payload.
 */
class BaseResult<T>(val code: Int = 0, val msg: String? = null, val data: T? = null)
