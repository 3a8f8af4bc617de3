/*
 * Removes every notification this app has posted, through the system NotificationManager, whenever
 * clear is called.
 */
package com.meltatec.NPC.utils

import android.app.NotificationManager
import android.content.Context

class NotificationCleaner(private val context: Context) {
    fun clear() {
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
    }
}
