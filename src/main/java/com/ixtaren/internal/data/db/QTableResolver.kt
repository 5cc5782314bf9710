package com.ixtaren.internal.data.db

import app.geofence.db.AbstractTable
import app.geofence.db.QTable
import app.geofence.db.Realm

/**
 * Runs once per provider; getTable caches the returned QTable afterwards.
 */
internal object QTableResolver : Realm {
    override fun createTable(provider: DatabaseProvider): AbstractTable {
        return QTable(provider)
    }
}
