/*
 * Shared ValueCallback that logs a fixed error-level line for each string result it receives,
 * without logging the value itself.
 */
package com.meltatec.NPC.activity

import android.util.Log
import com.tencent.smtt.sdk.ValueCallback

object ScriptLogCallback : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        Log.e("222", "callbackString")
    }
}
