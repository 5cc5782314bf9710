/*
 * A tappable two-option switch between manual and automatic camera capture that starts in
 * automatic mode. Each tap on the whole view flips the mode through setCurrentMode, which dims the
 * unselected label and updates the accessibility description and click label. It also tells the
 * listener which mode was left.
 */
package com.velnemex.sdk.features.proofcapture.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnemex.sdk.R;
import com.velnemex.sdk.extensions.AccessibilityExtensionKt;

public class CameraModeSelectorView extends LinearLayout {

    public static final int MODE_MANUAL = 1;
    public static final int MODE_AUTO = 2;

    public TextView mManualModeTextView;
    public TextView mAutoModeTextView;
    public ModeListener mModeListener;

    /**
     * Starts as 0, which matches neither mode, until init selects MODE_AUTO.
     */
    public int mCurrentMode = 0;

    public CameraModeSelectorView(Context context) {
        super(context);
        init(context);
    }

    public CameraModeSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CameraModeSelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.view_camera_mode_selector, this);
        setOrientation(VERTICAL);

        mManualModeTextView = findViewById(R.id.receipt_capture_manual_mode);
        mAutoModeTextView = findViewById(R.id.receipt_capture_auto_mode);

        // Runs before any listener can be set, so the initial mode is never reported.
        setCurrentMode(MODE_AUTO);

        setOnClickListener(view -> {

            // Any mode other than MODE_MANUAL, including 0, switches to manual; only manual
            // switches back to auto.
            int mode = MODE_MANUAL;

            if (mCurrentMode == MODE_MANUAL) {
                mode = MODE_AUTO;
            }

            setCurrentMode(mode);
        });
    }

    public int getCurrentMode() {
        return mCurrentMode;
    }

    public void setCurrentMode(int currentMode) {

        // The listener is called before the field changes, so it receives the previous mode, not
        // the new one.
        if (mModeListener != null) {
            mModeListener.onModeChanged(mCurrentMode);
        }

        mCurrentMode = currentMode;

        // Any value other than MODE_MANUAL is drawn as auto mode: the selected label at full
        // opacity, the other at 0.7.
        if (mCurrentMode == MODE_MANUAL) {
            mManualModeTextView.setAlpha(1f);
            mAutoModeTextView.setAlpha(0.7f);
            setContentDescription(getContext().getString(R.string.shm_proof_capture_mode_selector_manual_label));
            AccessibilityExtensionKt.setAccessibiliyClick(this, R.string.shm_proof_capture_mode_selector_manual_tap_accessibility_android);
        } else {
            mAutoModeTextView.setAlpha(1f);
            mManualModeTextView.setAlpha(0.7f);
            setContentDescription(getContext().getString(R.string.shm_proof_capture_mode_selector_auto_label));
            AccessibilityExtensionKt.setAccessibiliyClick(this, R.string.shm_proof_capture_mode_selector_auto_tap_accessibility_android);
        }
    }

    public void setModeListener(ModeListener listener) {
        mModeListener = listener;
    }

    public interface ModeListener {
        void onModeChanged(int previousMode);
    }
}
