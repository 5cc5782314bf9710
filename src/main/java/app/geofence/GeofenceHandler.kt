/*
 * Turns each accurate location fix into entrance, dwell and exit events for a locally stored set
 * of geofences, and keeps that set in step with the server. onLocationUpdate compares the fix with
 * the newest stored event of every geofence and records each new event. It hands the batch to the
 * notification handler with exits first, then queues a compressed copy for submission. It may then
 * refetch geofences when the fix lies inside the saved region. State lives in the geofences and
 * geofence_events tables and the geofence_area preference, and initialize must run first because
 * it sets services.
 */
package app.geofence

import android.content.Context
import app.geofence.db.base.DbUtils
import app.data.db.tables.GeofenceEventTable
import app.geofence.db.GeofenceTable
import app.geometry.Point
import app.geometry.Polygon
import f.k.a.model.SdkConfig
import sdk.pilgrim.internal.network.config.ClientConfigProvider
import app.ui.text.ViewUtils
import app.util.Base64Utils
import app.util.GeofenceUtils
import app.util.GzipUtils
import app.util.LocationUtils
import app.util.device.DeviceState
import com.evernote.android.job.JobManager
import com.evernote.android.job.JobRequest
import com.evernote.android.job.util.support.PersistableBundleCompat
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.api.types.geofence.Geofence
import com.ixtaren.api.types.geofence.GeofenceEvent
import com.ixtaren.api.types.geofence.GeofenceEventType
import com.ixtaren.api.types.geofence.GeofenceType
import com.ixtaren.api.types.geofence.area.CircularBoundary
import com.ixtaren.api.types.geofence.area.GeofenceRegion
import com.ixtaren.api.types.geofence.area.PolygonBoundary
import com.ixtaren.internal.api.types.BackgroundWakeupSource
import com.ixtaren.pilgrim.LogLevel
import com.ixtaren.pilgrim.PilgrimSdk
import com.ixtaren.pilgrim.PilgrimSdkGeofenceEventNotification
import com.google.gson.reflect.TypeToken
import java.util.concurrent.TimeUnit

internal class GeofenceHandler : EngineModule {

	/**
	 * Assigned only in initialize; reading it earlier throws UninitializedPropertyAccessException.
	 */
	lateinit var services: ComponentProvider

	/**
	 * Token subclasses keep the generic GeofenceRegion type at runtime; refreshGeofences passes
	 * one to fromJson and the other to toJson.
	 */
	class RegionReadType: TypeToken<GeofenceRegion>() {}
	class RegionWriteType: TypeToken<GeofenceRegion>() {}

	/**
	 * Empties the saved area, all geofences and all event history, so the next fix inside any
	 * later geofence starts from no prior event.
	 */
	fun clearGeofenceData() {
		val preferences = services.preferences
		preferences.saveGeofenceArea(null)
		val database = services.databaseProvider.get(GeofenceTable::class.java)
		database.clearTable(database.writableDatabase)
		services.databaseProvider.get(GeofenceEventTable::class.java).writableDatabase.delete("geofence_events", null, null)
	}

