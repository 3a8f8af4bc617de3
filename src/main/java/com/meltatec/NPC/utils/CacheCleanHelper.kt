/*
 * Measures and clears the app's internal and external cache directories. The size is the sum of
 * every regular file under both roots. Clearing deletes the contents but keeps the root folders.
 */
package com.meltatec.NPC.utils

import android.content.Context
import java.io.File
import java.util.Locale

object CacheCleanHelper {
    fun clearAllCache(context: Context?) {
        if (context == null) return
        deleteContents(context.cacheDir)
        // externalCacheDir can be null when external storage is unavailable; deleteContents and
        // folderSize then skip it.
        deleteContents(context.externalCacheDir)
    }

    fun getTotalCacheSize(context: Context?): String {
        if (context == null) return formatSize(0)
        return formatSize(folderSize(context.cacheDir) + folderSize(context.externalCacheDir))
    }

    private fun deleteContents(dir: File?) {
        dir?.listFiles()?.forEach { it.deleteRecursively() }
    }

    private fun folderSize(dir: File?): Long {
        if (dir == null) return 0
        return dir.walkTopDown().filter { it.isFile }.sumOf { it.length() }
    }

    private fun formatSize(size: Long): String {
        val kb = size / 1024.0
        val mb = kb / 1024
        val gb = mb / 1024
        // Uses the largest unit whose value is at least 1. For example, 500 gives 500B and 1536
        // gives 1.5KB.
        return when {
            kb < 1 -> size.toString() + "B"
            mb < 1 -> String.format(Locale.US, "%.1fKB", kb)
            gb < 1 -> String.format(Locale.US, "%.1fMB", mb)
            else -> String.format(Locale.US, "%.1fGB", gb)
        }
    }
}
