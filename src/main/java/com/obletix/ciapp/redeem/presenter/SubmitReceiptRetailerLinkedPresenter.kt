/*
 * Builds a bottom sheet confirming that a retailer's loyalty account is linked, and exposes its
 * buttons as a single dismiss stream. The retailer is loaded through the injected RetailerApi,
 * filtered to Success results and mapped into a BottomSheetUIModel. Close and secondary taps go
 * through PublishSubjects that are merged into dismissEventsObs. Taps made before a subscriber
 * attaches are not kept.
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
import app.imageloader.ImageSource.DrawableSource
import app.dashboard.events.AppNavigator
import app.permission.disabled.RetailerSearchActions
import app.permission.disabled.RetailerSearchHost
import app.permission.disabled.RetailerSearchScreen
import app.redeem.domain.RetailerApi
import app.ui.atoms.BottomSheetUIModel
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.subjects.PublishSubject

class SubmitReceiptRetailerLinkedPresenter(retailerId: String) : BasePresenter(),
    RetailerSearchHost, RetailerSearchScreen, RetailerSearchActions {

    override val navigator: AppNavigator = AppNavigator.Default

    /**
     * This must stay above retailerStream, whose initializer calls it while the object is being
     * constructed.
     */
    private val interactor by lazyInject<RetailerApi>()

    private val closeButtonSubject = PublishSubject.create<Unit>()
    private val secondaryButtonSubject = PublishSubject.create<Unit>()

    /**
     * Only Success states reach the mapper. With LATEST, a slow consumer receives only the newest
     * model.
     */
    override val retailerStream: Flowable<BottomSheetUIModel> =
        interactor.getRetailer(retailerId).applySchedulers()
            .ofType(ResourceState.Success::class.java).map { it.value as RetailerModel }
            .toFlowable(BackpressureStrategy.LATEST).map(LinkedCardMapper)

    /**
     * Every button event this presenter exposes is a dismissal, so both buttons feed this one
     * stream and DROP discards taps that were not requested.
     */
    override val dismissEventsObs: Flowable<Unit> = Observable.merge(
        closeButtonSubject, secondaryButtonSubject
    ).toFlowable(BackpressureStrategy.DROP)

    // The presenter serves as its own inputs and outputs.
    override val inputs: RetailerSearchScreen = this
    override val outputs: RetailerSearchActions = this

    override fun onCloseButtonTapped() = closeButtonSubject.onNext(Unit)

    override fun onSecondaryButtonTapped() = secondaryButtonSubject.onNext(Unit)

    private object LinkedCardMapper : Function<RetailerModel, BottomSheetUIModel> {
        override fun apply(retailer: RetailerModel): BottomSheetUIModel = with(retailer) {
            val storeType = storeType
            // The mapper throws IllegalStateException for a retailer without a loyalty card, and
            // that error terminates retailerStream.
            if (storeType !is RetailerModel.StoreType.LoyaltyCard) {
                throw IllegalStateException("Cannot link card for a receipt store")
            }
            val loyaltyType = LoyaltyTypeUIModel.fromLoyaltyType(storeType.loyaltyType)
            // An image takes the place of a title text. The subtitle fills in the retailer name
            // and the lower-case loyalty type, and the secondary button has a fixed label.
            BottomSheetUIModel(
                titleImage = DrawableSource(R.drawable.ic_loyalty_account_linked),
                subtitle = StringSource.Res(
                    R.string.submitReceiptScreen_retailerLinkedSubtitle_text,
                    arrayOf<Any?>(name, loyaltyType.lowerCaseSource)
                ),
                secondaryButtonTitle = StringSource.Res(
                    R.string.submitReceiptScreen_retailerLinkedSecondaryButton_text
                )
            )
        }
    }
}
