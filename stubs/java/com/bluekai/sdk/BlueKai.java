// Stand-in for the BlueKai data SDK, which no registry here serves: the members the app calls.
// It keeps the opt-in and the key/value pairs; resume() "posts" them (to the log only) and
// reports the outcome to the listener.
package com.bluekai.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.bluekai.sdk.listeners.DataPostedListener;

import java.util.LinkedHashMap;
import java.util.Map;

public class BlueKai {
    private static BlueKai sInstance;
    private final DataPostedListener mListener;
    private final Handler mHandler;
    private final Map<String, String> mData = new LinkedHashMap<>();
    private boolean mOptIn;

    private BlueKai(DataPostedListener listener, Handler handler) {
        mListener = listener;
        mHandler = handler;
    }

    public static synchronized BlueKai getInstance(Activity activity, Context context, boolean devMode,
                                                   boolean httpsEnabled, String siteId, String appVersion,
                                                   DataPostedListener listener, Handler handler) {
        if (sInstance == null) {
            sInstance = new BlueKai(listener, handler);
        }
        return sInstance;
    }

    public void setActivity(Activity activity) {
    }

    public void setAppContext(Context context) {
    }

    public synchronized void setOptInPreference(boolean optIn) {
        mOptIn = optIn;
    }

    public synchronized void put(String key, String value) {
        mData.put(key, value);
    }

    public synchronized void putAll(Map<String, String> map) {
        mData.putAll(map);
    }

    public synchronized void resume() {
        final boolean posted = mOptIn && !mData.isEmpty();
        final String message = posted ? "posted " + mData : "nothing posted";
        Log.d("BlueKai", message);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onDataPosted(posted, message);
            }
        });
    }
}
