/*
 * Sets up location tracking and returns the user to the login screen. startLocation first tells
 * the location SDK that privacy consent was given, then creates a client, asks for high-accuracy
 * fixes with addresses, and starts it; the returned client keeps running until the caller stops
 * it. toLogin finishes every tracked activity and opens LoginActivity as the root of a fresh task.
 */
package com.meltatec.NPC.utils

import android.content.Context
import android.content.Intent
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.meltatec.NPC.activity.LoginActivity

class AppBootstrap {
    /** 定位SDK要求在创建客户端前告知隐私政策已展示并同意 */
    fun initSdks(context: Context) {
        AMapLocationClient.updatePrivacyShow(context, true, true)
        AMapLocationClient.updatePrivacyAgree(context, true)
    }

    fun startLocation(context: Context, listener: AMapLocationListener): AMapLocationClient {
        initSdks(context)
        // Uses the application context so the long-lived client does not hold on to an activity.
        val client = AMapLocationClient(context.applicationContext)
        client.setLocationListener(listener)
        val option = AMapLocationClientOption()
        option.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn)
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
        option.setNeedAddress(true)
        client.setLocationOption(option)
        client.startLocation()
        return client
    }

    companion object {
        fun toLogin(context: Context?) {
            AppManager.instance.finishAllActivity()
            val intent = Intent(context, LoginActivity::class.java)
            // CLEAR_TASK together with NEW_TASK empties the task, so Back cannot return to the
            // screens that were open before.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            context!!.startActivity(intent)
        }
    }
}
