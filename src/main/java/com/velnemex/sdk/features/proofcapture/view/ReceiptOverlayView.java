/*
 * Toggles a capture overlay between a receipt mode and an invoice mode, each with its own icon,
 * label and accessibility text on the selector. Each constructor runs init, which inflates the
 * layout, binds the child views, routes selector taps to switchMode and starts in receipt mode.
 * Receipt mode slides the left and right border views and their labels in from the sides and shows
 * them. Invoice mode slides them out and hides them. mCurrentMode holds the last applied mode and
 * decides the next toggle.
 */
package com.velnemex.sdk.features.proofcapture.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.velnemex.sdk.R;
import com.velnemex.sdk.extensions.AccessibilityExtensionKt;

public class ReceiptOverlayView extends ConstraintLayout {

    public static final int RECEIPT_MODE = 2;
    public static final int INVOICE_MODE = 1;
    /**
     * Length in milliseconds of every slide in both modes.
     */
    public static final int ANIMATION_DURATION = 300;

    public TextView mTextView;
    public ImageView mImageView;
    public View mLeftBorderView;
    public TextView mLeftTextView;
    public View mRightBorderView;
    public TextView mRightTextView;

    public int mCurrentMode = 0;
    private void changeToInvoiceMode() {
        mCurrentMode = INVOICE_MODE;

        mImageView.setImageResource(R.drawable.ic_invoice_overlay);
        mTextView.setText(R.string.shm_proof_capture_overlay_selector_invoice_label);
        // Each mode passes the selector and its own string resource to the accessibility helper,
        // so the selector's text changes with the mode.
        AccessibilityExtensionKt.setAccessibiliyClick(mSelectorView, R.string.shm_proof_capture_overlay_selector_invoice_tap_accessibility_android);


        // animations
        TranslateAnimation leftAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,-1f,Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,0f);
        // The translation above is relative to each view's own width and runs from 0 to -1 width,
        // so a 120 px wide border ends 120 px left of its place. One animation object drives both
        // the border and its label, so they move together.
        leftAnimation.setInterpolator(new AccelerateInterpolator());
        leftAnimation.setDuration(ANIMATION_DURATION);
        mLeftBorderView.setAnimation(leftAnimation);
        mLeftTextView.setAnimation(leftAnimation);

        // Mirror of the left slide: the offset runs from 0 to +1 width, which pushes the right
        // pair toward the right edge.
        TranslateAnimation rightAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,1f,Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,0f);
        rightAnimation.setInterpolator(new AccelerateInterpolator());
        rightAnimation.setDuration(ANIMATION_DURATION);
        mRightBorderView.setAnimation(rightAnimation);
        mRightTextView.setAnimation(rightAnimation);

        // visibilities
        mLeftBorderView.setVisibility(View.GONE);
        mLeftTextView.setVisibility(View.GONE);
        mRightBorderView.setVisibility(View.GONE);
        mRightTextView.setVisibility(View.GONE);
    }

    private void changeToReceiptMode() {
        mCurrentMode = RECEIPT_MODE;

        mImageView.setImageResource(R.drawable.ic_receipt_overlay);
        mTextView.setText(R.string.shm_proof_capture_overlay_selector_receipt_label);
        AccessibilityExtensionKt.setAccessibiliyClick(mSelectorView, R.string.shm_proof_capture_overlay_selector_receipt_tap_accessibility_android);

        // Reverse of the invoice slide: the left pair starts one width to the left and decelerates
        // to 0, and below, the right pair starts at +1.
        TranslateAnimation leftAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,-1f,Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,0f);
        leftAnimation.setInterpolator(new DecelerateInterpolator());
        leftAnimation.setDuration(ANIMATION_DURATION);
        mLeftBorderView.setAnimation(leftAnimation);
        mLeftTextView.setAnimation(leftAnimation);

        TranslateAnimation rightAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,1f,Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,0f);
        rightAnimation.setInterpolator(new DecelerateInterpolator());
        rightAnimation.setDuration(ANIMATION_DURATION);
        mRightBorderView.setAnimation(rightAnimation);
        mRightTextView.setAnimation(rightAnimation);
        // visibilities
        mLeftBorderView.setVisibility(View.VISIBLE);
        mLeftTextView.setVisibility(View.VISIBLE);
        mRightBorderView.setVisibility(View.VISIBLE);
        mRightTextView.setVisibility(View.VISIBLE);
    }




    public View mSelectorView;



    /**
     * Anything other than INVOICE_MODE, including the start value 0, switches to invoice mode, and
     * only INVOICE_MODE switches back to receipt mode.
     */
    public void switchMode() {
        if (mCurrentMode != INVOICE_MODE) {
            changeToInvoiceMode();
        } else {
            changeToReceiptMode();
        }
    }

    public ReceiptOverlayView(Context context) {
        super(context);
        init(context);
    }

    public ReceiptOverlayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ReceiptOverlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setId(R.id.new_receipt_overlay);

        // The layout must be inflated before the findViewById calls below can find the children.
        inflate(context, R.layout.view_receipt_overlay, this);

        mImageView = findViewById(R.id.new_receipt_overlay_selector_image_view);
        mTextView = findViewById(R.id.new_receipt_overlay_selector_text_view);
        mLeftBorderView = findViewById(R.id.new_receipt_overlay_left_view);
        mLeftTextView = findViewById(R.id.new_receipt_overlay_left_text_view);
        mRightBorderView = findViewById(R.id.new_receipt_overlay_right_view);
        mRightTextView = findViewById(R.id.new_receipt_overlay_right_text_view);

        // mSelectorView must be bound before changeToReceiptMode runs, because both mode methods
        // pass it to the accessibility helper.
        mSelectorView = findViewById(R.id.new_receipt_overlay_selector);
        mSelectorView.setOnClickListener(v -> switchMode());

        changeToReceiptMode();
    }
}
