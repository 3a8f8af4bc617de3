package com.meltatec.NPC.utils

import android.content.Context
import android.content.Intent
import com.amap.api.location.AMapLocationClient
import com.meltatec.NPC.activity.LoginActivity

class AppBootstrap {
    /**
     * 定位SDK要求在创建客户端前告知隐私政策已展示并同意
     */
    fun initSdks(context: Context) {
        AMapLocationClient.updatePrivacyShow(context, true, true)
        AMapLocationClient.updatePrivacyAgree(context, true)
    }

    companion object {
        /**
         * 关闭所有页面并回到登录页
         */
        fun toLogin(context: Context?) {
            AppManager.instance.finishAllActivity()
            val intent = Intent(context, LoginActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            context!!.startActivity(intent)
        }
    }
}
