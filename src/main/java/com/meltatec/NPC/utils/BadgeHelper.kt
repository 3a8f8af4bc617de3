/*
 * Passes an app icon badge count to the push SDK's PushManager.
 */
package com.meltatec.NPC.utils

import android.content.Context
import com.igexin.sdk.PushManager

object BadgeHelper {
    fun setBadgeNum(num: Int, context: Context?) {
        PushManager.getInstance().setBadgeNum(context, num)
    }
}
