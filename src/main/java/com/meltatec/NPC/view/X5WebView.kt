/*
 * A web view from the com.tencent.smtt SDK configured for app pages, with JavaScript and DOM
 * storage on, file access allowed and pages laid out at overview width. It exposes a NativeApis
 * object built with this view to pages under the name android. It can also show or hide the
 * screen's no-network layout.
 */
package com.meltatec.NPC.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.meltatec.NPC.R
import com.meltatec.NPC.jswebview.NativeApis
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

/** 应用内的网页控件，页面通过 window.android.postMessage(json) 调用原生方法 */
class X5WebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {

    init {
        val webSettings = settings
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.allowFileAccess = true
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        // 链接在本控件内打开，不跳转浏览器
        webViewClient = WebViewClient()
        // Pages reach this object as window.android.
        addJavascriptInterface(NativeApis(this), "android")
    }

    fun showNoNetwork(show: Boolean) {
        // Works only when the view's context is an Activity that contains ll_not_network;
        // otherwise the call does nothing.
        val notNetwork = (context as? Activity)?.findViewById<View>(R.id.ll_not_network)
        notNetwork?.visibility = if (show) View.VISIBLE else View.GONE
    }
}
