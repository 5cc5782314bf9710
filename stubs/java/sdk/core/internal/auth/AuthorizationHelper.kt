// Stand-in for the location SDK's location permission helper.
package sdk.core.internal.auth

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.ixtaren.internal.api.types.LocationAuthorization

object AuthorizationHelper {
    /** Set to run location work even when the session is off. */
    @JvmStatic
    var isForced = false

    @JvmStatic
    fun getAuthorization(context: Context): LocationAuthorization {
        fun granted(p: String) = context.checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED
        return when {
            !granted(Manifest.permission.ACCESS_FINE_LOCATION) && !granted(Manifest.permission.ACCESS_COARSE_LOCATION) -> LocationAuthorization.NOT_AUTHORIZED
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !granted(Manifest.permission.ACCESS_BACKGROUND_LOCATION) -> LocationAuthorization.FOREGROUND_ONLY
            else -> LocationAuthorization.AUTHORIZED
        }
    }
}
