// The names other files give the location SDK's tables, pointed at the table stand-ins.
package app.data.db.tables

typealias GeofenceEventTable = app.geofence.db.GeofenceEventTable
