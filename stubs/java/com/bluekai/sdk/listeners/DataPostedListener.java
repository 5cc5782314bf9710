// Stand-in for the BlueKai data SDK, which no registry here serves: its post callback.
package com.bluekai.sdk.listeners;

public interface DataPostedListener {
    void onDataPosted(boolean success, String message);
}
