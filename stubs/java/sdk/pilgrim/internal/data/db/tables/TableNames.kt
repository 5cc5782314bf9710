// The names other files give the location SDK's tables, pointed at the table stand-ins.
package sdk.pilgrim.internal.data.db.tables

typealias GeofenceRecord = app.geofence.db.GeofenceTable
