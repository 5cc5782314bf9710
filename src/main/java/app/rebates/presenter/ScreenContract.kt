/*
 * Bundles the offers screen's SearchActions and SearchStreams with a DeepLinkState over
 * SearchActions.
 */
package app.rebates.presenter

import app.ui.contracts.DeepLinkState

interface ScreenContract : DeepLinkState<SearchActions> {
    val actions: SearchActions
    val streams: SearchStreams
}
