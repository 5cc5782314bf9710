/*
 * Complete retailer search screen state, held as one ordered list of sections.
 */
package app.retailers.ui

data class RetailersSearchUIModel(val sections: List<RetailersSearchSection>)
