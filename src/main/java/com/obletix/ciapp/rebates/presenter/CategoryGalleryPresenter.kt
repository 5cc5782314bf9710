/*
 * Builds the reactive streams behind a screen that shows one offer category as a grid. Each time
 * onAttachedProperty emits, the category module for categoryId is fetched through RebatesService
 * on the io scheduler. That one shared load is split into the offer cells, toolbar, loading flag
 * and error Flowables. Taps come in through offerDetailsTapped and activateOfferTapped, are pushed
 * into relays and leave as event Flowables. An activation tap also looks up the offer and calls
 * activateOffer on the service.
 */
package com.obletix.ciapp.rebates.presenter

import app.rebates.presenter.OfferDetailsContainer
import app.rebates.presenter.OfferDetailsActions
import app.rebates.presenter.OfferDetailsStreams
import app.rebates.data.RebatesService
import app.ui.components.OfferGridContentUIModel
import app.ui.components.ToolbarUIModel
import com.obletix.ciapp.common.data
import com.obletix.ciapp.common.errors
import app.imageloader.ImageSource
import com.obletix.ciapp.common.loading
import app.dashboard.events.AppNavigator
import app.rx.bridge.Relay
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.presenters.BasePresenter
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlin.LazyThreadSafetyMode
import org.koin.core.context.KoinContextHandler

class CategoryGalleryPresenter(
    private val categoryId: String
) : BasePresenter(), OfferDetailsContainer, OfferDetailsActions, OfferDetailsStreams {

    /**
     * These four are set only in init, and all of them derive from the same shared category load.
     */
    private lateinit var toolbar: Flowable<ToolbarUIModel>
    private lateinit var offers: Flowable<List<OfferGridContentUIModel>>
    private lateinit var error: Flowable<Throwable>
    private lateinit var loading: Flowable<Boolean>
    private val activateOfferTappedProperty = Relay<String>()
    private val offerTappedProperty = Relay<String>()

    /**
     * For each tapped id, this fetches the offer once (take(1)) and activates it using the id on
     * the fetched model. Downstream receives the tapped id itself, not a service result, and the
     * lookup only runs while something subscribes to getOfferActivationSuccesses.
     */
    private val activateOfferResults = activateOfferTappedProperty
        .doOnNext {
            interactor.getOffer(it)
                .take(1)
                .data()
                .subscribe { offer -> interactor.activateOffer(offer.id) }
        }
        .toFlowable(BackpressureStrategy.DROP)
    private val offerTappedEvents = offerTappedProperty
        .toFlowable(BackpressureStrategy.DROP)

    /**
     * This is resolved from the global Koin context on first use, not at construction.
     * activateOfferResults above only reads it inside its lambda, so declaring it later in the
     * class is fine.
     */
    private val interactor: RebatesService by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<RebatesService>()
    }

    override val navigator = AppNavigator.OfferCategory

    /**
     * switchMap abandons an in-flight load when a new trigger arrives. share() multicasts one
     * upstream subscription among the projections below, so subscribing to several of them at once
     * does not repeat the request.
     */
    init {
        // Reloads the category each time the base presenter's refresh trigger emits
        val category = onAttachedProperty
            .observeOn(Schedulers.io())
            .switchMap { interactor.getOfferModule(categoryId) }
            .share()

        // Each offer in the module becomes one grid cell model, kept in the order the service
        // returned.
        offers = category
            .data()
            .map { result ->
                result.offers.map { offer -> OfferGridContentUIModel(offer) }
            }
            .toFlowable(BackpressureStrategy.DROP)

        // The toolbar count is the size of the offers list, so a module with 12 offers shows "12"
        // as its complementary title.
        toolbar = category
            .data()
            .map { result ->
                ToolbarUIModel(
                    title = StringSource.String(result.name),
                    icon = ImageSource.UrlSource(result.imageUrl),
                    complementaryTitle = StringSource.String(result.offers.size.toString())
                )
            }
            .toFlowable(BackpressureStrategy.LATEST)

        // LATEST keeps the newest loading flag for a subscriber that is not ready, while DROP
        // discards errors it cannot take yet.
        loading = category.loading().toFlowable(BackpressureStrategy.LATEST)
        error = category.errors().toFlowable(BackpressureStrategy.DROP)
    }

    override fun offerDetailsTapped(id: String) {
        offerTappedProperty.source.onNext(id)
    }

    override fun activateOfferTapped(id: String) {
        activateOfferTappedProperty.source.onNext(id)
    }

    /**
     * The presenter is its own actions and streams object, so the view talks to this same instance
     * through both interfaces.
     */
    override fun getActions(): OfferDetailsActions {
        return this
    }

    override fun getStreams(): OfferDetailsStreams {
        return this
    }

    override fun getToolbarStream(): Flowable<ToolbarUIModel> {
        return toolbar
    }

    override fun getError(): Flowable<Throwable> {
        return error
    }

    override fun getLoadingStream(): Flowable<Boolean> {
        return loading
    }

    override fun getOfferStream(): Flowable<List<OfferGridContentUIModel>> {
        return offers
    }

    /**
     * Emits each tapped id once its lookup-and-activate chain has been subscribed; it neither
     * waits for nor reports how activation turns out.
     */
    override fun getOfferActivationSuccesses(): Flowable<String> {
        return activateOfferResults
    }

    override fun getOfferTapConsumer(): Flowable<String> {
        return offerTappedEvents
    }
}
