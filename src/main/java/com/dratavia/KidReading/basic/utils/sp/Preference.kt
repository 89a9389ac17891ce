package com.dratavia.kidreading.basic.utils.sp

import com.dratavia.kidreading.basic.base.BaseApplication
import com.tencent.mmkv.MMKV
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property kept in MMKV: the MMKV ID is the simple class name of the owning object, the key is
 * the property name unless given. The default's type picks the storage type.
 */
fun <T> pref(default: T, key: String? = null): ReadWriteProperty<Any, T> = MMKVPreference(default, key)

/**
 * A String property with no default; setting null removes the key.
 */
fun pref(key: String? = null): ReadWriteProperty<Any, String?> = MMKVPreference(null, key)

private class MMKVPreference<T>(private val default: T, private val key: String?) : ReadWriteProperty<Any, T> {

    private fun mmkv(thisRef: Any): MMKV {
        if (MMKV.getRootDir() == null) {
            MMKV.initialize(BaseApplication.getContext())
        }
        return MMKV.mmkvWithID(thisRef.javaClass.simpleName)
    }

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any, property: KProperty<*>): T {
        val kv = mmkv(thisRef)
        val name = key ?: property.name
        return when (val d: Any? = default) {
            is Boolean -> kv.decodeBool(name, d)
            is Int -> kv.decodeInt(name, d)
            is Long -> kv.decodeLong(name, d)
            is Float -> kv.decodeFloat(name, d)
            is ByteArray -> kv.decodeBytes(name) ?: d
            null, is String -> kv.decodeString(name, d as String?)
            else -> throw IllegalArgumentException("unsupported pref type: ${d.javaClass}")
        } as T
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
        val kv = mmkv(thisRef)
        val name = key ?: property.name
        when (val v: Any? = value) {
            null -> kv.removeValueForKey(name)
            is Boolean -> kv.encode(name, v)
            is Int -> kv.encode(name, v)
            is Long -> kv.encode(name, v)
            is Float -> kv.encode(name, v)
            is ByteArray -> kv.encode(name, v)
            is String -> kv.encode(name, v)
            else -> throw IllegalArgumentException("unsupported pref type: ${v.javaClass}")
        }
    }
}
