// Stand-ins for the location SDK's tables (its own classes, not in the tree; DatabaseProvider
// registers them): location history, geofence events, events, failed visits, region history,
// motion readings, places, regions, visits and activity transitions.
package app.geofence.db

import android.database.sqlite.SQLiteStatement
import app.region.RegionModel
import app.geofence.db.base.DbUtils
import app.geofence.db.base.Migration
import app.geofence.db.base.RowMapper
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.api.types.events.PilgrimEvent
import com.ixtaren.api.types.geofence.GeofenceEvent
import com.ixtaren.api.types.geofence.GeofenceEventType
import com.ixtaren.api.types.geofence.GeofenceType
import com.ixtaren.internal.api.types.BackgroundWakeupSource
import com.ixtaren.internal.api.types.GoogleMotionReading
import com.ixtaren.internal.api.types.LocationAuthorization
import com.ixtaren.internal.data.db.DatabaseProvider
import f.k.a.model.LocationHistoryPoint
import f.k.a.model.TransitionActivityTrailPoint

/** A table whose schema is one CREATE statement at version 57 with no migrations. */
abstract class SimpleTable(db: DatabaseProvider, private val name: String, columns: String) : AbstractTable(db) {
    private val create = "CREATE TABLE IF NOT EXISTS $name ($columns);"
    override fun getVersion() = 57
    override fun getMigrations(): List<Migration> = emptyList()
    override fun getTableName() = name
    override fun getCreateSql() = create
}

/** location_history: every fix received, with what was known when it came. */
class LocationHistoryTable(db: DatabaseProvider) : SimpleTable(db, "location_history",
    "lat REAL, lng REAL, hacc REAL, timestamp INTEGER, trigger TEXT, wifi TEXT, motionTimestamp INTEGER, " +
        "motionType TEXT, used INTEGER, wakeupSource TEXT, speed REAL, heading REAL, vacc REAL, locationAuth TEXT, altitude REAL") {

    fun bindLocation(stmt: SQLiteStatement, location: FoursquareLocation, wifi: String?, trigger: List<String>,
                     motionReading: GoogleMotionReading?, used: Boolean, wakeupSource: BackgroundWakeupSource,
                     locationAuth: LocationAuthorization) {
        stmt.clearBindings()
        stmt.bindDouble(1, location.lat)
        stmt.bindDouble(2, location.lng)
        stmt.bindDouble(3, location.accuracy)
        stmt.bindLong(4, location.time)
        DbUtils.bindString(stmt, 5, trigger.joinToString(","))
        DbUtils.bindString(stmt, 6, wifi)
        motionReading?.let { stmt.bindLong(7, it.timestamp); stmt.bindString(8, it.motionType.name) }
        stmt.bindLong(9, if (used) 1 else 0)
        stmt.bindString(10, wakeupSource.name)
        location.speed?.let { stmt.bindDouble(11, it.toDouble()) }
        location.heading?.let { stmt.bindDouble(12, it.toDouble()) }
        location.vacc?.let { stmt.bindDouble(13, it.toDouble()) }
        stmt.bindString(14, locationAuth.name)
        location.altitude?.let { stmt.bindDouble(15, it) }
    }

    fun insert(point: LocationHistoryPoint) {
        database.compileStatement("INSERT INTO location_history (lat, lng, hacc, timestamp, trigger, wifi, motionTimestamp, motionType, used, wakeupSource, speed, heading, vacc, locationAuth, altitude) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)").use {
            bindLocation(it, point.location, point.wifi, point.trigger, point.motionReading, point.used, point.wakeupSource, point.locationAuth)
            it.executeInsert()
        }
    }
}

/** geofence_events: the last event per geofence. */
class GeofenceEventTable(db: DatabaseProvider) : SimpleTable(db, "geofence_events",
    "id TEXT NOT NULL, venueid TEXT, event_type TEXT, timestamp INTEGER, lat REAL, lng REAL, hacc REAL, type TEXT, name TEXT") {
    companion object {
        @JvmField
        val PROJECTION = arrayOf("id", "venueid", "event_type", "timestamp", "lat", "lng", "hacc", "type", "name")

        @JvmField
        val CURSOR_MAPPER = object : RowMapper<GeofenceEvent> {
            override fun map(cursor: android.database.Cursor) = GeofenceEvent(
                id = DbUtils.getString(cursor, "id")!!,
                name = DbUtils.getString(cursor, "name"),
                geofenceType = DbUtils.getString(cursor, "type")?.let { GeofenceType.valueOf(it) },
                venueId = DbUtils.getString(cursor, "venueid"),
                geofenceEventType = GeofenceEventType.valueOf(DbUtils.getString(cursor, "event_type")!!),
                lat = DbUtils.getDouble(cursor, "lat"),
                lng = DbUtils.getDouble(cursor, "lng"),
                hacc = DbUtils.getDouble(cursor, "hacc"),
                timestamp = DbUtils.getLong(cursor, "timestamp"),
                properties = mapOf()
            )
        }
    }
}

