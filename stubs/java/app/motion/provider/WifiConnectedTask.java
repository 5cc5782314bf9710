// Stand-in for the location SDK's wifi task: a connection to a new network, still held after the
// delay, tells the state machine the user has stopped.
package app.motion.provider;

import com.ixtaren.internal.state.MotionDetectionStateMachine;
import com.ixtaren.pilgrim.PilgrimLogEntry;

import app.geofence.EngineController;
import f.k.a.model.ConnectedWifiInfo;

public final class WifiConnectedTask implements Runnable {
    private final WifiMotionStateProvider provider;
    private final ConnectedWifiInfo info;
    private final PilgrimLogEntry logItem;
    private final EngineController.RestartListener needsEngineRestart;

    public WifiConnectedTask(WifiMotionStateProvider provider, ConnectedWifiInfo info, PilgrimLogEntry logItem,
                             EngineController.RestartListener needsEngineRestart) {
        this.provider = provider;
        this.info = info;
        this.logItem = logItem;
        this.needsEngineRestart = needsEngineRestart;
    }

    @Override
    public void run() {
        if (provider.stateMachine != null) {
            provider.stateMachine.updateState(provider, null, logItem, needsEngineRestart,
                    MotionDetectionStateMachine.MotionState.STOPPED);
        }
    }
}
