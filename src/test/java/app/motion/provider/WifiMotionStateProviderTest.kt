/*
 * Checks the motion vote from a newly connected wifi network: after processWifiConnected the state
 * machine stays UNKNOWN through 29 seconds of main-looper time and is STOPPED after 31.
 */
package app.motion.provider

import android.os.Looper
import app.geofence.EngineController
import com.ixtaren.internal.state.MotionDetectionStateMachine.MotionState
import com.ixtaren.test.PilgrimTestSdk
import f.k.a.model.ConnectedWifiInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WifiMotionStateProviderTest {

    @Test
    fun aNewNetworkStillHeldAfterTheDelayVotesStopped() {
        PilgrimTestSdk.configure(RuntimeEnvironment.getApplication())
        val engine = EngineController.get()

        engine.processWifiConnected(ConnectedWifiInfo("\"home\""))
        // idleFor moves Robolectric's main-looper clock, so the two steps bracket the delay
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29))
        assertEquals(MotionState.UNKNOWN, engine.stateMachine.state)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(MotionState.STOPPED, engine.stateMachine.state)
    }
}
