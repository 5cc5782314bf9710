/*
 * Wraps the list of SearchSection entries as one value-comparable object.
 */
package app.offers.search.ui

data class OffersSearchUIModel(
    val sections: List<SearchSection>
)
