/*
 * The sealed set of section kinds the retailers screen is built from, each holding the UI model
 * its row needs. A when over them with no else branch must handle every case.
 */
package com.obletix.ciapp.redeem.view

import app.ui.atoms.InfoBoxUIModel
import app.ui.atoms.SearchBarUIModel
import app.ui.components.RetailerGridContentUIModel
import app.ui.components.TutorialUIModel
import app.ui.offers.ScreenHeaderUIModel
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.redeem.view.binder.RequestLocationButtonUIModel
import com.obletix.ciapp.ui.atoms.ListSeparatorUIModel
import com.obletix.ciapp.ui.molecules.ListHeaderUIModel

/** The retailers screen's sections, in the order the presenter lists them. */
sealed class RetailersSectionUIModel {
    data class AccountHeader(val header: ScreenHeaderUIModel) : RetailersSectionUIModel()
    data class Tutorial(val tutorial: TutorialUIModel) : RetailersSectionUIModel()
    /**
     * As a data class, two separators of the same size are equal only when their ids match too.
     */
    data class Separator(val size: ListSeparatorUIModel.Size, val id: String) : RetailersSectionUIModel()
    data class InfoBox(val model: InfoBoxUIModel) : RetailersSectionUIModel()
    /**
     * Carries no data, so it is one shared object and every Spacer is the same instance.
     */
    object Spacer : RetailersSectionUIModel()
    data class Search(val searchBar: SearchBarUIModel) : RetailersSectionUIModel()
    /** A titled group of retailers. */
    data class Header(val header: ListHeaderUIModel, val retailers: List<RetailerGridContentUIModel>) : RetailersSectionUIModel()
    data class RequestLocationButton(val title: StringSource, val size: RequestLocationButtonUIModel.Size) : RetailersSectionUIModel()
}
