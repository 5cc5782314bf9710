// Stand-in for the Braze (Appboy) SDK's push handler, which no registry here serves: it shows no
// notification and reports every message as not handled, so the app's own handling goes on.
package com.appboy;

import android.content.Context;
import com.google.firebase.messaging.RemoteMessage;

public class AppboyFirebaseMessagingService {
    public static boolean handleBrazeRemoteMessage(Context context, RemoteMessage remoteMessage) {
        return false;
    }
}
