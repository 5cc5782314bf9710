// Stand-in for the location SDK's table base class (its own class, not in the tree): one SQLite
// table of the SDK database, created, upgraded through its migrations, cleared and pruned.
package app.geofence.db;

import android.database.sqlite.SQLiteDatabase;

import app.geofence.db.base.Migration;

import com.ixtaren.internal.data.db.DatabaseProvider;

import java.util.List;

public abstract class AbstractTable {

    private final DatabaseProvider provider;

    public AbstractTable(DatabaseProvider provider) {
        this.provider = provider;
    }

    public abstract int getVersion();

    public abstract List<Migration> getMigrations();

    public abstract String getTableName();

    public abstract String getCreateSql();

    /** The column that deleteOlderThan compares. */
    protected String getTimestampColumn() {
        return "timestamp";
    }

    public void createTable(SQLiteDatabase db) {
        db.execSQL(getCreateSql());
    }

    public void recreateTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + getTableName());
        createTable(db);
    }

    public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (Migration migration : getMigrations()) {
            if (migration.getVersion() > oldVersion && migration.getVersion() <= newVersion) {
                migration.migrate(db);
            }
        }
    }

    public void clearTable(SQLiteDatabase db) {
        db.delete(getTableName(), null, null);
    }

    public void deleteOlderThan(long timestamp) {
        getWritableDatabase().delete(getTableName(), getTimestampColumn() + " < ?",
                new String[]{String.valueOf(timestamp)});
    }

    public SQLiteDatabase getReadableDatabase() {
        return provider.getReadableDatabase();
    }

    public SQLiteDatabase getWritableDatabase() {
        return provider.getWritableDatabase();
    }

    public SQLiteDatabase getDatabase() {
        return provider.getWritableDatabase();
    }
}
