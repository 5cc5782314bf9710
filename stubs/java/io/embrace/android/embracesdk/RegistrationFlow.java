// Stand-in for the Embrace SDK's registration moment, which no registry here serves: logs it.
package io.embrace.android.embracesdk;

import android.util.Log;
import java.util.Map;

public final class RegistrationFlow {
    public void registrationStart(String method, Map<String, Object> properties) {
        Log.d("Embrace", "registration started: " + method);
    }

    public void registrationComplete() {
        Log.d("Embrace", "registration completed");
    }

    public void registrationFail(String message) {
        Log.d("Embrace", "registration failed: " + message);
    }
}
