/*
 * Base observable whose subscription casts itself to TextViewObservable, attaches a watcher to
 * that view and then emits the view's current text before any change.
 */
package app.rxbinding;

import app.rxbinding.text.TextChangeEvent;
import app.rxbinding.text.TextViewObservable;
import app.rxbinding.text.ViewEvent;

import io.reactivex.Observable;
import io.reactivex.Observer;

/**
 * Emits the current text of the text view first, then every text change.
 */
public abstract class ViewObservable<T> extends Observable<T> {

    @SuppressWarnings("unchecked")
    @Override
    public final void subscribeActual(Observer<? super T> o) {
        TextViewObservable.TextViewWatcherDisposable watcherDisposable;
        TextViewObservable viewObservable = (TextViewObservable) this;
        watcherDisposable = new TextViewObservable.TextViewWatcherDisposable(viewObservable.view, (Observer<? super ViewEvent>) o);
        o.onSubscribe(watcherDisposable);
        viewObservable.view.addTextChangedListener(watcherDisposable);
        // The initial event is sent after the watcher is attached, so the first value reflects the
        // text at subscription and later edits follow as separate events.
        o.onNext((T) new TextChangeEvent(viewObservable.view, viewObservable.view.getEditableText()));
    }
}
