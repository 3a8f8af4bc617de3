/*
 * A single shared, empty callback that discards the result of the share-completion script.
 */
package com.meltatec.NPC.activity

import com.tencent.smtt.sdk.ValueCallback

class ShareScriptResultIgnorer : ValueCallback<String> {
    override fun onReceiveValue(s: String?) {}

    companion object {
        val instance = ShareScriptResultIgnorer()
    }
}
