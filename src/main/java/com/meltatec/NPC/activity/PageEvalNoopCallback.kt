/*
 * Stateless string callback with an empty body, used for script results.
 */
package com.meltatec.NPC.activity

import com.tencent.smtt.sdk.ValueCallback

object PageEvalNoopCallback : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
    }
}
