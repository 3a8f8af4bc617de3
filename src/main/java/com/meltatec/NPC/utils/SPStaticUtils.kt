/*
 * Reads and writes string, boolean, int and long values in the private preferences file spUtils,
 * which is resolved through MyApplication.appContext on each access. Each put opens its own
 * editor, so separate puts are saved separately. Getters return fixed fallbacks when a key is
 * absent.
 */
package com.meltatec.NPC.utils

import android.content.Context
import android.content.SharedPreferences
import com.meltatec.NPC.MyApplication

/**
 * 应用的 SharedPreferences
 */
object SPStaticUtils {
    /**
     * A getter, so the application context is looked up on every call and must be set before first
     * use.
     */
    private val sp: SharedPreferences
        get() = MyApplication.appContext!!.getSharedPreferences("spUtils", Context.MODE_PRIVATE)

    fun put(key: String, value: String?, commit: Boolean = false) = save(sp.edit().putString(key, value), commit)

    fun put(key: String, value: Boolean, commit: Boolean = false) = save(sp.edit().putBoolean(key, value), commit)

    fun put(key: String, value: Int, commit: Boolean = false) = save(sp.edit().putInt(key, value), commit)

    fun put(key: String, value: Long, commit: Boolean = false) = save(sp.edit().putLong(key, value), commit)

    private fun save(editor: SharedPreferences.Editor, commit: Boolean) {
        // commit writes synchronously and its result is ignored here; apply queues the write in
        // the background, and reads in the same process already see the new value.
        if (commit) editor.commit() else editor.apply()
    }

    /**
     * An absent key returns an empty string, so a stored empty string and a missing key look the
     * same.
     */
    fun getString(key: String): String = sp.getString(key, "") ?: ""

    /**
     * -1 is the fallback for absent keys in this getter and getLong, so a stored -1 cannot be told
     * apart from no value.
     */
    fun getInt(key: String): Int = sp.getInt(key, -1)

    fun getLong(key: String): Long = sp.getLong(key, -1)

    fun getBoolean(key: String): Boolean = sp.getBoolean(key, false)

    /**
     * Clears everything with a synchronous commit and returns whether the write succeeded.
     */
    fun clear() = sp.edit().clear().commit()
}
