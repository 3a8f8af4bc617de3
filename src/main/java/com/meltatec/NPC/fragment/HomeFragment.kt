/*
 * Web tab showing the saved home URL, or apiUrl plus /wap/home.
 */
package com.meltatec.NPC.fragment

import com.meltatec.NPC.common.CommonVar

class HomeFragment : WebFragment() {
    override val urlKey = CommonVar.HOME_URL
    override val defaultPath = "/wap/home"
}
