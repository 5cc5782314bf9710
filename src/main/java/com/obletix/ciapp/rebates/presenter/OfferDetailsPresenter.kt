/*
 * Drives an offer detail screen for a single offerId. Each emission of onAttachedProperty reloads
 * the offer through RebatesService on the io scheduler. The shared result feeds two state streams:
 * the ordered list of detail sections and the model for the activate button. Close, info and
 * activate taps arrive through the ListActions methods as Unit values on PublishSubjects. Close
 * and info merge into one dismiss stream, while activate taps become offer ids that also start an
 * activation request.
 */
package com.obletix.ciapp.rebates.presenter

import app.offers.search.ui.ButtonUIModel
import app.offers.search.ui.DetailSection
import app.rebates.presenter.CouponsContainer
import app.rebates.presenter.ListActions
import app.rebates.presenter.ListStreams
import app.rebates.data.RebatesService
import app.ui.atoms.OfferDescriptionUIModel
import app.ui.atoms.OfferDetailsHeaderUIModel
import app.config.keys.ConfigKey
import app.config.keys.ConfigReader
import com.obletix.ciapp.common.data
import app.ui.text.format
import app.imageloader.ImageSource
import app.dashboard.events.AppNavigator
import app.ui.text.Value.ResValue
import com.obletix.ciapp.R
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.extensions.serializeJson
import com.obletix.ciapp.common.presenters.BasePresenter
import com.obletix.ciapp.rebates.model.OfferModel
import com.obletix.ciapp.ui.atoms.ProgressBarUIModel
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import kotlin.LazyThreadSafetyMode
import org.koin.core.context.KoinContextHandler

