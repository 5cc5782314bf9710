/*
 * Builds the ActivityService table for DatabaseProvider, which calls createTable at most once and
 * caches the result.
 */
package com.ixtaren.internal.data.db

import app.geofence.db.AbstractTable
import app.geofence.db.ActivityService
import app.geofence.db.Realm

internal object ActivityServiceResolver : Realm {
    override fun createTable(provider: DatabaseProvider): AbstractTable {
        return ActivityService(provider)
    }
}
