/*
 * Base class for tabs that each show one page in an X5WebView. The page comes from a preference
 * key or from a default path under apiUrl. The url field remembers the address, so a loadUrl made
 * before the view exists is applied in onViewCreated. Each method that touches the view looks the
 * web view up again and does nothing when no view is present.
 */
package com.meltatec.NPC.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.meltatec.NPC.R
import com.meltatec.NPC.activity.HomeActivity
import com.meltatec.NPC.activity.PageEvalNoopCallback
import com.meltatec.NPC.common.AppConfig
import com.meltatec.NPC.common.CommonVar
import com.meltatec.NPC.utils.SPStaticUtils
import com.meltatec.NPC.view.X5WebView

abstract class WebFragment : Fragment() {

    private var url = ""

    protected abstract val urlKey: String
    protected abstract val defaultPath: String

    fun bind(activity: HomeActivity): WebFragment = this

    fun pageUrl(): String {
        val saved = SPStaticUtils.getString(urlKey)
        // An empty saved value counts as unset. For example, with nothing saved, HomeFragment gets
        // apiUrl followed by /wap/home.
        return if (saved != "") saved else AppConfig.apiUrl + defaultPath
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_web, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Keeps an address that loadUrl set earlier rather than replacing it with the default.
        if (url == "") {
            url = pageUrl()
        }
        findViewCached<X5WebView>(R.id.webView)?.loadUrl(url)
    }

    /** 页面还没创建时只记下地址，创建后再加载 */
    fun loadUrl(url: String) {
        // An empty argument falls back to the saved or default page.
        this.url = if (url != "") url else pageUrl()
        findViewCached<X5WebView>(R.id.webView)?.loadUrl(this.url)
    }

    fun refresh() {
        findViewCached<X5WebView>(R.id.webView)?.reload()
    }

    /** 显示无网络提示，并回调 H5 通过 listenInternet 注册的方法 */
    fun updateStatus(id: Int) {
        val webView = findViewCached<X5WebView>(R.id.webView) ?: return
        webView.showNoNetwork(id == 0)
        val callback = SPStaticUtils.getString(CommonVar.LISTEN_INTERNET_CALLBACK)
        if (callback != "") {
            // Only id 1 reports "1"; every other id, including 0, reports "0".
            val status = if (id == 1) "1" else "0"
            // Calls the stored JavaScript function by name, for example cb("1"), and ignores the
            // result.
            webView.evaluateJavascript("$callback(\"$status\")", PageEvalNoopCallback)
        }
    }

    fun sendMessage(js: String) {
        findViewCached<X5WebView>(R.id.webView)?.evaluateJavascript(js, PageEvalNoopCallback)
    }

    /**
     * Returns null before onCreateView and after the view is destroyed, because view is null then.
     */
    fun <T : View> findViewCached(id: Int): T? = view?.findViewById(id)
}
