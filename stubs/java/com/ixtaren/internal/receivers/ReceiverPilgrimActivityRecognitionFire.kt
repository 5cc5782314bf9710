// Stand-in for the location SDK's activity recognition receiver: hands activity transitions to the engine.
package com.ixtaren.internal.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.geofence.EngineController
import com.google.android.gms.location.ActivityRecognitionResult
import com.google.android.gms.location.ActivityTransitionResult

class ReceiverPilgrimActivityRecognitionFire : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (!ActivityTransitionResult.hasResult(intent)) return
        EngineController.get().processActivityTransition(ActivityTransitionResult.extractResult(intent)!!,
            if (ActivityRecognitionResult.hasResult(intent)) ActivityRecognitionResult.extractResult(intent) else null)
    }
}
