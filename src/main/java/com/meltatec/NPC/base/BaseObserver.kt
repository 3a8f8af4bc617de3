/*
 * Turns RxJava's Observer into success and failure callbacks for requests. Subscriptions are added
 * to an optional CompositeDisposable. Each item goes to onSuccess and then onBaseNext. An error is
 * reduced to a message and an ExceptionReason, then passed in turn to onFailure, onError(String),
 * onBaseFailed and onBaseMessage before onComplete. serverText extracts readable text from an
 * error body.
 */
package com.meltatec.NPC.base

import android.content.Context
import com.google.gson.JsonParseException
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.UnknownHostException

/**
 * 请求回调：成功走 onSuccess/onBaseNext，失败带服务端或异常的信息走 onFailure/onError/onBaseFailed/onBaseMessage，最后 onComplete
 */
abstract class BaseObserver<T> : Observer<T> {
    enum class ExceptionReason { PARSE_ERROR, BAD_NETWORK, CONNECT_ERROR, CONNECT_TIMEOUT, UNKNOWN_ERROR }

    private var disposables: CompositeDisposable? = null

    constructor()

    constructor(disposables: CompositeDisposable) {
        this.disposables = disposables
    }

    constructor(context: Context?)

    override fun onSubscribe(d: Disposable) {
        // Without a CompositeDisposable, the subscription is not tracked here.
        disposables?.add(d)
    }

    override fun onNext(t: T) {
        onSuccess(t)
        onBaseNext(t)
    }

    override fun onError(e: Throwable) {
        // For an HTTP error the message is the raw error body, falling back to the exception's own
        // message when there is no body.
        val message = if (e is HttpException) e.response()?.errorBody()?.string() ?: e.message() else e.message
        // Every HTTP status error counts as BAD_NETWORK; connection and DNS failures count as
        // CONNECT_ERROR.
        val reason = when (e) {
            is HttpException -> ExceptionReason.BAD_NETWORK
            is ConnectException, is UnknownHostException -> ExceptionReason.CONNECT_ERROR
            is InterruptedIOException -> ExceptionReason.CONNECT_TIMEOUT
            is JsonParseException, is JSONException -> ExceptionReason.PARSE_ERROR
            else -> ExceptionReason.UNKNOWN_ERROR
        }
        onFailure(message)
        onError(message ?: "")
        onBaseFailed(reason)
        onBaseMessage(message)
        // onComplete runs after all the failure hooks, so shared cleanup can go there.
        onComplete()
    }

    override fun onComplete() {}

    open fun onSuccess(data: T) {}

    open fun onBaseNext(model: T) {}

    open fun onFailure(errorMsg: String?) {}

    open fun onError(message: String) {}

    open fun onBaseFailed(e: ExceptionReason?) {}

    open fun onBaseMessage(message: String?) {}

    companion object {
        /** 给用户看的服务端说明：JSON 错误体取 error_description，否则 message，否则 error（onFailure 收到的是原始错误体，NativeApis 从中判断 invalid_token） */
        fun serverText(body: String?): String? = try {
            val json = JSONObject(body!!)
            // {"error":"invalid_token"} gives invalid_token. A null or non-JSON body ends in the
            // catch and is returned unchanged.
            json.optString("error_description").ifEmpty { json.optString("message") }.ifEmpty { json.optString("error") }.ifEmpty { body }
        } catch (e: Exception) {
            body
        }
    }
}
