/*
 * Web tab showing the saved message URL, or apiUrl plus /wap/message.
 */
package com.meltatec.NPC.fragment

import com.meltatec.NPC.common.CommonVar

class MessageFragment : WebFragment() {
    override val urlKey = CommonVar.MESSAGE_URL
    override val defaultPath = "/wap/message"
}
