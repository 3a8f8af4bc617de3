package unnamed

import android.app.Activity
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat

/**
 * 状态栏颜色、文字颜色与全屏
 */
object StatusBarUtil {
    fun setStatusBar(activity: Activity, colorRes: Int) {
        activity.window.statusBarColor = ContextCompat.getColor(activity, colorRes)
    }

    /**
     * @param darkText 状态栏文字用深色
     * @param fullscreen 隐藏状态栏
     */
    fun setStatusBar(activity: Activity, darkText: Boolean, fullscreen: Boolean) {
        val window = activity.window
        if (fullscreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        window.decorView.systemUiVisibility =
            if (darkText) View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else View.SYSTEM_UI_FLAG_VISIBLE
    }

    fun setFullscreen(activity: Activity) = setStatusBar(activity, false, true)
}
