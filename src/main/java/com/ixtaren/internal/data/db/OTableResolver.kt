package com.ixtaren.internal.data.db

import app.geofence.db.AbstractTable
import app.geofence.db.OTable
import app.geofence.db.Realm

/**
 * Runs once per provider; getTable caches the returned OTable afterwards.
 */
internal object OTableResolver : Realm {
    override fun createTable(provider: DatabaseProvider): AbstractTable {
        return OTable(provider)
    }
}
