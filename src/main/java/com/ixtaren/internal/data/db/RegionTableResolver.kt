package com.ixtaren.internal.data.db

import app.geofence.db.AbstractTable
import app.geofence.db.Realm
import app.geofence.db.RegionTable

/**
 * Registered under RegionTable; the provider caches the instance after the first call.
 */
internal object RegionTableResolver : Realm {
    override fun createTable(provider: DatabaseProvider): AbstractTable {
        return RegionTable(provider)
    }
}
