/*
 * Stand-in for card.io's scanner activity (io.card:android-sdk 5.5.1 is served and its other classes are
 * used): the served class's bytecode has no stack map frames, so a JVM refuses to load it, and its card
 * reader is native code that cannot run on a JVM. This entry point replaces the library's: no camera
 * reading here, so canReadCardWithCamera() says so and a started scan ends at once, cancelled.
 */
package io.card.payment;

import android.app.Activity;
import android.os.Bundle;

public final class CardIOActivity extends Activity {
    /** The native card reader cannot run here. */
    public static boolean canReadCardWithCamera() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
