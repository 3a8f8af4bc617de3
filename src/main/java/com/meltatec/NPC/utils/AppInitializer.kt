/*
 * Starts the X5 web engine's setup at launch, with no completion callback.
 */
package com.meltatec.NPC.utils

import android.app.Application
import com.tencent.smtt.sdk.QbSdk

object AppInitializer {
    fun init(application: Application) {
        QbSdk.initX5Environment(application, null)
    }
}
