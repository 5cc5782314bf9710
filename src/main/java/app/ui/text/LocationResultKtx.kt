package app.ui.text

import android.location.Location
import com.obletix.ciapp.common.location.LocationOrNullFailureMessage
import com.obletix.ciapp.common.logger.QLog
import location.LocationResult

/**
 * The location of a successful [LocationResult]; any other result is logged and gives null.
 */
fun LocationResult.extract(): Location? = when (this) {
    is LocationResult.Success -> value
    else -> {
        QLog.logDebug("Location", message = LocationOrNullFailureMessage(this))
        null
    }
}
