/*
 * Extends the motion state provider contract with one handler that takes Play services activity
 * transition and recognition results, plus a restart listener and a log entry.
 */
package app.motion.provider;

import android.content.Context;

import com.ixtaren.pilgrim.PilgrimLogEntry;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.ActivityTransitionResult;

import app.geofence.EngineController;

public interface ActivityTransitionCallback extends MotionStateProvider {
  void handleTransition(Context context, ActivityTransitionResult event, ActivityRecognitionResult intent, EngineController.RestartListener needsEngineRestart, PilgrimLogEntry logItem);
}
