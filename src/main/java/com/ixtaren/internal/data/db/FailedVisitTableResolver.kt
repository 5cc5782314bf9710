package com.ixtaren.internal.data.db

import app.geofence.db.AbstractTable
import app.geofence.db.FailedVisitTable
import app.geofence.db.Realm

/**
 * Registered under FailedVisitTable; the provider caches the instance after the first call.
 */
internal object FailedVisitTableResolver : Realm {
    override fun createTable(provider: DatabaseProvider): AbstractTable {
        return FailedVisitTable(provider)
    }
}
