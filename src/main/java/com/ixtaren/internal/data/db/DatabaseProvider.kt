/*
 * Opens a SQLite database through SQLiteOpenHelper and hands out one table object per table class,
 * each built on first request by a registered resolver and then cached. getTable looks in the
 * cache first, then in tableResolvers, and otherwise throws CannotResolveTableException. The
 * create, upgrade, downgrade and recreate paths each call resolveAllTables before looping, so the
 * loop covers every registered table, and each table is reported to the optional TableListener.
 * The helper's version (57 by default) is the newVersion on upgrade, while each table's own
 * version is compared with oldVersion.
 */
package com.ixtaren.internal.data.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.geofence.db.LocationHistoryTable
import app.geofence.db.AbstractTable
import app.geofence.db.ActivityService
import app.geofence.db.GeofenceEventTable
import app.geofence.db.EventTable
import app.geofence.db.FailedVisitTable
import app.geofence.db.GeofenceTable
import app.geofence.db.RegionHistoryTable
import app.geofence.db.MotionReadingTable
import app.geofence.db.PlaceTable
import app.geofence.db.Realm
import app.geofence.db.RegionTable
import app.geofence.db.VisitSettings
import com.ixtaren.internal.util.FsLog
import java.util.HashMap

class DatabaseProvider(
    context: Context,
    private val listener: TableListener? = null,
    name: String = "pilgrimsdk.db",
    version: Int = 57
) : SQLiteOpenHelper(context, name, null, version) {

    /**
     * Filled only by getTable, with at most one instance per class; the lifecycle loops iterate
     * over it, so they rely on resolveAllTables having filled it first.
     */
    private val tables = HashMap<Class<out AbstractTable>, AbstractTable>()
    /**
     * Registry of factories: a class missing here can never be obtained, and create or upgrade
     * will not include it.
     */
    val tableResolvers: Map<Class<out AbstractTable>, Realm> = object : HashMap<Class<out AbstractTable>, Realm>() {
        init {
            put(RegionTable::class.java, RegionTableResolver)
            put(MotionReadingTable::class.java, MotionReadingTableResolver)
            put(FailedVisitTable::class.java, FailedVisitTableResolver)
            put(LocationHistoryTable::class.java, LocationHistoryTableResolver)
            put(EventTable::class.java, EventTableResolver)
            put(PlaceTable::class.java, PlaceTableResolver)
            put(GeofenceTable::class.java, GeofenceTableResolver)
            put(RegionHistoryTable::class.java, RegionHistoryTableResolver)
            put(VisitSettings::class.java, VisitSettingsResolver)
            put(ActivityService::class.java, ActivityServiceResolver)
            put(GeofenceEventTable::class.java, GeofenceEventTableResolver)
        }
    }

    fun <T : AbstractTable> getTable(tableClass: Class<T>): T {
        return if (tables.containsKey(tableClass)) {
            tableClass.cast(tables[tableClass])!!
        } else if (tableResolvers.containsKey(tableClass)) {
            // The resolver runs only on a cache miss; the next line stores the result, so later
            // calls for the same class return this instance.
            val table = tableResolvers.getValue(tableClass).createTable(this)
            tables[tableClass] = table

            tableClass.cast(table)!!
        } else {
            // Reached for any class that has no resolver registered above.
            throw CannotResolveTableException(tableClass)
        }
    }

    fun <T : AbstractTable> get(tableClass: Class<T>): T = getTable(tableClass)

    fun <T : AbstractTable> table(tableClass: Class<T>): T = getTable(tableClass)

    fun <T : AbstractTable> query(tableClass: Class<T>): T = getTable(tableClass)

    fun recreateAll() {
        // Resolves tables that were never requested, so they are recreated too.
        resolveAllTables()

        val db = writableDatabase
        for (table in tables.values) {
            table.recreateTable(db)
            listener?.onTableUpdated(table)
        }
    }

    /**
     * SQLiteOpenHelper calls this when the database is new; every registered table is created.
     */
    override fun onCreate(db: SQLiteDatabase) {
        resolveAllTables()
        for (table in tables.values) {
            table.createTable(db)
            listener?.onTableCreated(table)
        }
    }

    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        resolveAllTables()
        for (table in tables.values) {
            // Each table is dropped and created empty, so all existing rows are lost on any
            // downgrade.
            db.execSQL("DROP TABLE IF EXISTS " + table.tableName)
            table.createTable(db)

            listener?.onTableUpdated(table)
        }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        resolveAllTables()
        FsLog.logInfo("DatabaseProvider", "Upgrading database from $oldVersion to new version $newVersion")
        for (table in tables.values) {
            // Only tables newer than the stored schema are touched; with oldVersion 55, a table at
            // version 57 is upgraded and one at 50 is skipped.
            if (table.version > oldVersion) {
                try {
                    table.createTable(db)
                    table.upgrade(db, oldVersion, newVersion)
                } catch (e: Exception) {
                    // Any failure in create or upgrade falls back to recreating that table; the
                    // listener is still notified below.
                    table.recreateTable(db)
                }

                listener?.onTableUpdated(table)
            }
        }
    }

    /**
     * Iterates in HashMap order, not in the order of the registrations above.
     */
    fun resolveAllTables() {
        for (tableClass in tableResolvers.keys) {
            getTable(tableClass)
        }
    }

    /**
     * The message uses UNKNOWN_CLASS when clazz is null.
     */
    class CannotResolveTableException(clazz: Class<*>?) : RuntimeException(
        "The given table class ${clazz?.simpleName ?: "UNKNOWN_CLASS"} was not found in the database provider"
    )

    /**
     * Called once per table after it is created, recreated, upgraded or downgraded.
     */
    interface TableListener {
        fun onTableCreated(table: AbstractTable)
        fun onTableUpdated(table: AbstractTable)
    }
}
