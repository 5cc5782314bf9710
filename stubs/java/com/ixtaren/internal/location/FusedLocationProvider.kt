// Stand-ins for the location SDK's location provider interface (f.k.a.tasks.LocationProvider) and
// its fused implementation: location updates go as a PendingIntent to ReceiverPilgrimLocationClientFire.
package com.ixtaren.internal.location

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import app.geofence.SessionManager
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.ixtaren.internal.receivers.ReceiverPilgrimLocationClientFire
import f.k.a.log.ConfigStore
import f.k.a.tasks.LocationProvider

class FusedLocationProvider(
    private val context: Context,
    private val sessionManager: SessionManager?,
    private val configStore: ConfigStore
) : LocationProvider {

    private fun pendingIntent(context: Context): PendingIntent = PendingIntent.getBroadcast(context, 0,
        Intent(context, ReceiverPilgrimLocationClientFire::class.java),
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)

    @SuppressLint("MissingPermission")
    override fun requestLocationUpdates(context: Context, intervalMillis: Long) {
        try {
            val request = LocationRequest.create().setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .setInterval(intervalMillis)
            LocationServices.getFusedLocationProviderClient(context).requestLocationUpdates(request, pendingIntent(context))
        } catch (e: Exception) {
            configStore.log(com.ixtaren.pilgrim.LogLevel.ERROR, "Location updates not available", e)
        }
    }

    override fun removeLocationUpdates(context: Context) {
        try {
            LocationServices.getFusedLocationProviderClient(context).removeLocationUpdates(pendingIntent(context))
        } catch (e: Exception) {
            configStore.log(com.ixtaren.pilgrim.LogLevel.ERROR, "Location updates not available", e)
        }
    }
}
