/*
 * Fills a debug screen with two sample organisms, a button collection bar and an offer carousel,
 * each bound to fixed sample data. On attach it runs the base controller's setup first, then sets
 * the toolbar title, then assigns the items list. Each cell's provideView lambda builds and binds
 * its view when it is called, using the controller's context rather than the passed parent.
 */
package com.obletix.ciapp.ui.debug

import android.view.View
import android.view.ViewGroup
import app.offers.fixtures.OfferFixtures
import app.ui.components.OfferGridContentUIModel
import app.ui.components.ToolbarUIModel
import app.ui.offers.ButtonCollectionBar
import app.ui.offers.ButtonCollectionBarUIModel
import app.ui.offers.OfferCarousel
import app.debug.cells.DebugCell
import app.imageloader.ImageSource
import com.obletix.ciapp.R
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.views.debug.BaseDebugController
import com.obletix.ciapp.rebates.presenter.OffersPresenter

class UIOrganismsDebugController : BaseDebugController() {
  override fun onAttach(view: View) {
    super.onAttach(view)

    // The title is bound before items are assigned, so the toolbar already reads "Debug UI >
    // Organisms" when the cells appear.
    toolbar.bind(ToolbarUIModel(title = StringSource.String("Debug UI > Organisms")))

    // Each cell builds its view through provideView, spanning the full width and wrapping
    // its height.
    items =
        listOf(
            DebugCell.CustomViewCell(
                provideView = { parent ->
                  ButtonCollectionBar(context!!).apply {
                    // The bar gets eleven models: one with an image loaded from a URL, then ten
                    // drawable ones labelled "button drawable 0" through "button drawable 9". All
                    // of them share the id "123".
                    bindModel(
                        listOf(
                            ButtonCollectionBarUIModel(
                                "123",
                                "button url",
                                ImageSource.UrlSource(
                                    "https://cdn4.iconfinder." +
                                        "com/data/icons/picons-social/" +
                                        "57/38-instagram-2-512.png")))
                            + List(10) { index ->
                              ButtonCollectionBarUIModel(
                                  "123",
                                  "button drawable $index",
                                  ImageSource.DrawableSource(R.drawable.ic_toolbar_back))
                            })
                  }
                },
                false,
                Pair(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)),
            DebugCell.CustomViewCell(
                provideView = { parent ->
                  OfferCarousel(context!!).apply {
                    // The carousel receives 25 items, five copies of the five fixtures, each
                    // wrapped in OfferGridContentUIModel, together with a new OffersPresenter.
                    bindItems(
                        List(5) {
                              // Flattening keeps this order, so the five fixtures repeat in the
                              // same sequence every five items.
                              listOf(
                                  OfferFixtures.energizerCoupon,
                                  OfferFixtures.clearasilContinuity,
                                  OfferFixtures.expiringOffer,
                                  OfferFixtures.skintimateOffer,
                                  OfferFixtures.activationFailedOffer)
                            }
                            .flatten()
                            .map { OfferGridContentUIModel(it) },
                        OffersPresenter())
                  }
                },
                false,
                Pair(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)))
  }
}
