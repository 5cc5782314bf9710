package com.obletix.ciapp.rebates.presenter

import app.shared.core.rebates.presenter.CategoryGallery
import app.shared.core.rebates.presenter.OfferGridActions
import app.shared.core.rebates.presenter.OfferGridStreams
import app.rebates.data.RebatesService
import app.ui.components.OfferGridContentModel
import app.ui.components.ToolbarUIModel
import app.shared.core.util.data
import app.shared.core.util.errors.errors
import app.imageloader.ImageSource
import app.shared.core.util.loading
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
) : BasePresenter(), CategoryGallery, OfferGridActions, OfferGridStreams {

    private lateinit var toolbar: Flowable<ToolbarUIModel>
    private lateinit var offers: Flowable<List<OfferGridContentModel>>
    private lateinit var error: Flowable<Throwable>
    private lateinit var loading: Flowable<Boolean>
    private val activateOfferTappedProperty = Relay<String>()
    private val offerTappedProperty = Relay<String>()

    private val activateOfferResults = activateOfferTappedProperty
        .onEach {
            // Reads interactor only when an id arrives, after construction, so the lazy delegate
            // declared below is ready by then. take(1) makes each tap look the offer up once.
            interactor.getOffer(it)
                .take(1)
                .data()
                .subscribe { offer -> interactor.activateOffer(offer) }
        }
        .toFlowable(BackpressureStrategy.DROP)
    /**
     * DROP discards taps the subscriber has not requested rather than buffering them.
     */
    private val offerTappedEvents = offerTappedProperty
        .toFlowable(BackpressureStrategy.DROP)

    /**
     * The Koin lookup waits until first use and runs without locking.
     */
    private val interactor: RebatesService by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<RebatesService>()
    }

    private val navigatorStream = AppNavigator.CategoryGalleryScreen

    /**
     * switchMap drops an in-flight category load when refresh emits again, so an older response
     * never overwrites a newer one. share() lets offers, toolbar, loading and error use one load;
     * without it each subscriber would call getCategory on its own.
     */
    init {
        // Reloads the category each time the base presenter's refresh trigger emits
        val category = refresh
            .observeOn(Schedulers.io())
            .switchMap { interactor.getCategory(categoryId) }
            .share()

        offers = category
            .data()
            .toObservable()
            .map { result ->
                result.offers.map { offer -> OfferGridContentModel(offer) }
            }
            .toFlowable(BackpressureStrategy.DROP)

        // The right title shows the offer count as text, e.g. 12 offers gives "12".
        toolbar = category
            .data()
            .map { result ->
                ToolbarUIModel(
                    title = StringSource.String(result.name),
                    backgroundImage = ImageSource.UrlSource(result.imageUrl),
                    rightTitle = StringSource.String(result.offers.size.toString())
                )
            }

        loading = category.loading()
        error = category.errors()
    }

    override fun showOffer(id: String) {
        offerTappedProperty.source.onNext(id)
    }

    override fun activateOffer(id: String) {
        activateOfferTappedProperty.source.onNext(id)
    }

    /**
     * The presenter implements both interfaces, so it serves as its own actions and streams.
     */
    override fun getActions(): OfferGridActions {
        return this
    }

    override fun getStreams(): OfferGridStreams {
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

    override fun getOfferStream(): Flowable<List<OfferGridContentModel>> {
        return offers
    }

    override fun getNavigationStream(): AppNavigator {
        return navigatorStream
    }

    override fun getOfferActivationSuccesses(): Flowable<String> {
        return activateOfferResults
    }

    override fun getOfferTapConsumer(): Flowable<String> {
        return offerTappedEvents
    }
}