/** events: the error and report events the SDK made. */
class EventTable(db: DatabaseProvider) : SimpleTable(db, "events", "timestamp INTEGER, level TEXT, message TEXT, exceptions TEXT") {
    fun insert(event: PilgrimEvent, exceptionsJson: String) {
        writableDatabase.execSQL("INSERT INTO events (timestamp, level, message, exceptions) VALUES (?, ?, ?, ?)",
            arrayOf<Any?>(event.timestamp, event.level.name, event.message, exceptionsJson))
    }
}

class FailedVisitTable(db: DatabaseProvider) : SimpleTable(db, "failed_visits",
    "arrival_timestamp INTEGER, arrival_lat REAL, arrival_lng REAL, arrival_acc REAL, arrival_wifi TEXT, departure_timestamp INTEGER, " +
        "departure_lat REAL, departure_lng REAL, departure_acc REAL, arrival_stop_provenance TEXT, state_provider TEXT") {
    override fun getTimestampColumn() = "arrival_timestamp"
}

class RegionHistoryTable(db: DatabaseProvider) : SimpleTable(db, "region_history", "timestamp INTEGER, lat REAL, lng REAL, hacc REAL")

class MotionReadingTable(db: DatabaseProvider) : SimpleTable(db, "motion_readings", "timestamp INTEGER, motionType TEXT")

class PlaceTable(db: DatabaseProvider) : SimpleTable(db, "places", "timestamp INTEGER, lat REAL, lng REAL, type TEXT, venue TEXT")

/** regions: the places the user often stops at, rebuilt from the region history. */
class RegionTable(db: DatabaseProvider) : SimpleTable(db, "regions", "timestamp INTEGER, lat REAL, lng REAL, radius REAL, type TEXT") {
    fun getRegions(): List<RegionModel> = readableDatabase.rawQuery("SELECT lat, lng, radius FROM regions", null).use { c ->
        ArrayList<RegionModel>().apply { while (c.moveToNext()) add(RegionModel(c.getDouble(0), c.getDouble(1), c.getDouble(2))) }
    }

    /** Makes regions of the region history: each stop point 100 m around, merged with the points within it. */
    fun refresh() {
        val db = writableDatabase
        val points = db.rawQuery("SELECT lat, lng FROM region_history", null).use { c ->
            ArrayList<Pair<Double, Double>>().apply { while (c.moveToNext()) add(c.getDouble(0) to c.getDouble(1)) }
        }
        val regions = ArrayList<RegionModel>()
        for ((lat, lng) in points) {
            if (regions.none { app.util.LocationUtils.distanceBetween(it.lat, it.lng, lat, lng) <= it.radius }) regions.add(RegionModel(lat, lng, 100.0))
        }
        db.delete("regions", null, null)
        regions.forEach { db.execSQL("INSERT INTO regions (timestamp, lat, lng, radius) VALUES (?, ?, ?, ?)", arrayOf<Any>(System.currentTimeMillis(), it.lat, it.lng, it.radius)) }
    }
}

class VisitSettings(db: DatabaseProvider) : SimpleTable(db, "visits", "timestamp INTEGER, departure INTEGER, lat REAL, lng REAL, venue TEXT, type TEXT")

/** activity_transitions: the activities entered, from activity transition updates. */
class ActivityService(db: DatabaseProvider) : SimpleTable(db, "activity_transitions", "timestamp INTEGER, activity TEXT") {
    fun insert(points: List<*>) {
        for (p in points.filterIsInstance<TransitionActivityTrailPoint>()) {
            writableDatabase.execSQL("INSERT INTO activity_transitions (timestamp, activity) VALUES (?, ?)", arrayOf<Any?>(p.timestamp, p.activity))
        }
    }
}
