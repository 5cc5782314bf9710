/*
 * Builds DatabaseProvider on the Robolectric application and checks its schema: the tables made on
 * creation, the geofences table rebuilt by onUpgrade, and getTable refusing a table class it has
 * not registered.
 */
package com.ixtaren.internal

import com.ixtaren.internal.data.db.DatabaseProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DatabaseProviderTest {
    private val provider = DatabaseProvider(RuntimeEnvironment.getApplication())

    /**
     * Leaves out android_metadata and sqlite_sequence, which Android and SQLite keep for
     * themselves; ordering by name makes the expected list alphabetical.
     */
    private fun tables() = provider.readableDatabase.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT IN ('android_metadata', 'sqlite_sequence') ORDER BY name", null)
        .use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }

    @Test
    fun creatingTheDatabaseCreatesEveryRegisteredTable() {
        assertEquals(listOf("activity_transitions", "events", "failed_visits", "geofence_events", "geofences", "location_history",
            "motion_readings", "places", "region_history", "regions", "visits"), tables())
    }

    @Test
    fun anUpgradeRebuildsAGeofenceTableWithoutTheTypeColumn() {
        val db = provider.writableDatabase
        db.execSQL("DROP TABLE geofences")
        // Replaces geofences with a one-column table before upgrading from 45 to 57, so the
        // properties column can only come from onUpgrade.
        db.execSQL("CREATE TABLE geofences (id TEXT)")
        provider.onUpgrade(db, 45, 57)
        assertEquals(true, app.geofence.db.base.DbUtils.columnExists(db, "geofences", "properties"))
    }

    @Test
    fun anUnregisteredTableIsRefused() {
        assertThrows(DatabaseProvider.CannotResolveTableException::class.java) {
            provider.getTable(app.geofence.db.SimpleTable::class.java)
        }
    }
}
