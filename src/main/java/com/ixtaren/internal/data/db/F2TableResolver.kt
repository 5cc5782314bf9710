package com.ixtaren.internal.data.db

import app.geofence.db.AbstractTable
import app.geofence.db.F2Table
import app.geofence.db.Realm

/**
 * Registered under F2Table; the provider caches the instance after the first call.
 */
internal object F2TableResolver : Realm {
    override fun createTable(provider: DatabaseProvider): AbstractTable {
        return F2Table(provider)
    }
}
