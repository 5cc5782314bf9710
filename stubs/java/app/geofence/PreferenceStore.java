// Stand-in for the location SDK's preference store (its own class, not in the tree): the SDK's
// shared preferences, read and written under the keys its callers use.
package app.geofence;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtaren.pilgrim.PilgrimSdk;

public final class PreferenceStore {

    private static PreferenceStore instance;

    private final SharedPreferences preferences;

    private PreferenceStore(Context context) {
        preferences = context.getSharedPreferences("pilgrimsdk_preferences", Context.MODE_PRIVATE);
    }

    /** The store of the configured SDK's context. */
    public static synchronized PreferenceStore getInstance() {
        if (instance == null) {
            instance = new PreferenceStore(PilgrimSdk.get().getContext$pilgrimsdk_library_release());
        }
        return instance;
    }

    public static PreferenceStore get() {
        return getInstance();
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public SharedPreferences getSharedPreferences() {
        return preferences;
    }

    public SharedPreferences getPrefs() {
        return preferences;
    }

    private void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value == null) editor.remove(key);
        else if (value instanceof Long) editor.putLong(key, (Long) value);
        else if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else editor.putString(key, value.toString());
        editor.apply();
    }

    public void saveGeofenceArea(String area) { put("geofence_area", area); }
    public void setLastRegionsUpdate(long time) { put("last_regions_update", time); }
    public void setLastSailingTime(long time) { put("last_sailing_time", time); }
    public void setStoredId(String id) { put("stored_id", id); }
    public void setStoredData(String data) { put("stored_data", data); }
    public void setFirstRun(boolean firstRun) { put("first_run", firstRun); }
    public void setFailureCount(int count) { put("failure_count", count); }
    public void setLastRunTime(long time) { put("last_run_time", time); }
    public void setLastSyncTime(long time) { put("last_sync_time", time); }
    public void setLastEventId(long id) { put("last_event_id", id); }
    public void setDepartureTime(long time) { put("departure_time", time); }
    public void resetTime(long time) { put("visit_time", time); }
    public void resetStatus(int status) { put("visit_status", status); }

    public boolean getEnabled() { return preferences.getBoolean("enabled", false); }
    public void setEnabled(boolean enabled) { put("enabled", enabled); }
    public boolean isTrackingEnabled() { return getEnabled(); }
    public String getValue() { return preferences.getString("geofence_checksum", null); }
    public void setValue(String value) { put("geofence_checksum", value); }
    public String getLabel() { return preferences.getString("geofence_area", null); }
    public void setLabel(String label) { put("geofence_area", label); }
}
