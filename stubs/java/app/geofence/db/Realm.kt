// Stand-in for the location SDK's table resolver interface (not io.realm): builds one table for a provider.
package app.geofence.db

import com.ixtaren.internal.data.db.DatabaseProvider

interface Realm {
    fun createTable(provider: DatabaseProvider): AbstractTable
}
