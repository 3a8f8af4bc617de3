/*
 * A single shared callback that ignores the string result of evaluated JavaScript.
 */
package com.meltatec.NPC.activity

import com.tencent.smtt.sdk.ValueCallback

class ScriptResultIgnorer : ValueCallback<String> {
    companion object {
        val instance = ScriptResultIgnorer()
    }

    override fun onReceiveValue(s: String?) {}
}
