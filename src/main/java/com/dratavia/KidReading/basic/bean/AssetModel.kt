/*
 * Describes one downloadable asset by source, match key, md5 and policy. Equality and hashing use
 * only those four, so two assets with different id, size, retry, cost time or priority still
 * compare equal. copy() keeps the same four, so a copy always equals its original.
 */
package com.dratavia.kidreading.basic.bean

/**
 * <p/>
 * 资源信息
 */
open class AssetModel(open var id: Long?, open var match: String?, open var src: String?, open var md5: String?, open var policy: Int) {

    /**
     * Transient fields are skipped by field-based serializers.
     */
    @Transient
    open var retry: Int = 0

    @Transient
    open var costTime: Long = 0

    open var size = 0

    constructor() : this(null, null, null, null, 0)

    @Transient
    open var priority: Int = PRIORITY_MANIFEST

    /**
     * id and size stay null and 0 in the copy.
     */
    open fun copy(): AssetModel = AssetModel().apply {
        this.src = this@AssetModel.src
        this.match = this@AssetModel.match
        this.md5 = this@AssetModel.md5
        this.policy = this@AssetModel.policy
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AssetModel) return false

        if (src != other.src) return false
        if (match != other.match) return false
        if (md5 != other.md5) return false
        if (policy != other.policy) return false

        return true
    }

    override fun hashCode(): Int {
        // With hashes a, b and c and a policy of 2, the result is 31a+31b+31c+2.
        var result = (src?.hashCode() ?: 0) * 31
        result += (match?.hashCode() ?: 0) * 31
        result += (md5?.hashCode() ?: 0) * 31
        result += policy
        return result
    }

    override fun toString(): String = src.toString()

    companion object {
        const val PRIORITY_MANIFEST = 0
        const val PRIORITY_PAGE = 10
        const val PRIORITY_BOOK = 5
    }
}
