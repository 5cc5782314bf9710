package com.ixtaren.internal.data.db

import app.geofence.db.ATable
import app.geofence.db.AbstractTable
import app.geofence.db.Realm

/**
 * Runs once per provider; getTable caches the returned ATable afterwards.
 */
internal object ATableResolver : Realm {
    override fun createTable(provider: DatabaseProvider): AbstractTable {
        return ATable(provider)
    }
}
