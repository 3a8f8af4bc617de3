/*
 * Handles browser chrome events for a WebViewActivity's X5 web view: fullscreen video, the loading
 * bar, the page title and file picking. onShowCustomView and onHideCustomView share fullscreenView
 * and customViewCallback. This keeps only one custom view up at a time, and hiding it restores the
 * web view, portrait orientation and the status bar. onReceivedTitle also starts the reward
 * countdown when the page title equals the model's countTitle. File selection launches an image
 * picker and stores the callback through WebViewActivity.setFilePathCallback.
 */
package com.meltatec.NPC.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.meltatec.NPC.R
import com.meltatec.NPC.view.X5WebView
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.meltatec.NPC.utils.StatusBarUtil

class WebChromeHandler(val activity: WebViewActivity) : WebChromeClient() {
    /**
     * This is the custom view currently held in the video container, or null when there is none;
     * onShowCustomView checks it to refuse a second view.
     */
    var fullscreenView: View? = null
    /**
     * Callback saved from the last onShowCustomView; onHideCustomView tells it that the view is
     * hidden.
     */
    var customViewCallback: IX5WebChromeClient.CustomViewCallback? = null

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onHideCustomView() {
        // The web view is made visible even when no custom view is held; the rest of the method
        // runs only if fullscreenView is non-null.
        activity.findViewById<X5WebView>(R.id.webView).visibility = View.VISIBLE
        fullscreenView?.run {
            visibility = View.GONE
            val container = activity.getVideoContainer()
            container?.removeView(this)
            customViewCallback?.onCustomViewHidden()
            // Cleared so that a later onShowCustomView accepts a new view; note that super is
            // called only when a custom view existed.
            fullscreenView = null
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            StatusBarUtil.setStatusBar(activity, true, false)
            super.onHideCustomView()
        }
    }

    override fun onProgressChanged(view: WebView?, progress: Int) {
        // At 100 the bar is hidden; any lower value shows the bar if needed and sets it, so 40
        // leaves it visible at 40. getProgressView must not be null.
        if (progress == 100) {
            activity.getProgressView()!!.visibility = View.GONE
        } else {
            if (!activity.getProgressView()!!.isShown) {
                activity.getProgressView()!!.visibility = View.VISIBLE
            }
            activity.getProgressView()!!.setProgress(progress)
        }
        super.onProgressChanged(view, progress)
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
        // If the text already shown starts with http or contains meltatec., it is cleared and the
        // new title is not shown.
        if (activity.findViewById<TextView>(R.id.tv_title).text.startsWith("http") || activity.findViewById<TextView>(R.id.tv_title).text.contains("meltatec.")) {
            activity.findViewById<TextView>(R.id.tv_title).text = ""
        } else {
            // A title that is part of the URL but not the whole URL is shown here; view and title
            // must be non-null or !! throws.
            if (!view!!.url.equals(title)) {
                if (view.url!!.contains(title!!)) {
                    activity.findViewById<TextView>(R.id.tv_title).text = title
                }
            }
            // A non-empty title that is not found in the URL is shown, with the literal text null
            // turned into empty text. Otherwise the title is used only when isTitleFromPage is
            // true, and that case also calls setNeedResetTitle(false).
            if (!TextUtils.isEmpty(title) && !view.url!!.contains(title!!)) {
                activity.findViewById<TextView>(R.id.tv_title).text = if (title == "null") "" else title
            } else if (activity.isTitleFromPage()) {
                activity.setNeedResetTitle(false)
                activity.findViewById<TextView>(R.id.tv_title).text = title
            }
        }
        Log.e("webView标题Received", activity.findViewById<TextView>(R.id.tv_title).text.toString())

        // Below Android M, a title containing 404 switches the state view's top drawable to the
        // 404 image, but only when that view exists.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (title!!.contains("404") && activity.findViewById<TextView?>(R.id.tv_state) != null) {
                activity.findViewById<TextView>(R.id.tv_state)
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.image_404, 0, 0)
            }
        }
        // 在标题变化的回调中判断是否达到计时条件
        activity.getModel()?.params?.countTitle?.run {
            // Inside run, this is countTitle, and the return leaves onReceivedTitle entirely, so
            // the URL-title check at the end is skipped as well.
            if (title!! != this || activity.isRewardDone()) {
                return
            }
            // A countTime of 0, or a timer that already exists, stops here, so a title that
            // matches again never starts a second countdown.
            if (activity.getModel()!!.params!!.countTime == 0 || activity.getCountTimer() != null) {
                return
            }
            activity.findViewById<ConstraintLayout>(R.id.count_view).visibility = View.VISIBLE
            activity.findViewById<TextView>(R.id.count_point).text =
                "奖励+${activity.getModel()!!.params!!.completeValue}分"
            activity.setCountShowing(true)
            if (activity.getCountTimer() == null) {
                // The duration is countTime seconds plus 500 ms, so 10 gives 10500. The second
                // argument is 100 / countTime / 2 in integer math, so 10 gives 5 and any value
                // over 50 gives 0.
                val durationTime = activity.getModel()!!.params!!.countTime.toLong() * 1000 + 500
                val countTime = 100 / activity.getModel()!!.params!!.countTime / 2
                activity.setCountTimer(ProgressCountdown(durationTime,
                    countTime ,
                    activity.getModel()!!.params!!.countTime.toLong(),
                    durationTime,
                    activity.getModel()!!.params!!.countTime.toLong(),
                    this@WebChromeHandler,
                    title).start())
            }
        }
        // Runs after the title handling so that a URL-like title set above is also cleared; it is
        // skipped whenever the reward block returned early.
        if (activity.findViewById<TextView>(R.id.tv_title).text.startsWith("http") || activity.findViewById<TextView>(R.id.tv_title).text.contains("meltatec.")) {
            activity.findViewById<TextView>(R.id.tv_title).text = ""
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onShowCustomView(customView: View?, callback: IX5WebChromeClient.CustomViewCallback?) {
        super.onShowCustomView(customView, callback)
        // A second request is refused by telling its callback that the view is hidden; callback
        // must be non-null.
        if (fullscreenView != null) {
            callback!!.onCustomViewHidden()
            return
        }
        fullscreenView = customView
        val container = activity.getVideoContainer()
        // While the custom view is up, the web view is hidden and the screen is forced to
        // landscape fullscreen; onHideCustomView reverses each of these steps.
        container?.addView(fullscreenView)
        customViewCallback = callback
        activity.findViewById<X5WebView>(R.id.webView).visibility = View.GONE
        StatusBarUtil.setFullscreen(activity)
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    override fun onShowFileChooser(webView: WebView?,
                                   filePathCallback: ValueCallback<Array<Uri>>?,
                                   fileChooserParams: WebChromeClient.FileChooserParams?) : Boolean {
        // Always picks from external image media, whatever fileChooserParams asks for, and returns
        // true so the web view waits for the stored callback.
        val intent = Intent(Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        activity.startActivityForResult(intent, 99)
        WebViewActivity.setFilePathCallback(activity, filePathCallback)
        return true
    }

    /**
     * The single-file chooser only defers to the base class, so it never reaches the image picker
     * above.
     */
    override fun openFileChooser(uploadCallback: ValueCallback<Uri>?, acceptType: String?, capture: String?) {
        super.openFileChooser(uploadCallback, acceptType, capture)
    }
}
