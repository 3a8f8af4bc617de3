/*
 * One shared Gson instance; malformed JSON makes Gson or JSONObject throw.
 */
package com.meltatec.NPC.utils

import com.google.gson.Gson
import org.json.JSONObject

object GsonUtils {
    val gson = Gson()

    fun toJson(any: Any?): String = gson.toJson(any)

    fun toJsonObject(json: String): JSONObject = JSONObject(json)

    fun <T> fromJson(json: String, type: Class<T>): T = gson.fromJson(json, type)
}
