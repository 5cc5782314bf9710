/*
 * Extends the motion state provider contract with one handler called on a Wi-Fi connection, given
 * the connection details, a restart listener and a log entry.
 */
package app.motion.provider;

import android.content.Context;

import com.ixtaren.pilgrim.PilgrimLogEntry;

import app.geofence.EngineController;
import f.k.a.model.ConnectedWifiInfo;

public interface WifiCallback extends MotionStateProvider {
  void handleWifiConnected(Context context,
                           ConnectedWifiInfo connectedWifiInfo,
                           EngineController.RestartListener needsEngineRestart,
                           PilgrimLogEntry logItem);
}
