/*
 * Stores geofences in a SQLite table and converts each row to a Geofence and back, keeping lists,
 * the boundary, the venue and the properties as JSON text through Gson type tokens. Writes go
 * through bindValues, which fills a prepared statement in the column order of the CREATE
 * statement. Reads go through all, which queries every row and decodes it with CURSOR_MAPPER.
 * Three migrations, numbered 46, 48 and 55, can each drop and recreate the table, which deletes
 * its rows, and then reset stored preferences through configure.
 */
package app.geofence.db

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement
import app.geofence.PreferenceStore
import app.geofence.db.base.DbUtils
import app.geofence.db.base.Migration
import app.geofence.db.base.RowMapper
import app.ui.text.ViewUtils
import com.ixtaren.api.types.LatLng
import com.ixtaren.api.types.Venue
import com.ixtaren.api.types.geofence.Geofence
import com.ixtaren.api.types.geofence.GeofenceType
import com.ixtaren.api.types.geofence.area.Boundary
import com.ixtaren.api.types.geofence.area.CircularBoundary
import com.ixtaren.internal.data.db.DatabaseProvider
import com.google.gson.reflect.TypeToken

class GeofenceTable(db: DatabaseProvider) : AbstractTable(db) {

  companion object {

    /**
     * Decoding throws if id or type is null, because both use the !! operator; the other fields
     * fall back to empty or default values.
     */
    private val CURSOR_MAPPER = object : RowMapper<Geofence> {
      override fun map(cursor: Cursor) = Geofence(
          id = DbUtils.getString(cursor, "id")!!,
          name = DbUtils.getString(cursor, "name"),
          venueId = DbUtils.getString(cursor, "venueid"),
          // an empty column or a stored "null" string means no ids
          categoryIds = DbUtils.getString(cursor, "categoryids").let {
            if (!it.isNullOrEmpty() && it != "null") {
              ViewUtils.fromJson<List<String>>(it, CategoryIdsType())
            } else listOf()
          },
          chainIds = DbUtils.getString(cursor, "chainids").let {
            if (!it.isNullOrEmpty() && it != "null") {
              ViewUtils.fromJson<List<String>>(it, ChainIdsType())!!
            } else listOf()
          },
          partnerVenueId = DbUtils.getString(cursor, "partnervenueid"),
          boundary = DbUtils.getString(cursor, "geofence_area").let {
            // A missing area becomes a circle at 0,0 with radius 0 instead of an error.
            if (it.isNullOrEmpty()) CircularBoundary(LatLng(0.0, 0.0), 0.0)
            else ViewUtils.fromJson<Boundary>(it,  BoundaryType())!!
          },
          dwellTime = DbUtils.getLong(cursor, "dwell"),
          venue = ViewUtils.fromJson<Venue>(DbUtils.getString(cursor, "venue"), VenueType()),
          type = DbUtils.getString(cursor, "type")!!.let {
            // valueOf throws IllegalArgumentException for a name that is not a GeofenceType
            // constant; bindValues stores type.name, so values written by this class read back.
            GeofenceType.valueOf(it)
          },
          properties = DbUtils.getString(cursor, "properties")?.let {
            // A null column gives an empty map, and so does a null result from fromJson.
            ViewUtils.fromJson<Map<String, String>>(it,  PropertiesType()) } ?: mapOf()
      )
    }

    /**
     * Resets the stored preference values after the table has been recreated
     */
    fun configure(table: GeofenceTable) {
      // The table argument is not used; only the shared preference fields are changed.
      PreferenceStore.get().apply {
        value = null
        enabled = true
        label = null
      }
    }
  }

