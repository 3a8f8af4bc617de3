/*
 * Offers a single registration call that takes an activity and stores nothing.
 */
package com.meltatec.NPC.utils

import android.app.Activity

/** 首页回到前台时登记；应用中没有读取前台状态的地方，因此不做记录 */
object AppForegroundMonitor {
    fun addListener(activity: Activity) {
    }
}
