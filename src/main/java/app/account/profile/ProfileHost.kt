/*
 * Presenter contract that also exposes the profile's change callbacks and data streams.
 */
package app.account.profile

import app.ui.contracts.BasePresenterContract

internal interface ProfileHost : BasePresenterContract {
  val callbacks: ProfileCallbacks
  val dataProvider: ProfileDataProvider
}
