/*
 * Single shared instance that receives a string value and ignores it.
 */
package com.meltatec.NPC.activity

import com.tencent.smtt.sdk.ValueCallback

object ResultNoopCallback : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
    }
}