	/**
	 * Each event emitted here is also persisted by recordGeofenceEvent, which replaces older rows,
	 * so the following fix is judged against it. Returns an empty list when no geofences are
	 * stored.
	 */
	fun computeGeofenceEvents(context: Context, foursquareLocation: FoursquareLocation): List<GeofenceEvent> {
		val all = services.databaseProvider.get(GeofenceTable::class.java).all
		if (all.isEmpty()) return emptyList()

		val time = foursquareLocation.time
		return all.map { geofence ->
			val id = geofence.id
			val venueId = geofence.venueId

			val geofenceEvent = services.databaseProvider.get(GeofenceEventTable::class.java)
			// Newest event only (timestamp DESC, limit 1), filtered by venueid when the geofence
			// has one, the same filter recordGeofenceEvent deletes by; null means no history.
			val last = DbUtils.readAll(if (venueId == null) geofenceEvent.readableDatabase.query("geofence_events", GeofenceEventTable.PROJECTION, "id = ?", arrayOf(id), null, null, "timestamp DESC", "1")
			else geofenceEvent.readableDatabase.query("geofence_events", GeofenceEventTable.PROJECTION, "id = ? AND venueid = ?", arrayOf(id, venueId), null, null, "timestamp DESC", "1"), GeofenceEventTable.CURSOR_MAPPER).firstOrNull()
			val changes = ArrayList<GeofenceEvent>()
			// A stored geofence is expected to have a boundary; a null one throws and ends this
			// pass for all geofences.
			val boundary = geofence.boundary!!
			val inArea = GeofenceUtils.isInBoundary(boundary, foursquareLocation)
			// Entrance fires when there is no history or the last event was EXIT and the fix is
			// inside; a repeated fix inside after an entrance cannot fire it again.
			if ((last == null || last.geofenceEventType == GeofenceEventType.EXIT) && inArea) {
				recordGeofenceEvent(GeofenceEventType.ENTRANCE, geofence, foursquareLocation)
				changes.add(GeofenceEvent.fromGeofenceAndLocation(GeofenceEventType.ENTRANCE, geofence, foursquareLocation, UserStateProvider.currentState(context)))
				services.configStore.log(LogLevel.DEBUG, "Geofence entrance event: " + geofence.type.name + " - " + geofence.venue?.name)
			} else if (last != null) {
				// Dwell needs a stored ENTRANCE and more than dwellTime minutes since it. With
				// dwellTime 5, an entrance at 1,000,000 ms and a fix at 1,300,001 ms gives 300,001
				// > 300,000, so dwell fires. The last event then becomes DWELL, so dwell fires
				// once per visit.
				if (last.geofenceEventType == GeofenceEventType.ENTRANCE && inArea
						&& time - last.timestamp > TimeUnit.MINUTES.toMillis(geofence.dwellTime.toLong())) {
					recordGeofenceEvent(GeofenceEventType.DWELL, geofence, foursquareLocation)
					changes.add(GeofenceEvent.fromGeofenceAndLocation(GeofenceEventType.DWELL, geofence, foursquareLocation, UserStateProvider.currentState(context)))
					services.configStore.log(LogLevel.DEBUG, "Geofence dwell event: " + geofence.type.name + " - " + geofence.venue?.name)
					// Venue geofences confirm the stored venue on dwell. Online, this calls
					// checkGeofence inline and ignores its result; offline, a job is scheduled
					// with the old venue id and serialized geofence and location. The offline path
					// throws when the last event has no venue id.
					if (geofence.type == GeofenceType.VENUE) {
						if (DeviceState.get().isOnline(context)) {
							checkGeofence(last.venueId, foursquareLocation)
						} else {
							// Confirm the venue later through a scheduled job.
							val oldVenueId = last.venueId!!
							val extras = PersistableBundleCompat()
							extras.putString("old_venue_id", oldVenueId)
							extras.putString("geofence", ViewUtils.serialize(geofence))
							extras.putString("foursquare_location", ViewUtils.serialize(foursquareLocation))
							JobRequest.Builder("EvernoteVenueConfirmationJob").setExtras(extras).startNow().build().schedule()
						}
					}
				} else {
					// Reached when history exists and neither case above applied, including a last
					// EXIT while outside. A circle counts as left only past its radius plus the
					// fix accuracy: radius 100 and accuracy 50 give no exit at distance 140 but an
					// exit at 160. Any boundary that is not a polygon is cast to CircularBoundary.
					val exitBoundary = geofence.boundary!!
					val isOutside = if (exitBoundary is PolygonBoundary) {
						val polygon = Polygon(exitBoundary.points.map { Point(it.latitude, it.longitude) })
						!polygon.contains(Point(foursquareLocation.lat, foursquareLocation.lng))
					} else {
						val circle = exitBoundary as CircularBoundary
						circle.radius + foursquareLocation.accuracy < LocationUtils.distanceBetween(circle.center.latitude,
								circle.center.longitude, foursquareLocation.lat, foursquareLocation.lng)
					}
					val lastType = last.geofenceEventType
					// Only a prior ENTRANCE or DWELL can turn into EXIT, so a geofence is never
					// exited twice in a row.
					val shouldExit = if (lastType != null && isOutside) {
						when (lastType) {
							GeofenceEventType.ENTRANCE, GeofenceEventType.DWELL -> true
							else -> false
						}
					} else false
					if (shouldExit) {
						// Cancels every pending confirmation job under this tag, for all
						// geofences.
						JobManager.instance()
								.cancelAllForTag("EvernoteVenueConfirmationJob")
						recordGeofenceEvent(GeofenceEventType.EXIT, geofence, foursquareLocation)
						changes.add(GeofenceEvent.fromGeofenceAndLocation(GeofenceEventType.EXIT, geofence, foursquareLocation, UserStateProvider.currentState(context)))
						services.configStore.log(LogLevel.DEBUG, "Geofence exit event: " + geofence.type.name + " - " + geofence.venue?.name)
					}
				}
			}
			changes
		}.flatten()
	}

