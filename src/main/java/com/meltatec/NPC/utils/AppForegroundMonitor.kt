package com.meltatec.NPC.utils

import android.app.Activity

/** 前台页面无人读取，不再跟踪 */
object AppForegroundMonitor {
    fun addListener(activity: Activity) {
    }
}
