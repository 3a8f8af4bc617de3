/*
 * Web tab showing the saved personal URL, or apiUrl plus /wap/my.
 */
package com.meltatec.NPC.fragment

import com.meltatec.NPC.common.CommonVar

class MineFragment : WebFragment() {
    override val urlKey = CommonVar.MY_URL
    override val defaultPath = "/wap/my"
}
