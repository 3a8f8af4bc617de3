package com.meltatec.NPC.event

/** 打开第三方应用，url 为其跳转地址 */
class ThirdEvent(val url: String?)
