package com.meltatec.NPC.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * 记录当前在前台的页面
 */
object AppForegroundMonitor {

    private var application: Application? = null
    private var current: WeakReference<Activity>? = null

    val foregroundActivity: Activity?
        get() = current?.get()

    fun addListener(activity: Activity) {
        current = WeakReference(activity)
        if (application === activity.application) return
        application = activity.application
        activity.application.registerActivityLifecycleCallbacks(LifecycleListener)
    }

    private object LifecycleListener : Application.ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) {
            current = WeakReference(activity)
        }

        override fun onActivityPaused(activity: Activity) {
            if (current?.get() === activity) {
                current = null
            }
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        }

        override fun onActivityStarted(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityDestroyed(activity: Activity) {
        }
    }
}
