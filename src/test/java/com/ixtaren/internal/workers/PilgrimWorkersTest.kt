/*
 * Runs the SDK's workers one at a time through PilgrimWorkerFactory on the test thread and checks
 * which API paths the PilgrimApi replacement receives. The daily workers send the report and then
 * the heartbeat, and they record a sailing time. The trails worker submits the stored points and
 * empties location_history. The location refresh sends nothing when no geofences exist.
 */
package com.ixtaren.internal.workers

import android.database.DatabaseUtils
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import app.geofence.PilgrimComponents
import app.geofence.db.LocationHistoryTable
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.internal.api.types.BackgroundWakeupSource
import com.ixtaren.internal.api.types.LocationAuthorization
import com.ixtaren.internal.workers.daily.PilgrimReportWorker
import com.ixtaren.internal.workers.daily.StillSailingWorker
import com.ixtaren.internal.workers.periodic.LocationRefreshWorker
import com.ixtaren.internal.workers.periodic.TrailsWorker
import com.ixtaren.test.PilgrimTestSdk
import f.k.a.model.LocationHistoryPoint
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sdk.pilgrim.internal.network.config.PilgrimApi
import java.util.UUID
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class PilgrimWorkersTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * lateinit because the factory needs PilgrimComponents.get(), which holds this test's
     * components only after configure runs in setUp.
     */
    private lateinit var factory: PilgrimWorkerFactory

    @Before
    fun setUp() {
        PilgrimTestSdk.configure(app)
        factory = PilgrimWorkerFactory(PilgrimComponents.get())
    }

    private fun run(type: Class<out Worker>): ListenableWorker.Result {
        // A direct executor runs submitted work on the calling thread, so doWork and anything it
        // hands to the executors finish before run returns.
        val direct = Executor { it.run() }
        // Builds the parameters by hand: empty input, no tags, attempt 0, and progress and
        // foreground updaters that answer with futures that are never set.
        val params = WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0,
            direct, WorkManagerTaskExecutor(direct), factory,
            { _, _, _ -> SettableFuture.create<Void>() }, { _, _, _ -> SettableFuture.create<Void>() })
        // Looks the worker up by class name and casts it to Worker so that doWork runs
        // synchronously.
        return (factory.createWorker(app, type.name, params) as Worker).doWork()
    }

    private fun paths() = PilgrimApi.received.map { it.path }

    @Test
    fun theDailyWorkersSendTheReportAndTheHeartbeat() {
        assertEquals(ListenableWorker.Result.success(), run(PilgrimReportWorker::class.java))
        assertEquals(ListenableWorker.Result.success(), run(StillSailingWorker::class.java))
        // paths keeps arrival order, so the report must go out before the heartbeat.
        assertEquals(listOf("report", "stillsailing"), paths())
        assertTrue(PilgrimComponents.get().preferences.preferences.getLong("last_sailing_time", 0) > 0)
    }

    @Test
    fun theTrailsWorkerSubmitsAndClearsTheStoredTrail() {
        val table = PilgrimComponents.get().databaseProvider.get(LocationHistoryTable::class.java)
        val now = System.currentTimeMillis()
        // Stores two points, now and one minute earlier, directly in the table before the worker
        // runs.
        for (i in 0..1) table.insert(LocationHistoryPoint(FoursquareLocation(40.0, -74.0, 10.0, now - i * 60_000), null,
            emptyList(), null, true, BackgroundWakeupSource.FUSED_CONTINUOUS, LocationAuthorization.AUTHORIZED))

        assertEquals(ListenableWorker.Result.success(), run(TrailsWorker::class.java))
        assertEquals(listOf("trails/evaluate"), paths())
        assertEquals(0L, DatabaseUtils.queryNumEntries(table.readableDatabase, "location_history"))
    }

    @Test
    fun withoutGeofencesTheLocationRefreshAsksForNoLocation() {
        assertEquals(ListenableWorker.Result.success(), run(LocationRefreshWorker::class.java))
        assertEquals(emptyList<String>(), paths())
    }
}
