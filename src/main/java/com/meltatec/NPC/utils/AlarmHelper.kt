/*
 * Asks the system clock app to set an alarm without showing its screen. hour is narrowed to an
 * Int, and vibration is on only when vibrate is 1.
 */
package com.meltatec.NPC.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.AlarmClock

object AlarmHelper {
    fun setAlarm(context: Context?, message: String?, hour: Long, minutes: Int, vibrate: Int) {
        if (context == null) return
        val intent = Intent(AlarmClock.ACTION_SET_ALARM)
        intent.putExtra(AlarmClock.EXTRA_MESSAGE, message)
        intent.putExtra(AlarmClock.EXTRA_HOUR, hour.toInt())
        intent.putExtra(AlarmClock.EXTRA_MINUTES, minutes)
        intent.putExtra(AlarmClock.EXTRA_VIBRATE, vibrate == 1)
        intent.putExtra(AlarmClock.EXTRA_SKIP_UI, true)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Launches only when some app handles ACTION_SET_ALARM, so devices without one skip the
        // call instead of throwing ActivityNotFoundException.
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
        }
    }
}
