/*
 * Receives a web view string result and does nothing with it.
 */
package com.meltatec.NPC.activity

import com.tencent.smtt.sdk.ValueCallback

object EvalNoopCallback : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
    }
}
