/*
 * Tests and normalizes URL strings; isWebUrl treats addresses carrying ticket or redirect
 * parameters as not plain web links.
 */
package com.meltatec.NPC.utils

object StringUtils {
    fun isEmpty(s: String?) = s.isNullOrEmpty()

    /**
     * The scheme match ignores case, so HTTPS counts; a ticket= or redirect= parameter makes the
     * result false.
     */
    fun isWebUrl(s: String?) = s != null && !isAuthUrl(s) && (s.startsWith("http://", true) || s.startsWith("https://", true))

    /** 授权（票据）地址：问号后的参数里有 ticket 或 redirect，交给后台 api/ticket/check 校验 */
    fun isAuthUrl(s: String?) = s != null && s.substringAfter("?", "").split("&").any { it.startsWith("ticket=") || it.startsWith("redirect=") }

    fun formatUrl(s: String) = if (Regex("^[a-zA-Z][a-zA-Z0-9+.-]*://").containsMatchIn(s)) s else "http://$s"
}
