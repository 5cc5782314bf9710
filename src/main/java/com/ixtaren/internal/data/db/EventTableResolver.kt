package com.ixtaren.internal.data.db

import app.geofence.db.AbstractTable
import app.geofence.db.EventTable
import app.geofence.db.Realm

/**
 * Registered under EventTable; the provider caches the instance after the first call.
 */
internal object EventTableResolver : Realm {
    override fun createTable(provider: DatabaseProvider): AbstractTable {
        return EventTable(provider)
    }
}
