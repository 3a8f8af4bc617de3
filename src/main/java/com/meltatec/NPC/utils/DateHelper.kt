/*
 * Checks whether a token is near expiry and formats the device's current GMT offset.
 */
package com.meltatec.NPC.utils

import com.meltatec.NPC.common.CommonVar
import java.util.Locale
import java.util.TimeZone

object DateHelper {
    private const val EXPIRE_MARGIN = 60 * 1000L

    fun isTokenExpired(exp: Long, fromServer: Boolean): Boolean {
        // A server exp is in seconds and is turned into milliseconds. Otherwise exp is ignored and
        // the saved EXPIRES_TIME is taken as an absolute time in milliseconds.
        val expireTime = if (fromServer) exp * 1000 else SPStaticUtils.getLong(CommonVar.EXPIRES_TIME)
        if (expireTime <= 0) return true
        // A token counts as expired when less than a minute remains.
        return expireTime - System.currentTimeMillis() < EXPIRE_MARGIN
    }

    fun getTimeZone(): String {
        val offset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000
        val sign = if (offset < 0) "-" else "+"
        val minutes = Math.abs(offset)
        // For example, an offset of -330 minutes gives GMT-05:30.
        return String.format(Locale.US, "GMT%s%02d:%02d", sign, minutes / 60, minutes % 60)
    }
}
