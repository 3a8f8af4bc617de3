/*
 * Receives a script result; the value is neither stored nor passed on.
 */
package com.meltatec.NPC.activity

import com.tencent.smtt.sdk.ValueCallback

object OnBaseNextCallback : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        OnBaseNextAction
    }
}
