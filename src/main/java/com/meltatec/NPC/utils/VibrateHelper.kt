/*
 * Plays one 100 ms vibration pulse with no initial delay, and does nothing when there is no
 * context or no vibrator hardware.
 */
package com.meltatec.NPC.utils

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

object VibrateHelper {
    fun vibrate(context: Context?, repeat: Int) {
        val vibrator = context?.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
        if (!vibrator.hasVibrator()) return
        val pattern = longArrayOf(0, 100)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // repeat is an index into the pattern: -1 plays the pattern once, and 0 loops from the
            // start until cancelled.
            vibrator.vibrate(VibrationEffect.createWaveform(pattern, repeat))
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(pattern, repeat)
        }
    }
}
