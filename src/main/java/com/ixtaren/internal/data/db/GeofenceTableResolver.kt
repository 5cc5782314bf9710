/*
 * Builds the GeofenceTable for DatabaseProvider, which calls createTable at most once and caches
 * the result.
 */
package com.ixtaren.internal.data.db

import app.geofence.db.AbstractTable
import app.geofence.db.GeofenceTable
import app.geofence.db.Realm

internal object GeofenceTableResolver : Realm {
    override fun createTable(provider: DatabaseProvider): AbstractTable {
        return GeofenceTable(provider)
    }
}
