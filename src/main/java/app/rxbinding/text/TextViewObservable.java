/*
 * Wraps a text view as an observable of ViewEvent: the base class reads the view field to attach a
 * TextViewWatcherDisposable, which emits a TextChangeEvent after each edit and detaches itself
 * when disposed.
 */
package app.rxbinding.text;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import app.rxbinding.ViewObservable;

import io.reactivex.Observer;
import io.reactivex.android.MainThreadDisposable;

/**
 * Emits the text changes of a text view.
 */
public final class TextViewObservable extends ViewObservable<ViewEvent> {

    public final TextView view;

    public TextViewObservable(TextView view) {
        this.view = view;
    }

    public static final class TextViewWatcherDisposable extends MainThreadDisposable implements TextWatcher {

        public final TextView view;
        public final Observer<? super ViewEvent> observer;

        public TextViewWatcherDisposable(TextView view, Observer<? super ViewEvent> observer) {
            this.view = view;
            this.observer = observer;
        }

        @Override
        public void onDispose() {
            // Removing this watcher stops further events and undoes the addTextChangedListener
            // call made on subscribe.
            view.removeTextChangedListener(this);
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            // No-op
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            // No-op
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Only this callback emits, once per edit, carrying the editable after the change; the
            // other two are required by TextWatcher and left empty.
            observer.onNext(new TextChangeEvent(view, editable));
        }
    }
}
