/*
 * Turns clicks on one view into an RxJava stream: subscribing installs a disposable click listener
 * on the view and each click emits a shared notification object. Subscribing off the main thread
 * yields an error instead of installing a listener.
 */
package app.rxbinding.click;

import android.os.Looper;
import android.view.View;

import com.jakewharton.rxbinding2.internal.Notification;

import io.embrace.android.embracesdk.ViewSwazzledHooks;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.MainThreadDisposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.internal.functions.Functions;

/**
 * Emits an event for every click on the view.
 */
public final class ViewClickObservable extends Observable<Object> {

    public final View view;

    public ViewClickObservable(View view) {
        this.view = view;
    }

    @Override
    public void subscribeActual(Observer<? super Object> observer) {
        boolean checkMainThread = true;
        // Off the main thread the observer still receives a disposable first, since the Observer
        // contract needs onSubscribe before onError, then an error naming the current thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Runnable run = Functions.EMPTY_RUNNABLE;
            observer.onSubscribe(Disposables.fromRunnable(run));
            observer.onError(new IllegalStateException(
                    "Expected to be called on the main thread but was " + Thread.currentThread().getName()
            ));
            checkMainThread = false;
        }

        if (checkMainThread) {
            ViewClickDisposable listener = new ViewClickDisposable(view, observer);
            observer.onSubscribe(listener);
            // Setting the listener replaces any earlier click listener on the view, so only the
            // latest subscriber receives clicks.
            view.setOnClickListener(listener);
        }
    }

    public static final class ViewClickDisposable extends MainThreadDisposable implements View.OnClickListener {

        public final View view;
        public final Observer<? super Object> observer;

        public ViewClickDisposable(View view, Observer<? super Object> observer) {
            this.view = view;
            this.observer = observer;
        }

        @Override
        public void onDispose() {
            // Clearing the listener on dispose detaches the view from this observer;
            // MainThreadDisposable runs this on the main thread.
            view.setOnClickListener(null);
        }

        @Override
        public void onClick(View v) {
            // The hook call comes before the disposed check, so it runs for every click, even
            // after disposal.
            ViewSwazzledHooks.OnClickListener._preOnClick(this, v);
            if (!isDisposed()) {
                observer.onNext(Notification.INSTANCE);
            }
        }
    }
}
