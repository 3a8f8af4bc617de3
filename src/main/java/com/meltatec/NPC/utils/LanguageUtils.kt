/*
 * Saves the chosen language id in preferences and applies it to a context's resources. Id 1 is
 * English, id 2 is Simplified Chinese, and any other id follows the device locale.
 */
package com.meltatec.NPC.utils

import android.app.Activity
import android.content.Context
import java.util.Locale

object LanguageUtils {
    private const val KEY_LANGUAGE = "language"

    private fun locale(id: Int): Locale = when (id) {
        1 -> Locale.ENGLISH
        2 -> Locale.SIMPLIFIED_CHINESE
        else -> Locale.getDefault()
    }

    fun getLanguage(context: Context?): String = locale(SPStaticUtils.getInt(KEY_LANGUAGE)).language

    fun isLanguageSet(context: Context, id: Int) = SPStaticUtils.getInt(KEY_LANGUAGE) == id

    fun saveLanguage(context: Context, id: Int) = SPStaticUtils.put(KEY_LANGUAGE, id, true)

    fun applyLanguage(context: Context, id: Int) {
        val resources = context.resources
        val configuration = resources.configuration
        configuration.setLocale(locale(id))
        // Changes only this context's resources; screens already shown keep their text until
        // recreateActivity rebuilds them.
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }

    fun recreateActivity(activity: Activity) = activity.recreate()
}
