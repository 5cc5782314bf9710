package com.ixtaren.internal.data.db

import app.geofence.db.AbstractTable
import app.geofence.db.MotionReadingTable
import app.geofence.db.Realm

/**
 * Runs once per provider; getTable caches the returned MotionReadingTable afterwards.
 */
internal object MotionReadingTableResolver : Realm {
    override fun createTable(provider: DatabaseProvider): AbstractTable {
        return MotionReadingTable(provider)
    }
}
