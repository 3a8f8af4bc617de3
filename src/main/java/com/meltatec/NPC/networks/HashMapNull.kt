/*
 * A map where a null value is discarded and never stored.
 */
package com.meltatec.NPC.networks

open class HashMapNull : HashMap<String, Any?>() {
    override fun put(key: String, value: Any?): Any? = if (value == null) null else super.put(key, value)
}
