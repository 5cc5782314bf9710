package com.obletix.mobile.businesslogic.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obletix.mobile.foundation.LFLog;

/**
 * Receives the engagement service's push notifications (registered by LBKahunaManager with
 * KahunaAnalytics.setPushReceiver) and logs each one.
 */
public class LBKahunaPushNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        LFLog.d("LBKahunaManager", "push received: " + intent.getAction() + " " + intent.getExtras());
    }
}
