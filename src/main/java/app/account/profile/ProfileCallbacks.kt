/*
 * Callback contract, reached through ProfileHost, for signalling that profile content has changed.
 */
package app.account.profile

internal interface ProfileCallbacks {
  fun notifyChanged()
}