class OfferDetailsPresenter(
    private val offerId: String
) : BasePresenter(), CouponsContainer, ListActions, ListStreams {

    /**
     * Both dependencies come from the global Koin context on first access rather than at
     * construction.
     */
    private val interactor: RebatesService by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<RebatesService>()
    }
    private val flags: ConfigReader by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<ConfigReader>()
    }

    /**
     * PublishSubjects keep no history, so taps made while nothing subscribes to the matching
     * stream are lost.
     */
    private val closeTapSubject = PublishSubject.create<Unit>()
    private val activateOfferTappedProperty = PublishSubject.create<Unit>()
    private val infoTapSubject = PublishSubject.create<Unit>()

    private val sectionsStream: Flowable<List<DetailSection>>
    override val navigator = AppNavigator.OfferDetail
    private val buttonStream: Flowable<ButtonUIModel>
    private val activationEvents: Flowable<String>
    private val dismissEvents: Flowable<Unit>

    /**
     * switchMap abandons an older load when the trigger fires again. share() lets sectionsStream
     * and buttonStream reuse one upstream subscription while both are subscribed.
     */
    init {
        // Reloads the offer each time the base presenter's refresh trigger emits
        val offer = onAttachedProperty
            .observeOn(Schedulers.io())
            .switchMap { interactor.getOffer(offerId) }
            .share()

        // Builds three or four sections in a fixed order: header, then progress only for
        // continuity offers, then description, then disclaimer.
        sectionsStream = offer.data().map {
            val result = mutableListOf<DetailSection>()
            // The separator dot is added only when a purchase condition will follow. For example,
            // summary "$2 off" with presentation "Buy 2" gives "$2 off · " and "Buy 2". With a
            // null or empty presentation the summary stays "$2 off" and the condition text is
            // empty.
            val header = OfferDetailsHeaderUIModel(
                productImage = ImageSource.UrlSource(
                    it.productImageUrl,
                    placeholder = R.drawable.ic_product_placeholder
                ),
                brandName = StringSource.String(it.productName),
                rewardValueInfo = StringSource.String(
                    it.savingsSummary + if (!it.purchaseCondition.presentation.isNullOrEmpty()) " · " else ""
                ),
                purchaseCondition = StringSource.String(it.purchaseCondition.presentation ?: ""),
                offerType = it.type
            )

            result.add(DetailSection.Header(header))

            val type = it.type

            if (type is OfferModel.OfferType.Continuity) {
                val progress = type.progress
                val progressType = progress.type

                // The when is used as an expression, so a new ContinuityType constant will not
                // compile until it is mapped here.
                val progressModel = ProgressBarUIModel.create(
                    type = when (progressType) {
                        OfferModel.ContinuityType.QUANTITY -> ProgressBarUIModel.Type.QUANTITY
                        OfferModel.ContinuityType.DOLLAR -> ProgressBarUIModel.Type.DOLLAR
                    },
                    pendingValue = progress.pendingBalance,
                    progressValue = progress.accumulatedBalance,
                    rewardValue = progress.rewardThreshold
                )
                result.add(DetailSection.Progress(progressModel))
            }

            val formattedDate = format(it.expiryDate, "M/d/yy")
            val expiry = StringSource.Res(R.string.offerDetailsScreen_expires_text, arrayOf(formattedDate))

            // Included retailers take priority over excluded ones. If both lists are non-empty,
            // only the "only at" text is shown; if both are empty, no availability text is set.
            // Names are joined with the default comma separator, so retailers A and B give "A, B".
            val availability = when {
                it.includedRetailers.isNotEmpty() -> {
                    val names = it.includedRetailers.joinToString { it.name }
                    StringSource.Res(R.string.offerDetailsScreen_onlyAt_text, arrayOf(names))
                }
                it.excludedRetailers.isNotEmpty() -> {
                    val names = it.excludedRetailers.joinToString { it.name }
                    StringSource.Res(R.string.offerDetailsScreen_notAvailableAt_text, arrayOf(names))
                }
                else -> null
            }

            val description = OfferDescriptionUIModel(
                description = StringSource.String(it.description),
                isExpiringSoon = it.isExpiringSoon,
                expiration = expiry,
                availabilityDescription = availability
            )

            result.add(DetailSection.Description(description))

            // When the debug flag reads true, the offer's JSON serialization is appended after a
            // blank line, so its raw fields show in the disclaimer.
            val disclaimerText = if (flags.read<Boolean>(ConfigKey.DebugKey.ShowIdsDebugKey)) {
                it.disclaimer + "\n\n" + it.serializeJson()
            } else {
                it.disclaimer
            }

            val disclaimer = StringSource.String(disclaimerText)

            result.add(DetailSection.Disclaimer(disclaimer))
            result.toList()
        }.toFlowable(BackpressureStrategy.LATEST)

        // Taps carry Unit, so each one is mapped to this screen's offerId before the one-shot
        // lookup and activateOffer call. Subscribers get that id, not the activation outcome, and
        // the call only happens while getActivationEvents is subscribed.
        activationEvents = activateOfferTappedProperty
            .map { offerId }
            .doOnNext {
                interactor.getOffer(it)
                    .take(1)
                    .data()
                    .subscribe { offer -> interactor.activateOffer(offer.id) }
            }
            .toFlowable(BackpressureStrategy.DROP)

        // Activated or pending is checked first, so an offer that is both pending and failed shows
        // the disabled success button. A failed offer keeps the button enabled so it can be tapped
        // again, and any other state shows the plain activate button.
        buttonStream = offer.data().map { offer ->
            if (offer.offerState == OfferModel.OfferState.ACTIVATED || offer.isActivationPending) {
                ButtonUIModel(
                    image = ImageSource.DrawableSource(R.drawable.ic_activate_success),
                    textColor = ResValue(R.color.color28A951),
                    title = StringSource.Res(R.string.offerDetailsScreen_activationSuccess_button_text),
                    isEnabled = false
                )
            } else if (offer.isActivationFailed) {
                ButtonUIModel(
                    image = ImageSource.DrawableSource(R.drawable.ic_activate_failed),
                    textColor = ResValue(R.color.color0098FF),
                    title = StringSource.Res(R.string.offerDetailsScreen_activationFailed_button_text),
                    isEnabled = true
                )
            } else {
                ButtonUIModel(
                    image = ImageSource.DrawableSource(R.drawable.ic_activate),
                    textColor = ResValue(R.color.color0098FF),
                    title = StringSource.Res(R.string.offerDetailsScreen_activate_button_text),
                    isEnabled = true
                )
            }
        }.toFlowable(BackpressureStrategy.LATEST)

        // Close and info taps end up as the same Unit event, so a subscriber cannot tell which of
        // the two dismissed the screen.
        dismissEvents = Observable.merge(closeTapSubject, infoTapSubject)
            .toFlowable(BackpressureStrategy.DROP)
    }

    override fun getButtonStream(): Flowable<ButtonUIModel> = buttonStream

    /**
     * Both getters return this presenter, which implements the actions and streams interfaces
     * itself.
     */
    override fun getActions(): ListActions = this

    override fun getStreams(): ListStreams = this

    override fun onCloseTap() {
        closeTapSubject.onNext(Unit)
    }

    override fun onInfoTap() {
        infoTapSubject.onNext(Unit)
    }

    override fun onActivateTap() {
        activateOfferTappedProperty.onNext(Unit)
    }

    override fun getSectionsStream(): Flowable<List<DetailSection>> {
        return sectionsStream
    }

    override fun getActivationEvents(): Flowable<String> {
        return activationEvents
    }

    override fun getDismissEvents(): Flowable<Unit> {
        return dismissEvents
    }

}
