/*
 * Overwrites the app-private file web_cache with the given text; null writes an empty file.
 */
package com.meltatec.NPC.utils

import com.meltatec.NPC.MyApplication
import java.io.File

object WebCacheHelper {
    private const val FILE_NAME = "web_cache"

    fun save(value: String?) {
        File(MyApplication.appContext!!.filesDir, FILE_NAME).writeText(value ?: "")
    }
}
