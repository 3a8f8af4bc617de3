/*
 * Info logging under the app tag; setDebug(false) turns it off.
 */
package com.meltatec.NPC.utils

import android.util.Log
import com.meltatec.NPC.common.CommonVar

object LogUtils {
    private var debug = true

    fun setDebug(debug: Boolean) {
        this.debug = debug
    }

    fun i(msg: String) {
        if (debug) Log.i(CommonVar.LOG_TAG, msg)
    }
}
