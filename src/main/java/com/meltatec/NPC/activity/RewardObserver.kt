/*
 * Handles the server reply to the reward claim that ShareRewardTimer sends. On success and on
 * error it hides the upload progress bar and sets AppConfig.authMode back to 0, undoing the 1 the
 * timer set before the request. When the reply code is 200, it calls the model's JavaScript
 * callback in the activity just below the top of the AppManager stack and then shows the earned
 * value. Any other code shows a toast instead.
 */
package com.meltatec.NPC.activity

import android.view.View
import android.widget.ProgressBar
import com.meltatec.NPC.R
import com.meltatec.NPC.base.BaseObserver
import com.meltatec.NPC.model.BaseModels
import com.meltatec.NPC.view.X5WebView
import com.meltatec.NPC.utils.AppManager
import com.meltatec.NPC.common.AppConfig
import io.reactivex.disposables.CompositeDisposable
import com.meltatec.NPC.utils.ToastUtils

class RewardObserver(private val timer: ShareRewardTimer, disposables: CompositeDisposable)
    : BaseObserver<BaseModels<Any>>(disposables) {
    override fun onSuccess(awardData: BaseModels<Any>) {
        timer.activity.findViewById<ProgressBar>(R.id.uploadProgressBar).visibility = View.GONE
        AppConfig.authMode=0
        if (200 == awardData.code) {
            val activities = AppManager.instance.getActivities()
            // The page to notify sits beneath the current activity, so at least two are needed;
            // with only one, the script is skipped but the reward value still shows.
            if (activities.size > 1) {
                val lastActivity = activities[activities.size - 2]
                // Builds a call such as fn('42') from model.callback and businessId; params must
                // be non-null or !! throws.
                val script = timer.model.callback + "('" + timer.model.params!!.businessId + "')"

                // Only WebViewActivity and HomeActivity receive the script; an activity of any
                // other type gets nothing.
                if (lastActivity is WebViewActivity) {
                    lastActivity.findViewById<X5WebView>(R.id.webView)
                        .evaluateJavascript(script, WebActivityScriptCallback)
                } else if (lastActivity is HomeActivity) {
                    lastActivity.findViewById<X5WebView>(R.id.webView)
                        .evaluateJavascript(script, HomeActivityScriptCallback)
                }
            }
            WebViewActivity.showRewardValue(timer.activity, timer.model.params!!.completeValue)
        } else {
            ToastUtils.show("请前往系统任务领取任务奖励")
        }
    }

    override fun onError(message: String) {
        timer.activity.findViewById<ProgressBar>(R.id.uploadProgressBar).visibility = View.GONE
        AppConfig.authMode=0
    }
}
