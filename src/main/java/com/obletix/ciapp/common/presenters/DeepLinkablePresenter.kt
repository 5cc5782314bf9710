package com.obletix.ciapp.common.presenters

import com.obletix.ciapp.common.deeplink.model.DeepLinkModel
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

/**
 * A presenter that a screen's deep links reach. A link that comes while the screen's streams listen
 * goes to them; one that comes before the screen attaches waits for the streams subscribed up to
 * the next refresh() (the attach), so a later attach does not follow it again.
 */
abstract class DeepLinkablePresenter : BasePresenter() {
    protected val onAttachProperty: Observable<Unit> get() = onAttachedProperty
    private val deepLinkSubject = PublishSubject.create<DeepLinkModel>()
    private var pendingDeepLink: DeepLinkModel? = null
    protected val deepLinkProperty: Observable<DeepLinkModel> =
        Observable.defer { pendingDeepLink?.let(deepLinkSubject::startWithItem) ?: deepLinkSubject }

    init {
        onAttachedProperty.subscribe { pendingDeepLink = null }
    }

    fun handleDeepLink(deepLink: DeepLinkModel) {
        if (deepLinkSubject.hasObservers()) deepLinkSubject.onNext(deepLink) else pendingDeepLink = deepLink
    }
}
