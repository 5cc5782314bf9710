/*
 * Drives Permissions against a Robolectric activity, inside a Koin context holding only a value
 * store, a preferences store and one event bus. Permission results are posted on that bus by hand.
 * One test follows a request to a permanent denial and then through system grants and denials; the
 * other covers an empty result and a result under another request code.
 */
package com.obletix.ciapp.common.permission

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import app.dashboard.events.ActivateOfferEvents
import app.dashboard.events.ActivateOfferEventsImpl
import app.dashboard.events.PushEvent
import app.permission.PermissionState
import app.storage.PreferenceStorage
import com.obletix.ciapp.common.storage.SharedPreference
import com.obletix.ciapp.common.json.jackson.JacksonJsonConverter
import data.store.ValueStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The location permission's states, as the permission screens and the retailers tab ask for them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PermissionsTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * The same instance is bound in Koin and used by the tests to post permission results
     * directly.
     */
    private val bus = ActivateOfferEventsImpl()
    private val fine = Manifest.permission.ACCESS_FINE_LOCATION
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        startKoin {
            modules(module {
                single<ValueStore> { JacksonJsonConverter() }
                single<PreferenceStorage> { SharedPreference(app.getSharedPreferences("permissions", Context.MODE_PRIVATE)) }
                single<ActivateOfferEvents> { bus }
            })
        }
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() = stopKoin()

    @Test
    fun aRequestDeniedWithoutRationaleEndsPermanentAndAGrantClearsIt() {
        val permissions = Permissions(app)
        assertEquals(PermissionState.NotRequested, permissions.checkState(fine, activity))

        val request = permissions.requestPermission(fine, activity).test()
        assertEquals(PermissionState.Requested, permissions.checkState(fine, activity))
        val observed = permissions.observeState(fine, activity).test()

        // Posted under request code 1000 with a denial; the pending request completes with it,
        // whereas code 7 in the second test reaches only observers.
        bus.post(PushEvent.PermissionResult(activity, 1000, listOf(fine), listOf(PackageManager.PERMISSION_DENIED)))

        request.assertValue(PermissionState.Denied.Permanent)
        observed.assertValues(PermissionState.Requested, PermissionState.Denied.Permanent)
        assertEquals(PermissionState.Denied.Permanent, permissions.checkState(fine, activity))

        shadowOf(app).grantPermissions(fine)
        assertEquals(PermissionState.PermissionGranted, permissions.checkState(fine, activity))
        // Disposed before the denial, so its recorded values end at the two asserted above.
        observed.dispose()
        shadowOf(app).denyPermissions(fine)
        // Once a grant has been seen, revoking it reads as Denied.Unknown, not the earlier
        // Denied.Permanent.
        assertEquals(PermissionState.Denied.Unknown, permissions.checkState(fine, activity))
    }

    @Test
    fun anEmptyResultCancelsTheRequestAndResultsForOtherCodesReachOnlyObservers() {
        val permissions = Permissions(app)
        val request = permissions.requestPermissions(listOf(fine), activity).test()
        // Empty permission and result lists answer the pending request with Cancelled for each
        // permission asked, then complete it.
        bus.post(PushEvent.PermissionResult(activity, 1000, emptyList(), emptyList()))
        request.assertValue(fine to PermissionState.Cancelled).assertComplete()

        val observed = permissions.observeState(fine, activity).test()
        shadowOf(app).grantPermissions(fine)
        // Code 7 matches no pending request, yet the observer still emits the granted state.
        bus.post(PushEvent.PermissionResult(activity, 7, listOf(fine), listOf(PackageManager.PERMISSION_GRANTED)))
        observed.assertValues(PermissionState.Denied.Unknown, PermissionState.PermissionGranted)
    }
}
