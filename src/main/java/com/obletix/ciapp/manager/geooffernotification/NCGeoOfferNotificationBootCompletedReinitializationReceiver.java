/*
 * Broadcast receiver whose onReceive is empty, so any broadcast delivered to it has no effect.
 */
package com.obletix.ciapp.manager.geooffernotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NCGeoOfferNotificationBootCompletedReinitializationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