  /**
   * Equals the number of the newest migration.
   */
  private val VERSION = 55
  private val TABLE_NAME = "geofences"
  /**
   * The table has 11 columns, and their order must match the bind order in bindValues. Only id and
   * type are NOT NULL.
   */
  private val CREATE = StringBuilder("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append(" ")
      .append("(").append("id").append(" TEXT NOT NULL, ")
      .append("venueid").append(" TEXT, ")
      .append("categoryids").append(" TEXT, ")
      .append("chainids").append(" TEXT, ")
      .append("partnervenueid").append(" TEXT, ")
      .append("geofence_area").append(" TEXT, ")
      .append("dwell").append(" INTEGER , ")
      .append("venue").append(" TEXT, ")
      .append("type").append(" TEXT NOT NULL ,")
      .append("name").append(" TEXT, ")
      .append("properties").append(" TEXT")
      .append(");").toString()

  /**
   * The pre-increment binds indices 1 to 11, so the statement needs 11 placeholders in the table's
   * column order. A null category or chain list is stored as an empty JSON array, so it reads back
   * as an empty list.
   */
  fun bindValues(statement: SQLiteStatement, geofence: Geofence) {
    var i = 0
    DbUtils.bindString(statement, ++i, geofence.id)
    DbUtils.bindString(statement, ++i, geofence.venueId)

    DbUtils.bindString(statement, ++i, ViewUtils.toJson(geofence.categoryIds ?: listOf(), CategoryIdsType()))
    DbUtils.bindString(statement, ++i, ViewUtils.toJson(geofence.chainIds ?: listOf(), ChainIdsType()))
    DbUtils.bindString(statement, ++i, geofence.partnerVenueId)
    DbUtils.bindString(statement, ++i,
            ViewUtils.toJson(geofence.boundary, BoundaryType()))
    statement.bindLong(++i, geofence.dwellTime)
    DbUtils.bindString(statement, ++i,
            ViewUtils.toJson(geofence.venue, VenueType()))
    DbUtils.bindString(statement, ++i, geofence.type.name)
    DbUtils.bindString(statement, ++i, geofence.name)
    DbUtils.bindString(statement, ++i,
            ViewUtils.toJson(geofence.properties, PropertiesType()))
  }

  /**
   * Each subclass keeps a generic type such as List<String> for Gson to use at runtime.
   */
  class BoundaryType : TypeToken<Boundary>()
  class VenueType : TypeToken<Venue>()
  class PropertiesType : TypeToken<Map<String, String>>()
  class CategoryIdsType : TypeToken<List<String>>()
  class ChainIdsType : TypeToken<List<String>>()

  override fun getVersion(): Int {
    return VERSION
  }

  override fun getMigrations(): List<Migration> {
    return listOf<Migration>(

            object : Migration {
              val migrationVersion = 46

              override fun getVersion(): Int {
                return migrationVersion
              }

              override fun migrate(db: SQLiteDatabase) {
                // The geofencesv2 table is always dropped; the main table is rebuilt only if it
                // has no type column.
                db.execSQL(StringBuilder("DROP TABLE IF EXISTS ").append("geofencesv2").toString())
                if (!DbUtils.columnExists(db, TABLE_NAME, "type")) {
                  db.execSQL(StringBuilder("DROP TABLE IF EXISTS ").append(TABLE_NAME).toString())
                  createTable(db)
                  configure(this@GeofenceTable)
                }
              }
            },

            object : Migration {
              val migrationVersion = 48

              override fun getVersion(): Int {
                return migrationVersion
              }

              override fun migrate(db: SQLiteDatabase) {
                // Unlike the other two checks, this one is positive: the table is rebuilt when an
                // id column is present.
                if (DbUtils.tableHasColumn(db, TABLE_NAME, "id")) {
                  db.execSQL(StringBuilder("DROP TABLE IF EXISTS ").append(TABLE_NAME).toString())
                  createTable(db)
                  configure(this@GeofenceTable)
                }
              }
            },

            object : Migration {
              val migrationVersion = 55

              override fun getVersion(): Int {
                return migrationVersion
              }

              override fun migrate(db: SQLiteDatabase) {
                // A table without a properties column is dropped with all its rows and created
                // again with the full schema.
                if (!DbUtils.columnExists(db, TABLE_NAME, "properties")) {
                  db.execSQL(StringBuilder("DROP TABLE IF EXISTS ").append(TABLE_NAME).toString())
                  createTable(db)
                  configure(this@GeofenceTable)
                }
              }
            }
    )
  }

  override fun getTableName(): String {
    return TABLE_NAME
  }

  override fun getCreateSql(): String {
    return CREATE
  }

  /**
   * Each call runs a new query; no results are cached.
   */
  fun list(): List<Geofence> = all

  /** Opens the table, creating the database on first use. */
  fun initialize(context: Context, preferences: PreferenceStore) {
    // Reading readableDatabase opens the database; the context and preferences arguments are not
    // used.
    readableDatabase
  }

  /**
   * Selects every column of every row with no filter or ordering, so the list order is whatever
   * SQLite returns.
   */
  val all: List<Geofence>
    get() = DbUtils.mapAll(
            readableDatabase.query(TABLE_NAME, null, null, null, null, null, null),
            CURSOR_MAPPER
    )
}
