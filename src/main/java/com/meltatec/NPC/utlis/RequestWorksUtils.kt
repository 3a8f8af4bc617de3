/*
 * Requests a new login using the stored refresh token and reports the outcome through a callback.
 * The call subscribes on the io scheduler and delivers on the main thread. The caller's
 * CompositeDisposable is handed to BaseObserver, whose success and failure are forwarded to the
 * callback.
 */
package com.meltatec.NPC.utlis

import android.content.Context
import com.meltatec.NPC.base.BaseObserver
import com.meltatec.NPC.common.AppConfig
import com.meltatec.NPC.common.CommonVar
import com.meltatec.NPC.model.LoginModel
import com.meltatec.NPC.utils.RxUtils
import com.meltatec.NPC.utils.SPStaticUtils
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit

object RequestWorksUtils {
    /**
     * Both methods default to doing nothing, so callers override only what they need.
     */
    abstract class RequestCallback<T> {
        open fun onSuccess(data: T) {}

        open fun onError(errorMsg: String?) {}
    }

    fun refreshToken(context: Context, disposables: CompositeDisposable, isRetry: Boolean, callback: RequestCallback<LoginModel>) {
        // Sets AppConfig.authMode to 0 before the request is built.
        AppConfig.authMode = 0
        // An absent refresh token is sent as an empty string, because getString falls back to
        // empty.
        var request = AppConfig.getInstance().apiService.refreshToken(SPStaticUtils.getString(CommonVar.REFRESH_TOKEN))
        if (isRetry) {
            // A retry delays subscription by one second, so the request itself starts only after
            // the wait.
            request = request.delaySubscription(1, TimeUnit.SECONDS)
        }
        // Subscribes on the io scheduler and delivers the result or error on the main thread.
        request.compose(RxUtils.applySchedulers(context))
                .subscribe(object : BaseObserver<LoginModel>(disposables) {
                    override fun onSuccess(data: LoginModel) {
                        callback.onSuccess(data)
                    }

                    override fun onFailure(errorMsg: String?) {
                        callback.onError(errorMsg)
                    }
                })
    }
}
