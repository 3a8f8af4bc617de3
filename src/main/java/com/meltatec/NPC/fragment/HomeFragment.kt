package com.meltatec.NPC.fragment

import com.meltatec.NPC.common.CommonVar

class HomeFragment : WebFragment() {
    override val urlKey = CommonVar.WAP_HOME
    override val defaultPath = "/wap/home"
}
