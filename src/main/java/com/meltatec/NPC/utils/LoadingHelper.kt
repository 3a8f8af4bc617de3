/*
 * One shared holder for two independent progress dialogs, one for native requests and one for H5
 * pages. show reuses a dialog that is still showing, so repeated calls do not stack new dialogs.
 * It builds nothing for a non-activity or finishing context and leaves the field null. The dismiss
 * methods clear the field, so the next show builds a fresh dialog.
 */
package com.meltatec.NPC.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.ProgressBar

class LoadingHelper private constructor() {
    private var loadingDialog: Dialog? = null
    private var h5LoadingDialog: Dialog? = null

    fun showLoading(context: Context?) {
        loadingDialog = show(context, loadingDialog)
    }

    fun dismissLoading() {
        dismiss(loadingDialog)
        loadingDialog = null
    }

    fun showH5Loading(context: Context?) {
        h5LoadingDialog = show(context, h5LoadingDialog)
    }

    fun hideH5Loading() {
        dismiss(h5LoadingDialog)
        h5LoadingDialog = null
    }

    private fun show(context: Context?, current: Dialog?): Dialog? {
        if (current != null && current.isShowing) return current
        // A dialog needs an activity window, and showing one over a finishing activity would fail.
        if (context !is Activity || context.isFinishing) return null
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(ProgressBar(context))
        // Back and outside taps cannot close it; only dismissLoading or hideH5Loading can.
        dialog.setCancelable(false)
        // A transparent window background leaves only the spinner visible.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
        return dialog
    }

    private fun dismiss(dialog: Dialog?) {
        if (dialog != null && dialog.isShowing) dialog.dismiss()
    }

    companion object {
        private val instance = LoadingHelper()

        fun getInstance() = instance
    }
}
