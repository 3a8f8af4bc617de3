/*
 * Supplies Observable transformers that run upstream work on the io scheduler and deliver results
 * on the Android main thread. A second transformer also ends the stream when a lifecycle owner is
 * destroyed.
 */
package com.meltatec.NPC.utils

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

object RxUtils {
    /**
     * 在io线程请求，主线程回调
     */
    fun <T> applySchedulers(context: Context?): ObservableTransformer<T, T> = ObservableTransformer { upstream ->
        upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 同 applySchedulers，页面销毁时停止
     */
    fun <T> bindLifecycle(owner: LifecycleOwner): ObservableTransformer<T, T> = ObservableTransformer { upstream ->
        val destroyed = PublishSubject.create<Lifecycle.Event>()
        // Each composed stream registers its own observer and subject, and ON_DESTROY emits into
        // that subject.
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) destroyed.onNext(event)
        })
        // Once destroyed emits, takeUntil completes the stream downstream and disposes upstream,
        // so no result reaches a destroyed page.
        upstream.compose(applySchedulers<T>(null)).takeUntil(destroyed)
    }
}
