package com.meltatec.NPC.fragment

import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.meltatec.NPC.R
import com.meltatec.NPC.activity.HomeActivity
import com.meltatec.NPC.common.AppConfig
import com.meltatec.NPC.common.CommonVar
import com.meltatec.NPC.utils.SPStaticUtils
import com.meltatec.NPC.view.X5WebView
import com.tencent.smtt.sdk.ValueCallback

/**
 * 首页各个标签页共用的网页页面；地址取自本地存储 urlKey，没有时用 AppConfig.apiUrl 下的默认页
 */
abstract class WebFragment : Fragment() {

    var homeActivity: HomeActivity? = null
    private var url = ""
    private val viewCache = SparseArray<View>()

    protected abstract val urlKey: String
    protected abstract val defaultPath: String

    fun bind(activity: HomeActivity): WebFragment {
        homeActivity = activity
        return this
    }

    fun pageUrl(): String {
        val saved = SPStaticUtils.getString(urlKey)
        return if (saved != "") saved else AppConfig.apiUrl + defaultPath
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_web, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewCache.clear()
        if (url == "") {
            url = pageUrl()
        }
        findViewCached<X5WebView>(R.id.webView)?.loadUrl(url)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    /**
     * 页面还没创建时只记下地址，创建后再加载
     */
    fun loadUrl(url: String) {
        this.url = if (url != "") url else pageUrl()
        findViewCached<X5WebView>(R.id.webView)?.loadUrl(this.url)
    }

    fun refresh() {
        findViewCached<X5WebView>(R.id.webView)?.reload()
    }

    /**
     * 网络状态变化：1 有网络，0 无网络；回调 H5 通过 listenInternet 注册的方法
     */
    fun updateStatus(id: Int) {
        val webView = findViewCached<X5WebView>(R.id.webView) ?: return
        webView.showNoNetwork(id == 0)
        val callback = SPStaticUtils.getString(CommonVar.LISTEN_INTERNET_CALLBACK)
        if (callback != "") {
            val status = if (id == 1) "(\"1\")" else "(\"0\")"
            webView.evaluateJavascript(callback + status, ScriptNoopCallback)
        }
    }

    fun sendMessage(js: String) {
        findViewCached<X5WebView>(R.id.webView)?.evaluateJavascript(js, ScriptNoopCallback)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewCached(id: Int): T? {
        val cached = viewCache.get(id)
        if (cached != null) {
            return cached as T
        }
        val found = view?.findViewById<T>(id) ?: return null
        viewCache.put(id, found)
        return found
    }

    private object ScriptNoopCallback : ValueCallback<String> {
        override fun onReceiveValue(value: String?) {
        }
    }
}
