/*
 * Sets an activity window's status bar color, full-screen flag and icon shade. The flag-based
 * setStatusBar adds full screen when asked. It removes full screen only when the activity is not a
 * BaseActivity whose fullscreen property is true.
 */
package com.meltatec.NPC.utils

import android.app.Activity
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.meltatec.NPC.base.BaseActivity

object StatusBarUtil {
    fun setStatusBar(activity: Activity, colorRes: Int) {
        activity.window.statusBarColor = ContextCompat.getColor(activity, colorRes)
    }

    fun setStatusBar(activity: Activity, darkText: Boolean, fullscreen: Boolean) {
        val window = activity.window
        // 要求全屏的页面（BaseActivity.fullscreen）不清除全屏标志
        if (fullscreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else if ((activity as? BaseActivity)?.fullscreen != true) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        // The assignment replaces every other system UI visibility flag, so earlier flags on the
        // decor view are dropped.
        window.decorView.systemUiVisibility =
            if (darkText) View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else View.SYSTEM_UI_FLAG_VISIBLE
    }

    /**
     * Requests light status bar icons together with the full-screen flag.
     */
    fun setFullscreen(activity: Activity) = setStatusBar(activity, false, true)
}
