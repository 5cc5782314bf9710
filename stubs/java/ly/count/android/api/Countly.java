// Stand-in for the old Countly analytics SDK (ly.count.android.api; the served Countly SDK has
// another package and API): the members the app calls. It keeps the session state and logs each
// event; nothing is sent.
package ly.count.android.api;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class Countly {
    private static final String TAG = "Countly";
    private static final Countly sInstance = new Countly();
    private String mServerUrl;
    private int mActivities;

    public static Countly sharedInstance() {
        return sInstance;
    }

    public synchronized void init(Context context, String serverUrl, String appKey, String deviceId) {
        mServerUrl = serverUrl;
    }

    public synchronized void onStart() {
        mActivities++;
    }

    public synchronized void onStop() {
        if (mActivities > 0) {
            mActivities--;
        }
    }

    public synchronized void halt() {
        mServerUrl = null;
        mActivities = 0;
    }

    public void recordEvent(String key, int count) {
        recordEvent(key, null, count);
    }

    public void recordEvent(String key, Map<String, String> segmentation, int count) {
        Log.d(TAG, "event " + key + " x" + count + " " + segmentation + " (server " + mServerUrl + ")");
    }
}
