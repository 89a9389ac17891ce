package com.dratavia.KidReading.bookbook.activity

/**
 * Scheme 解析结果
 */
class SchemeResult(
    /**
     * scheme是否处理了
     */
    var schemeHandled: Boolean = false,
    /**
     * 仅当 `schemeHandled = true` 时生效
     */
    var loadInApp : Boolean = false) {
}
