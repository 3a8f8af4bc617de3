/*
 * Tracks registered activities in order so they can all be finished at once, as toLogin does.
 * Activities must register and unregister themselves. finishAllActivity walks a copy of the stack,
 * so an unregister made while finishing cannot disturb the loop.
 */
package com.meltatec.NPC.utils

import android.app.Activity
import java.util.Stack

class AppManager private constructor() {
    private val activityStack = Stack<Activity>()

    fun register(activity: Activity) {
        activityStack.add(activity)
    }

    fun unregister(activity: Activity) {
        activityStack.remove(activity)
    }

    fun getActivityStack(): Stack<Activity> = activityStack

    fun getActivities(): List<Activity> = activityStack.toList()

    fun finishAllActivity() {
        for (activity in activityStack.toList()) {
            activity.finish()
        }
        activityStack.clear()
    }

    companion object {
        @JvmField
        val instance = AppManager()
    }
}
