/*
 * Web tab showing the saved news URL, or apiUrl plus /app/news.
 */
package com.meltatec.NPC.fragment

import com.meltatec.NPC.common.CommonVar

class NewsFragment : WebFragment() {
    override val urlKey = CommonVar.APP_NEWS_URL
    override val defaultPath = "/app/news"
}
