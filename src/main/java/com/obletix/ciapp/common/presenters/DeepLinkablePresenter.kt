package com.obletix.ciapp.common.presenters

import com.obletix.ciapp.common.deeplink.model.DeepLinkModel
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject

/** A presenter that a screen's deep links reach: the latest link stays for the streams that read it. */
abstract class DeepLinkablePresenter : BasePresenter() {
    protected val onAttachProperty: Observable<Unit> get() = onAttachedProperty
    private val deepLinkSubject = BehaviorSubject.create<DeepLinkModel>()
    protected val deepLinkProperty: Observable<DeepLinkModel> = deepLinkSubject.hide()

    fun handleDeepLink(deepLink: DeepLinkModel) = deepLinkSubject.onNext(deepLink)
}
