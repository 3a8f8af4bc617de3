package com.meltatec.NPC.utils

object StringUtils {

    private val schemeRegex = Regex("^[a-zA-Z][a-zA-Z0-9+.-]*://")

    fun isEmpty(s: String?): Boolean {
        return s == null || s.isEmpty()
    }

    /**
     * http/https 网址
     */
    fun isWebUrl(s: String?): Boolean {
        if (s == null) return false
        return s.startsWith("http://", true) || s.startsWith("https://", true)
    }

    /**
     * 授权（票据）地址：问号后的参数里有 ticket 或 redirect，交给后台 api/ticket/check 校验
     */
    fun isAuthUrl(s: String?): Boolean {
        if (s == null || !s.contains("?")) return false
        return s.substringAfter("?").split("&").any { it.startsWith("ticket=") || it.startsWith("redirect=") }
    }

    /**
     * 没有协议头时补上 http://
     */
    fun formatUrl(s: String): String {
        return if (schemeRegex.containsMatchIn(s)) s else "http://$s"
    }
}
