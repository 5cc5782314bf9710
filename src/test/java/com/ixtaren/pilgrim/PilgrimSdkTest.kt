package com.ixtaren.pilgrim

import androidx.work.WorkManager
import app.geofence.PilgrimComponents
import com.ixtaren.test.PilgrimTestSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PilgrimSdkTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun startTurnsTheSessionOnSchedulesTheWorkAndKeepsTheUser() {
        val sdk = PilgrimTestSdk.configure(app)
        PilgrimSdk.start(app)

        assertTrue(PilgrimComponents.get().sessionManager.isEnabled)
        for (name in listOf("pilgrim_location_refresh", "pilgrim_trails", "pilgrim_daily_report", "pilgrim_still_sailing")) {
            assertEquals(name, 1, WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get().size)
        }
        sdk.setUserInfo(PilgrimUserInfo().apply { userId = "user-7" }, true)
        assertEquals("user-7", PilgrimSdk.get().userInfo!!.userId)
        sdk.setUserInfo(null, true)
        assertNull(PilgrimSdk.get().userInfo)
        assertEquals(PilgrimSdk.getInstallId(), PilgrimSdk.getInstallId())
    }

    @Test
    fun withoutConsumerCredentialsTheSdkIsNotConfigured() {
        assertThrows(IllegalArgumentException::class.java) { PilgrimSdk.with(PilgrimSdk.Builder(app)) }
    }
}
