// Stand-in for the location SDK's table migration interface.
package app.geofence.db.base;

import android.database.sqlite.SQLiteDatabase;

public interface Migration {
    int getVersion();

    void migrate(SQLiteDatabase db);
}
