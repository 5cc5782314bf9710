// Stand-in for the location SDK's visit notifier: hands visits to the host's notification handler.
package com.ixtaren.internal.notifications

import android.content.Context
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.pilgrim.PilgrimLogEntry
import sdk.pilgrim.internal.network.config.ApiResponse
import com.ixtaren.pilgrim.PilgrimSdkVisitNotification
import com.ixtaren.pilgrim.Visit
import f.k.a.model.SdkConfig

class VisitsNotificationService(private val context: Context) {
    fun notifyVisit(visit: Visit): Boolean = try {
        SdkConfig.options.notificationHandler.handleVisit(context, PilgrimSdkVisitNotification(visit))
        true
    } catch (e: Exception) {
        SdkConfig.options.exceptionHandler.logException(e)
        false
    }

    /** An arrival: the host hears of the visit. */
    fun notifyArrival(context: Context, visit: Visit, location: FoursquareLocation, entry: PilgrimLogEntry?, result: ApiResponse<*>?) =
        notifyVisit(visit)

    /** A departure: the host hears of the departed visit. */
    fun notifyDeparture(context: Context, visit: Visit, location: FoursquareLocation, entry: PilgrimLogEntry?, result: ApiResponse<*>?) =
        notifyVisit(visit)
}
