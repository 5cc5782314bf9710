package com.ixtaren.internal.data.db

import app.geofence.db.AbstractTable
import app.geofence.db.ETable
import app.geofence.db.Realm

/**
 * Registered under ETable; the provider caches the instance after the first call.
 */
internal object ETableResolver : Realm {
    override fun createTable(provider: DatabaseProvider): AbstractTable {
        return ETable(provider)
    }
}
