/*
 * Extends the motion state provider contract with a handler for a location delivered by a
 * background wakeup source. It declares a checked Exception, so every caller must catch or
 * propagate it.
 */
package app.motion.provider;

import android.content.Context;

import com.ixtaren.api.FoursquareLocation;
import com.ixtaren.internal.api.types.BackgroundWakeupSource;
import com.ixtaren.pilgrim.PilgrimLogEntry;

import app.geofence.EngineController;

public interface LocationWakeupCallback extends MotionStateProvider {
  void handleWakeup(
      Context context,
      FoursquareLocation location,
      BackgroundWakeupSource source,
      EngineController.RestartListener needsEngineRestart,
      PilgrimLogEntry logItem) throws Exception;
}
