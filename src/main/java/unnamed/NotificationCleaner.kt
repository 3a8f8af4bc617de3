package unnamed

import android.app.NotificationManager
import android.content.Context

/**
 * 清除本应用的全部通知
 */
class NotificationCleaner(private val context: Context) {
    fun clear() {
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
    }
}