	/**
	 * Replaces the whole geofence set. The clear runs before the transaction, so if any row
	 * throws, the swallowed exception rolls back the inserts and the table ends empty. An empty
	 * list also leaves it empty.
	 */
	fun storeGeofences(geofenceList: List<Geofence>) {
		val geofenceEvents = services.databaseProvider.get(GeofenceEventTable::class.java)
		val geofenceTable = services.databaseProvider.get(GeofenceTable::class.java)
		geofenceTable.clearTable(geofenceTable.writableDatabase)
		geofenceTable.writableDatabase.run {
			if (geofenceList.isNotEmpty()) {
				try {
					beginTransaction()
					val sql = "INSERT INTO geofences (id, venueid, categoryids, chainids, partnervenueid, geofence_area, dwell, venue, type, name, properties) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"

					compileStatement(sql).use { statement -> statement.apply {
						geofenceList.forEach {
							geofenceTable.bindValues(this, it)
							execute()
						}
					} }
					setTransactionSuccessful()
				} catch (unused: Exception) {
				} finally {
					endTransaction()
				}
			}
		}

		// Drops history for geofences no longer stored, so stale ENTRANCE or DWELL rows cannot
		// cause exits later. Under SQL NOT IN rules, a NULL id in geofences makes this delete
		// nothing.
		try {
			geofenceEvents.writableDatabase.execSQL("DELETE FROM geofence_events WHERE id  NOT IN (SELECT id FROM geofences )")
		} catch (e: Exception) {
			PilgrimSdk.get().log(LogLevel.ERROR, "Error removing invalid geofence events", e)
		}
	}

	/**
	 * True only when both arguments are non-null and the confirmation request succeeds; thrown
	 * exceptions and failures give false.
	 */
	fun checkGeofence(venueId: String?, location: FoursquareLocation?): Boolean {
		if (venueId != null && location != null) {
			try {
				val scanner = services.activityScanner
				val response = scanner.execute(ClientConfigProvider.get()
						.venueConfirmationRequest(location, venueId))

				if (response.isSuccessful()) {
					return true
				}
			} catch (unused: Exception) { }
		}

		return false
	}

	/**
	 * Does nothing when no area is saved or the fix lies outside it. The stored checksum is sent
	 * with the request.
	 */
	fun refreshGeofences(locToUse: FoursquareLocation) {
		val preferences = services.preferences
		val geofenceArea = preferences.sharedPreferences
				.getString("geofence_area", null)
				?: return

		val region: GeofenceRegion? = ViewUtils.fromJson(geofenceArea, RegionReadType())

		if (region != null && GeofenceUtils.isInRegion(region, locToUse)) {
			try {
				// A null result leaves the whole function, keeping the saved area and geofences as
				// they are.
				services.run {
					val scanner = activityScanner
					val poller = ClientConfigProvider.get()
					val data = scanner.execute(poller.geofenceRequest(locToUse, preferences.sharedPreferences
							.getString("geofence_checksum", null))).result() ?: return@refreshGeofences

					preferences.saveGeofenceArea(ViewUtils.toJson(data.area, RegionWriteType()))

					// A response without geofences still updates the area but keeps the stored
					// list.
					data.geofences?.let { storeGeofences(it) }
				}
			} catch (ignored: Exception) { }
		}

	}

	/**
	 * services is set before the duplicate check, so a repeated call still rebinds it. The loop
	 * skips adding when an existing listener's class is GeofenceServiceListener or one of its
	 * supertypes.
	 */
	override fun initialize(context: Context, engine: EngineController, services: ComponentProvider) {
		this.services = services

		val registry = services.networkClient
		val listener = GeofenceServiceListener(this)
		// Register the listener only once.
		for (existing in registry.listeners) {
			if (existing.javaClass.isAssignableFrom(GeofenceServiceListener::class.java)) {
				return
			}
		}
		registry.listeners.add(listener)
	}

	/**
	 * A throwing notification handler is reported but does not stop submission. Events go to JSON,
	 * then gzip, then Base64 into the job extras; when gzip yields null, no job is scheduled.
	 */
	fun notifyGeofenceEvents(context: Context, geofenceEventsToBeNotified: List<GeofenceEvent>) {
		if (geofenceEventsToBeNotified.isEmpty()) return

		val sortedGeofenceEvents = geofenceEventsToBeNotified.sortedWith(ExitFirstComparator.exitFirst)

		try {
			val payload = PilgrimSdkGeofenceEventNotification(sortedGeofenceEvents)
			SdkConfig.options.notificationHandler.handleGeofenceEventNotification(context, payload)
		} catch (e: Exception) {
			services.reportException(e)
			SdkConfig.options.exceptionHandler.logException(e)
			services.configStore.logThrowable(LogLevel.ERROR, "There was an exception while handling a notification", e)
		}

		ViewUtils.toJson(sortedGeofenceEvents, GeofenceEventSerializer())
				.run { GzipUtils.gzip(this) }?.run { String(Base64Utils.encode(this)) }?.let {
				val extras = PersistableBundleCompat()
				extras.putString("geofence_events", it)
				JobRequest.Builder("GeofenceEventSubmissionJob").setExtras(extras).startNow().build().schedule()
			}
	}

