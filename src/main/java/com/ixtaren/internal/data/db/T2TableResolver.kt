package com.ixtaren.internal.data.db

import app.geofence.db.AbstractTable
import app.geofence.db.Realm
import app.geofence.db.T2Table

/**
 * Registered under T2Table; the provider caches the instance after the first call.
 */
internal object T2TableResolver : Realm {
    override fun createTable(provider: DatabaseProvider): AbstractTable {
        return T2Table(provider)
    }
}
