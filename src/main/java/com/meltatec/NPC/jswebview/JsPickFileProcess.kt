/*
 * Requests the Android permissions a bridge feature needs and reports one combined answer to the
 * callback. Each KIND constant maps to a set of permissions. Kinds not listed skip the request and
 * report true at once. requestEachCombined emits a single result, which is granted only when every
 * permission in the set is granted.
 */
package com.meltatec.NPC.jswebview

import android.Manifest
import androidx.fragment.app.FragmentActivity
import com.meltatec.NPC.utils.ToastUtils
import com.tbruyelle.rxpermissions2.RxPermissions

class JsPickFileProcess {
    fun checkPermission(kind: Int, activity: FragmentActivity, callback: (Boolean) -> Unit) {
        val permissions = when (kind) {
            KIND_ALBUM -> arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
            KIND_CAMERA -> arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            KIND_CHAT -> arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
            KIND_LOCATION -> arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            KIND_SCAN -> arrayOf(Manifest.permission.CAMERA)
            else -> {
                // For example, kind 1 or 3 has no permission set and is treated as allowed.
                callback(true)
                return
            }
        }
        RxPermissions(activity).requestEachCombined(*permissions).subscribe { permission ->
            if (!permission.granted && !permission.shouldShowRequestPermissionRationale) {
                //拒绝并且不再询问
                ToastUtils.show("权限已被拒绝，请在设置中开启")
            }
            // Runs for every result, granted or denied, so the caller learns the outcome either
            // way.
            callback(permission.granted)
        }
    }

    companion object {
        const val KIND_ALBUM = 0
        const val KIND_CAMERA = 2
        const val KIND_CHAT = 4
        const val KIND_LOCATION = 5
        const val KIND_SCAN = 6
    }
}
