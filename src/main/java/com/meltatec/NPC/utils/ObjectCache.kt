/*
 * Keeps values in one in-memory map shared by the whole process; get returns null for absent keys.
 */
package com.meltatec.NPC.utils

object ObjectCache {
    private val cache = HashMap<String, Any?>()

    fun put(key: String, value: Any?) {
        cache[key] = value
    }

    fun get(key: String): Any? = cache[key]
}
