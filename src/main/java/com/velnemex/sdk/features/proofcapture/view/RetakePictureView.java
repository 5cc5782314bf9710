/*
 * Builds the retake prompt. Each constructor calls init, which inflates the layout into this view,
 * applies padding and background from resources, underlines the whole button label and registers
 * an accessibility click text on the view itself.
 */
package com.velnemex.sdk.features.proofcapture.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.velnemex.sdk.R;
import com.velnemex.sdk.extensions.AccessibilityExtensionKt;

public class RetakePictureView extends ConstraintLayout {

    public RetakePictureView(Context context) {
        super(context);
        init();
    }

    public RetakePictureView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RetakePictureView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_retake_picture, this);

        // The padding is symmetric: the horizontal value goes to left and right, and the vertical
        // value to top and bottom.
        int paddingHorizontal = getResources().getDimensionPixelOffset(R.dimen.shm_retake_picture_view_padding_horizontal);
        int paddingVertical = getResources().getDimensionPixelOffset(R.dimen.shm_retake_picture_view_padding_vertical);
        setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);

        setBackgroundResource(R.drawable.retake_picture_background);

        TextView buttonTextView = findViewById(R.id.retake_picture_view_button_text_view);
        if (buttonTextView.getText() != null) {
            // Wraps the label set by the layout and spans its full length, so a 6-character label
            // gets one underline from 0 to 6. The null check skips this when there is no text.
            SpannableString content = new SpannableString(buttonTextView.getText());
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            buttonTextView.setText(content);
        }

        AccessibilityExtensionKt.setAccessibiliyClick(this, R.string.shm_proof_capture_retake_infobox_instructions_tap_accessibility_android);
    }
}
