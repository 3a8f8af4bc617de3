/*
 * Keeps the application context in a companion field for app-wide access, then gives WebView its
 * own data directory in secondary processes on Android 9 and later, and finally runs the app
 * initializer with debug logging off. onCreate sets this order: context first, WebView suffix
 * next, initializer last. getProcessName finds the current process by matching its pid among the
 * running app processes.
 */
package com.meltatec.NPC

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import android.webkit.WebView
import com.meltatec.NPC.utils.AppInitializer
import com.meltatec.NPC.utils.LogUtils

class MyApplication : Application() {

    companion object {
        @SuppressLint("StaticFieldLeak")
        var appContext: Context? = null

        fun getContext(): Context? {
            return appContext
        }
    }

    @SuppressLint("DiscouragedPrivateApi")
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)

    }

    /**
     * On & after android 9 (API level 28) Each running app has different web_data_directory. which needs to be set if the app uses web-view in more than 1 processes.
     * @param context
     */
    fun initWebViewDataSuffix(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = getProcessName(context)
            // The main process is named after the package, so only secondary processes get a
            // suffix. A null name from getProcessName skips the call.
            if (context.packageName != processName && processName != null){
                WebView.setDataDirectorySuffix(processName)
            }
        }
    }

    @SuppressLint("CheckResult")
    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            initWebViewDataSuffix(this)
        }
        AppInitializer.init(this)
        LogUtils.setDebug(false)

    }

    fun getProcessName(context: Context?): String? {
        if (context == null) return null
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (processInfo in manager.runningAppProcesses) {
            if (processInfo.pid == Process.myPid()) {
                return processInfo.processName
            }
        }
        return null
    }
}
