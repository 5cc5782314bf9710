/*
 * Base for presenters tied to a view, holding the view reference, empty lifecycle hooks and a
 * lazily created CompositeDisposable.
 */
package com.velnemex.sdk.features;

import android.os.Bundle;

import io.reactivex.disposables.CompositeDisposable;

public abstract class BasePresenter<T extends BasePresenter.IView> {

    public CompositeDisposable mCompositeDisposable;
    public T mView;

    public BasePresenter(T iView) {
        mView = iView;
    }

    public void onViewCreated() {
    }


    public void onViewResumed() {
    }

    public void onViewPaused() {
    }

    public void onSaveInstanceState(Bundle outstate) {
        //nothing by default
    }

    public CompositeDisposable getDisposables() {
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        return mCompositeDisposable;
    }

    /**
     * We keep our Disposables behind a composite disposable for easy clean up.
     */
    public void onViewDestroyed() {
        if (mCompositeDisposable != null) {
            mCompositeDisposable.dispose();
        }
        // Nulling after dispose lets a later getDisposables create a fresh container, since a
        // disposed one disposes anything added to it.
        mCompositeDisposable = null;
    }

    public interface IView {
    }

}
