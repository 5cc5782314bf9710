/*
 * Builds the VisitSettings table for DatabaseProvider, which calls createTable at most once and
 * caches the result.
 */
package com.ixtaren.internal.data.db

import app.geofence.db.AbstractTable
import app.geofence.db.Realm
import app.geofence.db.VisitSettings

internal object VisitSettingsResolver : Realm {
    override fun createTable(provider: DatabaseProvider): AbstractTable {
        return VisitSettings(provider)
    }
}
