/*
 * Turns a view's clicks into a throttled Rx stream. Only the first click in each
 * THROTTLE_CLICK_DURATION window reaches the listener, which runs on the main thread. Errors are
 * printed. The caller owns the returned Disposable and must dispose it to stop listening.
 */
package com.velnemex.sdk.extensions

import android.view.View
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

internal fun View.setOnClickListenerWithThrottle(listener: () -> Unit): Disposable {
    return RxView.clicks(this).throttleFirst(THROTTLE_CLICK_DURATION, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            { listener.invoke() },
            { throwable -> { throwable.printStackTrace() }.invoke() }
        )
}

internal fun View.setOnClickListenerWithThrottle(onClickListener: View.OnClickListener): Disposable {
    return RxView.clicks(this).throttleFirst(THROTTLE_CLICK_DURATION, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            { onClickListener.onClick(this) },
            { throwable -> { throwable.printStackTrace() }.invoke() }
        )
}

/**
 * Throttle window in milliseconds, used by both overloads above.
 */
const val THROTTLE_CLICK_DURATION = 500L
