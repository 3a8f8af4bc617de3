/*
 * Starts the SDKs through AppBootstrap, tries to create a location client on the application
 * context, then loads AppConfig.apiUrl into the layout's webView; it registers no listeners.
 */
package com.meltatec.NPC

import com.amap.api.location.AMapLocationClient
import com.meltatec.NPC.base.BaseActivity
import com.meltatec.NPC.common.AppConfig
import com.meltatec.NPC.utils.AppBootstrap
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity() {
    var locationClient: AMapLocationClient? = null

    override fun getLayoutResId() = R.layout.activity_main

    override fun initData() {
        AppBootstrap().initSdks(this)
        try {
            // If the client constructor throws, the exception is only printed and locationClient
            // stays null.
            locationClient = AMapLocationClient(this.applicationContext)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        webView.loadUrl(AppConfig.apiUrl)
    }

    override fun bindListeners() {
    }
}
