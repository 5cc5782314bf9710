/*
 * Turns Wi-Fi connection events into delayed WifiConnectedTask runs. Each call to
 * handleWifiConnected compares the new SSID with the one saved in shared preferences. It posts a
 * task after delayMillis when the network changed and the previous connection is recent, then
 * overwrites the saved info and timestamp. That saved pair is the only state carried between
 * calls, so the read must come before the write. Timings come from the config when one is given,
 * otherwise from built-in defaults.
 */
package app.motion.provider;

import android.content.Context;
import android.os.Handler;

import com.ixtaren.internal.api.types.MotionStateProviderConfig;
import com.ixtaren.internal.state.MotionDetectionStateMachine;
import com.ixtaren.pilgrim.PilgrimLogEntry;
import com.google.gson.reflect.TypeToken;

import app.ui.text.ViewUtils;
import app.geofence.ComponentProvider;
import app.geofence.EngineController;
import app.geofence.PreferenceStore;
import f.k.a.model.ConnectedWifiInfo;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

public final class WifiMotionStateProvider implements MotionStateProvider, WifiCallback {
  public final MotionStateProviderConfig config;
  public final ComponentProvider services;
  public final Context context;
  public MotionDetectionStateMachine stateMachine;
  public long delayMillis;
  public long staleAfterMillis;
  public final String name;
  public WifiMotionStateProvider(Context context,
                                 ComponentProvider services,
                                 MotionStateProviderConfig config) {
    // The defaults are 30 s, or 30000 ms, and 2 h, or 7200000 ms. A non-null config replaces both
    // values, even when they are zero.
    delayMillis = TimeUnit.SECONDS.toMillis(30L);
    staleAfterMillis = TimeUnit.HOURS.toMillis(2L);
    if (context == null) {
      throw new IllegalArgumentException("context");
    } else if (services == null) {
      throw new IllegalArgumentException("services");
    } else {
      this.context = context;
      this.services = services;
      this.config = config;
      MotionStateProviderConfig providerConfig = this.config;
      if (providerConfig != null) {
        delayMillis = providerConfig.delayMillis;
        staleAfterMillis = providerConfig.staleAfterMillis;
      }
      name = "WiFi";
    }
  }

  @Override
  public void setStateMachine(MotionDetectionStateMachine stateMachine) {
    if(stateMachine == null) {
      throw new IllegalArgumentException("stateMachine");
    }
    this.stateMachine = stateMachine;
  }

  @Override
  public String getName() {
    return this.name;
  }

  @Override
  public void handleWifiConnected(Context context,
                                  ConnectedWifiInfo connectedWifiInfo,
                                  EngineController.RestartListener needsEngineRestart,
                                  PilgrimLogEntry logItem) {
    if(context == null) {
      throw new IllegalArgumentException("context");
    } else if(connectedWifiInfo == null) {
      throw new IllegalArgumentException("connectedWifiInfo");
    } else if(needsEngineRestart == null) {
      throw new IllegalArgumentException("needsEngineRestart");
    } else if(logItem == null) {
      throw new IllegalArgumentException("logItem");
    } else {
      // from the preference store, we want to know where we were connected last,
      // so that only a switch to a different access point is reported.

      String lastInfoJson = services.getPreferences().getSharedPreferences().getString("last_connected_wifi_info", "");
      // if blank string, no data.

      ConnectedWifiInfo lastConnectedWifiInfo = (lastInfoJson == null || lastInfoJson.isBlank()) ? null : ViewUtils.fromJson(lastInfoJson, TypeToken.get(ConnectedWifiInfo.class));
      // Reads 0 when nothing was saved yet. Example with the 2 h default: a different SSID whose
      // predecessor was saved 90 minutes ago posts the task, while one saved 3 hours ago does not.
      long lastConnectTimestamp = services.getPreferences().getSharedPreferences().getLong("last_connected_wifi_timestamp", 0L);
      // compare the ssids of the last and the current network
      String lastSsid = lastConnectedWifiInfo != null ? lastConnectedWifiInfo.ssid : null;
      // a new network, with no earlier connection or one that is not yet stale, is handled after a delay
      if (!Objects.equals(lastSsid, connectedWifiInfo.ssid) && (lastConnectTimestamp == 0L || lastConnectTimestamp > System.currentTimeMillis() - staleAfterMillis)) {
        // new Handler() binds to the calling thread's Looper and throws on a thread without one,
        // so this branch needs a Looper thread. The task later runs on that thread.
        Runnable task = new WifiConnectedTask(this, connectedWifiInfo, logItem, needsEngineRestart);
        (new Handler()).postDelayed(task, delayMillis);
      }

      // record the data that the receiver has received
      PreferenceStore preferences = services.getPreferences();
      // Runs whether or not a task was posted, so the next call compares against this connection.
      // apply updates the in-memory values at once and writes to disk asynchronously.
      preferences.getSharedPreferences().edit().putString("last_connected_wifi_info", ViewUtils.toJson(connectedWifiInfo)).apply();
      long now = System.currentTimeMillis();
      preferences.getSharedPreferences().edit().putLong("last_connected_wifi_timestamp", now).apply();
    }
  }

  /**
   * Leaves the saved last-connection entries in place.
   */
  @Override
  public void clear() {

  }

}
