package com.meltatec.NPC.networks

/**
 * 请求参数集合，值为null的参数不放入
 */
open class HashMapNull : HashMap<String, Any?>() {
    override fun put(key: String, value: Any?): Any? {
        if (value == null) return null
        return super.put(key, value)
    }
}
