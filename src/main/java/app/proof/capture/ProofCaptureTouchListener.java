/*
 * Forwards every touch on a view to ProofCaptureActivity.consumeTouch through one shared listener;
 * returning true marks each event as consumed by this listener.
 */
package app.proof.capture;

import android.view.MotionEvent;
import android.view.View;

import com.velnemex.sdk.features.proofcapture.ProofCaptureActivity;

public final class ProofCaptureTouchListener implements View.OnTouchListener {
    public static final ProofCaptureTouchListener INSTANCE = new ProofCaptureTouchListener();

    private ProofCaptureTouchListener() {}

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        ProofCaptureActivity.consumeTouch(v, event);
        return true;
    }
}
