package location

import android.location.Location

/**
 * Possible results of a location request.
 */
sealed class LocationResult {
    /**
     * value may be null, so consumers must handle a success without a location.
     */
    data class Success(val value: Location?) : LocationResult()
}
