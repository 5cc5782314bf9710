// The names other files give the location SDK's tables, pointed at the table stand-ins.
package app.sdk.core.data.db.tables

typealias LocationTable = app.geofence.db.ATable
typealias PlaceTable = app.geofence.db.QTable
typealias VisitTable = app.geofence.db.VisitSettings
typealias RegionTable = app.geofence.db.T2Table
typealias GeofenceTable = app.geofence.db.GeofenceTable
