/*
 * Counts down for a WebViewActivity and claims a reward from the server when the time runs out.
 * onTick is empty, so only onFinish acts. It sets AppConfig.authMode to 1, posts the callback name
 * and reward params bound to the activity's lifecycle, and hands the reply to RewardObserver,
 * which reads this timer's activity and model.
 */
package com.meltatec.NPC.activity

import android.os.CountDownTimer
import com.meltatec.NPC.model.WebModel
import com.meltatec.NPC.common.AppConfig
import com.meltatec.NPC.model.RewardParams
import com.meltatec.NPC.utils.RxUtils

/**
 * 奖励倒计时，倒计时完成后发起奖励领取请求
 */
class ShareRewardTimer(val activity: WebViewActivity,
                       private val callbackName: String,
                       private val rewardParams: RewardParams,
                       val model: WebModel, millisInFuture: Long,
                       countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
    override fun onTick(millisUntilFinished: Long) {
    }

    override fun onFinish() {
        cancel()
        AppConfig.authMode=1
        AppConfig.getInstance().apiService.claimReward(
            AppConfig.lang,
            callbackName,
            rewardParams
        )
            .compose(RxUtils.bindLifecycle(activity))
            .subscribe(RewardObserver(this, activity.getDisposables()))
    }
}
