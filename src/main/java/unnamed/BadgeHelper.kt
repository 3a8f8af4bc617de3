package unnamed

import android.content.Context
import com.igexin.sdk.PushManager

object BadgeHelper {
    /**
     * 设置应用角标
     */
    fun setBadgeNum(num: Int, context: Context?) {
        PushManager.getInstance().setBadgeNum(context, num)
    }
}
