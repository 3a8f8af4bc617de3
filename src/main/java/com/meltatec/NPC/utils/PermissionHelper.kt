/*
 * Wraps permission checks and system settings screens. It checks and requests the storage read and
 * write pair, opens this app's details or notification settings page, and queries installed
 * packages. Methods without a context argument, and openAppSetting by default, use
 * MyApplication.appContext, so that global context must be set before they run. A null context
 * throws at the !! operator.
 */
package com.meltatec.NPC.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.meltatec.NPC.MyApplication

object PermissionHelper {
    /**
     * isGranted and request both use this pair, so a request always asks for read and write
     * together.
     */
    private val permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * True only when every permission in the pair is granted; one missing grant makes it false.
     */
    fun isGranted(activity: Activity) = permissions.all {
        ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Request code 0 is the value the activity's permission result callback receives.
     */
    fun request(activity: Activity) = ActivityCompat.requestPermissions(activity, permissions, 0)

    fun openAppSetting(context: Context? = MyApplication.appContext) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context!!.packageName))
        // Starting an activity from a non-Activity context, such as the application context,
        // requires the new task flag, or the platform throws.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    fun isNotificationEnabled(context: Context?) = NotificationManagerCompat.from(context!!).areNotificationsEnabled()

    /** 通知已开启时返回 true，否则打开通知设置页 */
    fun openNotificationSetting(context: Context?): Boolean {
        // Returns early so the settings page opens only when notifications are off; false tells
        // the caller the user was sent there instead.
        if (isNotificationEnabled(context)) return true
        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            .putExtra(Settings.EXTRA_APP_PACKAGE, context!!.packageName)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        return false
    }

    /**
     * A name the package manager cannot resolve throws NameNotFoundException, which maps to false;
     * the package info itself is discarded.
     */
    fun isAppInstalled(packageName: String) = try {
        MyApplication.appContext!!.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    fun getVersionName(): String {
        val context = MyApplication.appContext!!
        // A null versionName becomes an empty string, so callers always get a non-null value.
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }
}
