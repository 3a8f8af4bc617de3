/*
 * Cancels only the notification this app posted under the given id, using the system
 * NotificationManager.
 */
package com.meltatec.NPC.utils

import android.app.NotificationManager
import android.content.Context

object NotificationHelper {
    fun cancel(id: Int, context: Context) {
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(id)
    }
}
