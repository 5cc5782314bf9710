/*
 * Test double for the location provider that answers from constructor arguments, so a test
 * supplies only the values it exercises. For the location calls, a null argument makes the
 * matching method fail with UninitializedPropertyAccessException.
 */
package app.permission.mock

import location.LocationProviderContract
import location.LocationResult
import kotlin.UninitializedPropertyAccessException
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single

class LocationServiceMock(
    private val lastKnownLocationObs: Single<LocationResult>? = null,
    private val requestUpdatedLocationObs: Single<LocationResult>? = null,
    // Accepted but not read by this mock.
    observeUpdatedLocationObs: Observable<LocationResult>? = null,
    private val serviceEnabledMock: Boolean? = null
) : LocationProviderContract {

    /**
     * A missing Single is reported as an error Single, so the failure arrives on subscription
     * rather than at the call itself.
     */
    override fun getLastLocation(): Single<LocationResult> {
        return lastKnownLocationObs
            ?: Single.error(UninitializedPropertyAccessException("getLastKnownLocationObs must be setup"))
    }

    override fun getLocationUpdates(): Single<LocationResult> =
        requestUpdatedLocationObs
            ?: Single.error(UninitializedPropertyAccessException("requestUpdatedLocationObs must be setup"))

    override fun hasPermission(): Boolean =
        TODO("Not yet implemented")

    /**
     * Unlike the Single-returning methods, a missing flag throws here at call time.
     */
    override fun isLocationEnabled(): Boolean =
        serviceEnabledMock ?: throw UninitializedPropertyAccessException("isServiceEnabledMock must be setup")
}
