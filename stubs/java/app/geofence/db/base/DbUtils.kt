// Stand-ins for the location SDK's database helpers: cursor reads, statement binds, schema checks,
// the row mapper and the table resolver interface.
package app.geofence.db.base

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement

interface RowMapper<T> {
    fun map(cursor: Cursor): T
}

object DbUtils {
    @JvmStatic
    fun getString(cursor: Cursor, column: String): String? =
        cursor.getColumnIndex(column).let { if (it < 0 || cursor.isNull(it)) null else cursor.getString(it) }

    @JvmStatic
    fun getLong(cursor: Cursor, column: String): Long =
        cursor.getColumnIndex(column).let { if (it < 0 || cursor.isNull(it)) 0L else cursor.getLong(it) }

    @JvmStatic
    fun getDouble(cursor: Cursor, column: String): Double =
        cursor.getColumnIndex(column).let { if (it < 0 || cursor.isNull(it)) 0.0 else cursor.getDouble(it) }

    @JvmStatic
    fun bindString(statement: SQLiteStatement, index: Int, value: String?) {
        if (value == null) statement.bindNull(index) else statement.bindString(index, value)
    }

    @JvmStatic
    fun bindNullableString(statement: SQLiteStatement, index: Int, value: String?) = bindString(statement, index, value)

    @JvmStatic
    fun tableHasColumn(db: SQLiteDatabase, table: String, column: String): Boolean =
        db.rawQuery("PRAGMA table_info($table)", null).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(c.getColumnIndexOrThrow("name")) else null }.any { it == column }
        }

    @JvmStatic
    fun columnExists(db: SQLiteDatabase, table: String, column: String) = tableHasColumn(db, table, column)

    /** Maps every row and closes the cursor. */
    @JvmStatic
    fun <T> mapAll(cursor: Cursor, mapper: RowMapper<T>): List<T> = cursor.use { c ->
        ArrayList<T>().apply { while (c.moveToNext()) add(mapper.map(c)) }
    }

    @JvmStatic
    fun <T> readAll(cursor: Cursor, mapper: RowMapper<T>): List<T> = mapAll(cursor, mapper)
}
