/*
 * Drives the count_progress bar of a WebViewActivity from a CountDownTimer. When time runs out, it
 * hides the countdown view, shows the upload bar and claims the reward by running
 * ShareRewardTimer's finish step at once.
 */
package com.meltatec.NPC.activity

import android.os.CountDownTimer
import android.view.View
import android.widget.ProgressBar
import com.meltatec.NPC.R
import com.meltatec.NPC.model.RewardParams

/**
 * A countDownInterval of 0 or less is raised to 1 ms before it reaches CountDownTimer.
 */
class ProgressCountdown(millisInFuture: Long,
                        countDownInterval: Int,
                        private val seconds: Long,
                        private val totalMillis: Long,
                        private val totalSeconds: Long,
                        private val handler: WebChromeHandler,
                        val title: String) : CountDownTimer(millisInFuture, countDownInterval.coerceAtLeast(1).toLong()) {

    override fun onTick(millisUntilFinished: Long) {
        val progressBar = handler.activity.findViewById<ProgressBar>(R.id.count_progress)
        progressBar.max = (totalSeconds * 1000).toInt()
        // Progress is the elapsed time, capped at seconds: with totalMillis 30000, seconds 20 and
        // 5000 ms left, the elapsed 25000 is cut to 20000 against a max of totalSeconds times
        // 1000.
        progressBar.progress = (totalMillis - millisUntilFinished).coerceAtMost(seconds * 1000).toInt()
    }

    override fun onFinish() {
        val activity = handler.activity
        activity.setCountShowing(false)
        // If the activity has no WebModel, the countdown view is still hidden but no reward is
        // claimed.
        val model = activity.getModel() ?: return
        activity.findViewById<ProgressBar>(R.id.uploadProgressBar).visibility = View.VISIBLE
        ShareRewardTimer(activity, model.callback, RewardParams(model.params.businessId, model.params.completeValue),
                model, 0, 1).onFinish()
    }
}
