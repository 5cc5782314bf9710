// Stand-in for the location SDK's data store: where processed fixes are saved.
package sdk.core.internal.data.store

import app.geofence.db.LocationHistoryTable
import com.ixtaren.internal.data.db.DatabaseProvider
import f.k.a.model.LocationHistoryPoint

interface DataStore {
    fun save(point: LocationHistoryPoint)
}

/** Saves each point as a location_history row. */
class DatabaseDataStore(private val provider: DatabaseProvider) : DataStore {
    override fun save(point: LocationHistoryPoint) = provider.getTable(LocationHistoryTable::class.java).insert(point)
}
