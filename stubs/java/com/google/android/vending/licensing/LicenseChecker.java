// Stand-in for the Play licensing library's checker (not served by any registry here). There is
// no licence server: every check is refused. The policy is told NOT_LICENSED with no response
// data, and the callback's dontAllow runs on a background thread, as the real checker's does.
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
    private final Policy mPolicy;

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
        mPolicy = policy;
    }

    public synchronized void checkAccess(final LicenseCheckerCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mPolicy.processServerResponse(Policy.NOT_LICENSED, null);
                callback.dontAllow(Policy.NOT_LICENSED);
            }
        }, "LicenseChecker").start();
    }

    public synchronized void onDestroy() {
    }
}
