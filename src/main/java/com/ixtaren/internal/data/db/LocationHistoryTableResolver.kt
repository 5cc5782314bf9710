package com.ixtaren.internal.data.db

import app.geofence.db.LocationHistoryTable
import app.geofence.db.AbstractTable
import app.geofence.db.Realm

/**
 * Runs once per provider; getTable caches the returned LocationHistoryTable afterwards.
 */
internal object LocationHistoryTableResolver : Realm {
    override fun createTable(provider: DatabaseProvider): AbstractTable {
        return LocationHistoryTable(provider)
    }
}
