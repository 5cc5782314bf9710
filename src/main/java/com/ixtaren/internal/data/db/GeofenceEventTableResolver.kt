package com.ixtaren.internal.data.db

import app.geofence.db.AbstractTable
import app.geofence.db.GeofenceEventTable
import app.geofence.db.Realm

/**
 * Runs once per provider; getTable caches the returned GeofenceEventTable afterwards.
 */
internal object GeofenceEventTableResolver : Realm {
    override fun createTable(provider: DatabaseProvider): AbstractTable {
        return GeofenceEventTable(provider)
    }
}
