package app.main.core.common

import location.LocationProviderContract

/**
 * The location feature's gate: on once the app holds the location permission.
 */
fun LocationProviderContract.asBoolean(): Boolean = hasPermission()
