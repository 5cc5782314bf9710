/*
 * Builds a bottom sheet that asks the user to link a loyalty card for one retailer, and turns its
 * button taps into event streams. The retailer is fetched once through the injected RetailerApi,
 * kept only when the result is a success, and mapped into a BottomSheetUIModel. Tap handlers push
 * into PublishSubjects, so a tap reaches only subscribers that are already attached. The close and
 * tertiary buttons share one dismiss stream, and the link button has its own.
 */
package com.obletix.ciapp.redeem.presenter

import com.obletix.ciapp.R
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.presenters.BasePresenter
import com.obletix.ciapp.redeem.model.LoyaltyTypeUIModel
import com.obletix.ciapp.retailers.model.RetailerModel
import com.obletix.ciapp.common.applySchedulers
import com.obletix.ciapp.common.extensions.lazyInject
import app.resource.state.ResourceState
import app.dashboard.events.AppNavigator
import app.permission.disabled.PermissionPromptActions
import app.permission.disabled.PermissionPromptState
import app.permission.disabled.PermissionPromptView
import app.redeem.domain.RetailerApi
import app.ui.atoms.BottomSheetUIModel
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.subjects.PublishSubject

class SubmitReceiptLinkRetailerPresenter(retailerId: String) : BasePresenter(),
    PermissionPromptView, PermissionPromptActions, PermissionPromptState {

    override val navigator: AppNavigator = AppNavigator.Default

    /**
     * This is declared before retailerStream because that initializer reads it during
     * construction, so the injection is resolved at that point.
     */
    private val interactor by lazyInject<RetailerApi>()

    private val closeButtonSubject = PublishSubject.create<Unit>()
    private val linkButtonTappedProperty = PublishSubject.create<Unit>()
    private val tertiaryButtonSubject = PublishSubject.create<Unit>()

    /**
     * ofType skips loading and error states, so the sheet gets a model only once a Success
     * arrives. LATEST keeps just the newest model if the consumer falls behind.
     */
    override val retailerStream: Flowable<BottomSheetUIModel> =
        interactor.getRetailer(retailerId).applySchedulers()
            .ofType(ResourceState.Success::class.java).map { it.value as RetailerModel }
            .toFlowable(BackpressureStrategy.LATEST).map(LinkCardMapper)

    override val linkButtonEventsObs: Flowable<Unit> = linkButtonTappedProperty.toFlowable(BackpressureStrategy.DROP)

    /**
     * Both dismiss buttons emit the same Unit, so subscribers cannot tell which one was tapped.
     * DROP discards any tap the consumer has not requested.
     */
    override val dismissEventsObs: Flowable<Unit> = Observable.merge(
        closeButtonSubject, tertiaryButtonSubject
    ).toFlowable(BackpressureStrategy.DROP)

    // The presenter serves as its own inputs and outputs.
    override val inputs: PermissionPromptActions = this
    override val outputs: PermissionPromptState = this

    override fun onLinkButtonTapped() = linkButtonTappedProperty.onNext(Unit)

    override fun onTertiaryButtonTapped() = tertiaryButtonSubject.onNext(Unit)

    override fun onCloseButtonTapped() = closeButtonSubject.onNext(Unit)

    private object LinkCardMapper : Function<RetailerModel, BottomSheetUIModel> {
        override fun apply(retailer: RetailerModel): BottomSheetUIModel = with(retailer) {
            val storeType = storeType
            // A retailer without a loyalty card throws here, and Rx delivers that to
            // retailerStream subscribers as an error that ends the stream.
            if (storeType !is RetailerModel.StoreType.LoyaltyCard) {
                throw IllegalStateException("Cannot link card for a receipt store")
            }
            val loyaltyType = LoyaltyTypeUIModel.fromLoyaltyType(storeType.loyaltyType)
            // The subtitle and the primary button both format the retailer name. The subtitle uses
            // the lower-case loyalty type text and the button uses the capitalized one.
            BottomSheetUIModel(
                title = StringSource.Res(R.string.submitReceiptScreen_linkRetailerTitle_text),
                subtitle = StringSource.Res(
                    R.string.submitReceiptScreen_linkRetailerSubtitle_text,
                    arrayOf<Any?>(name, loyaltyType.lowerCaseSource)
                ),
                primaryButtonTitle = StringSource.Res(
                    R.string.submitReceiptScreen_linkRetailerPrimaryButton_text,
                    arrayOf<Any?>(name, loyaltyType.capitalizedSource)
                ),
                tertiaryButtonTitle = StringSource.Res(R.string.submitReceiptScreen_linkRetailerTertiaryButton_text)
            )
        }
    }
}
