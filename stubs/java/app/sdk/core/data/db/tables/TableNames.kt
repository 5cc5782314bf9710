// The names other files give the location SDK's tables, pointed at the table stand-ins.
package app.sdk.core.data.db.tables

typealias LocationTable = app.geofence.db.LocationHistoryTable
typealias PlaceTable = app.geofence.db.PlaceTable
typealias VisitTable = app.geofence.db.VisitSettings
typealias RegionTable = app.geofence.db.RegionTable
typealias GeofenceTable = app.geofence.db.GeofenceTable
