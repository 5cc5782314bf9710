package com.ixtaren.internal.data.db

import app.geofence.db.AbstractTable
import app.geofence.db.RegionHistoryTable
import app.geofence.db.Realm

/**
 * Runs once per provider; getTable caches the returned RegionHistoryTable afterwards.
 */
internal object RegionHistoryTableResolver : Realm {
    override fun createTable(provider: DatabaseProvider): AbstractTable {
        return RegionHistoryTable(provider)
    }
}
