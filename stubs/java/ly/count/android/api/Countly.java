// Stand-in for the old Countly analytics SDK (ly.count.android.api; the served Countly SDK has
// another package and API): the members the app calls. It sends what it is given to the Countly
// server at the address init got, as the SDK's request API reads it: GET <server>/i with app_key,
// device_id and timestamp, and begin_session=1, end_session=1 or events=[{key, count,
// segmentation, timestamp}], one request at a time on a background thread. halt() forgets the
// server, so nothing more is sent until init runs again.
package ly.count.android.api;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Countly {
    private static final String TAG = "Countly";
    private static final Countly sInstance = new Countly();
    private final ExecutorService mConnectionQueue = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Countly");
        thread.setDaemon(true);
        return thread;
    });
    private String mServerUrl;
    private String mAppKey;
    private String mDeviceId;
    private int mActivities;

    public static Countly sharedInstance() {
        return sInstance;
    }

    public synchronized void init(Context context, String serverUrl, String appKey, String deviceId) {
        mServerUrl = serverUrl;
        mAppKey = appKey;
        mDeviceId = deviceId;
    }

    /** The first started activity begins the session. */
    public synchronized void onStart() {
        if (mActivities++ == 0) {
            send("begin_session=1");
        }
    }

    /** The last stopped activity ends it. */
    public synchronized void onStop() {
        if (mActivities > 0 && --mActivities == 0) {
            send("end_session=1");
        }
    }

    public synchronized void halt() {
        mServerUrl = null;
        mActivities = 0;
    }

    public void recordEvent(String key, int count) {
        recordEvent(key, null, count);
    }

    public synchronized void recordEvent(String key, Map<String, String> segmentation, int count) {
        try {
            JSONObject event = new JSONObject().put("key", key).put("count", count).put("timestamp", now());
            if (segmentation != null) {
                event.put("segmentation", new JSONObject(segmentation));
            }
            send("events=" + URLEncoder.encode(new JSONArray().put(event).toString(), "UTF-8"));
        } catch (JSONException | java.io.UnsupportedEncodingException e) {
            Log.w(TAG, "event " + key + " not recorded", e);
        }
    }

    private void send(String data) {
        if (mServerUrl == null) {
            return;
        }
        final String request = mServerUrl + "/i?app_key=" + mAppKey + "&device_id=" + mDeviceId
                + "&timestamp=" + now() + "&" + data;
        mConnectionQueue.execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(request).openConnection();
                int code = connection.getResponseCode();
                connection.disconnect();
                Log.d(TAG, "sent " + request + ": " + code);
            } catch (Exception e) {
                Log.w(TAG, "could not send " + request, e);
            }
        });
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
