/*
 * Hosts the organization selection page. The toolbar title follows each title the page reports,
 * and the page URL is saved under CommonVar.WEB_URL before it loads.
 */
package com.meltatec.NPC.activity

import com.meltatec.NPC.R
import com.meltatec.NPC.base.BaseActivity
import com.meltatec.NPC.common.AppConfig
import com.meltatec.NPC.common.CommonVar
import com.meltatec.NPC.utils.SPStaticUtils
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import kotlinx.android.synthetic.main.activity_select_organization.*

/** 选择组织的网页，页面通过 NativeApis 进入首页 */
class SelectOrganizationActivity : BaseActivity() {
    override fun getLayoutResId() = R.layout.activity_select_organization

    override fun initData() {
        // Replacing the chrome client is what keeps tv_title in step with the page; a null title
        // is written through as well.
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                tv_title.text = title
            }
        }
        val url = AppConfig.ORG_HOST_URL + "/#/selectOrg"
        SPStaticUtils.put(CommonVar.WEB_URL, url)
        webView.loadUrl(url)
    }

    override fun bindListeners() {
    }
}