	override fun onLocationUpdate(context: Context, newLocation: FoursquareLocation, wakeupSource: BackgroundWakeupSource,
	                              needsEngineRestart: EngineController.RestartListener) {
		try {
			// Fixes with accuracy of 300 or more are skipped entirely: no events and no refresh.
			if (newLocation.accuracy >= 300) return

			// Events are computed against the current geofences before refreshGeofences can
			// replace them.
			notifyGeofenceEvents(context, computeGeofenceEvents(context, newLocation))

			refreshGeofences(newLocation)
		} catch (e: Exception) {
			services.reportException(e)
		}
	}

	/**
	 * Keeps at most one stored event per id and venue. Without a venue id, the delete matches by
	 * id alone and clears that id's rows for all venues.
	 */
	fun recordGeofenceEvent(geofenceEventType: GeofenceEventType, geofence: Geofence, foursquareLocation: FoursquareLocation) {
		val geofenceEventTable = services.databaseProvider.get(GeofenceEventTable::class.java)
		val id = geofence.id
		val venueId = geofence.venueId

		try {
			var where = "id = ?"
			var whereArgs = arrayOf<Any?>(id)
			if (venueId != null) {
				where = "$where AND venueid = ?"
				whereArgs = arrayOf<Any?>(id, venueId)
			}
			geofenceEventTable.writableDatabase.execSQL("DELETE FROM geofence_events WHERE $where", whereArgs)
		} catch (e: Exception) {
			PilgrimSdk.get().log(LogLevel.ERROR, "Error removing old geofence events", e)
		}

		val geofenceId: String? = geofence.id
		val geofenceName: String? = geofence.name
		val venueId2 = geofence.venueId
		val geofenceType = geofence.type
		val timestamp = foursquareLocation.time

		val database = geofenceEventTable.writableDatabase
		try {
			database.run {
				beginTransaction()

				compileStatement("INSERT INTO geofence_events(id, venueid, event_type, timestamp, lat, lng, hacc, type, name)" +
						" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)").use { statement -> statement.apply {
					DbUtils.bindNullableString(this, 1, geofenceId)
					DbUtils.bindNullableString(this, 2, venueId2)
					DbUtils.bindNullableString(this, 3, geofenceEventType.toString())
					bindLong(4, timestamp)
					bindDouble(5, foursquareLocation.lat)
					bindDouble(6, foursquareLocation.lng)
					bindDouble(7, foursquareLocation.accuracy)

					if (geofenceType == null) {
						// The exception is swallowed and the insert is rolled back, but the delete
						// above already ran, so the geofence has no history and the next fix
						// inside reads as an entrance.
						throw NullPointerException()
					}

					DbUtils.bindNullableString(this, 8, geofenceType.toString())
					DbUtils.bindNullableString(this, 9, geofenceName)

					execute()
				} }

				setTransactionSuccessful()
			}
		} catch (unused: Exception) {
		} finally {
			database.endTransaction()
		}
	}

	override fun reset(context: Context) {
		clearGeofenceData()
	}

	/**
	 * Always enabled; no setting is checked.
	 */
	override val isEnabled: Boolean
						get() = true

	/**
	 * Stopping keeps the tables; only reset clears them.
	 */
	override fun stop() {

	}

	/**
	 * Puts EXIT before any other type and treats all other pairs as equal. Because sortedWith is
	 * stable, [ENTRANCE a, EXIT b, DWELL c] becomes [EXIT b, ENTRANCE a, DWELL c].
	 */
	class ExitFirstComparator: Comparator<GeofenceEvent> {
		companion object {
			val exitFirst = ExitFirstComparator()
		}

		override fun compare(a: GeofenceEvent, b: GeofenceEvent): Int {
			return when {
				a.geofenceEventType == b.geofenceEventType -> 0
				a.geofenceEventType == GeofenceEventType.EXIT -> -1
				b.geofenceEventType == GeofenceEventType.EXIT -> 1
				else -> 0
			}
		}

	}

}
