// The names other files give the location SDK's tables, pointed at the table stand-ins.
package sdk.core.internal.data.db.tables

typealias LocationHistoryDao = app.geofence.db.LocationHistoryTable
