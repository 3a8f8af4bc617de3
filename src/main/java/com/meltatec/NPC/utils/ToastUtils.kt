/*
 * Shows toasts through the application context held in MyApplication.
 */
package com.meltatec.NPC.utils

import android.widget.Toast
import com.meltatec.NPC.MyApplication

object ToastUtils {
    fun show(text: String?, duration: Int = Toast.LENGTH_SHORT) {
        Toast.makeText(MyApplication.appContext, text, duration).show()
    }

    /**
     * Resolves the string resource and delegates; it throws if the application context is unset.
     */
    fun show(resId: Int) = show(MyApplication.appContext!!.getString(resId))

    /**
     * Appends suffix to the resolved text, so resource text Saved with suffix ! shows Saved!.
     */
    fun showRes(resId: Int, suffix: String) = show(MyApplication.appContext!!.getString(resId) + suffix)
}
