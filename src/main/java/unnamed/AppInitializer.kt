package unnamed

import android.app.Application
import com.tencent.smtt.sdk.QbSdk

/**
 * 应用启动时初始化X5内核
 */
object AppInitializer {
    fun init(application: Application) {
        QbSdk.initX5Environment(application, null)
    }
}
