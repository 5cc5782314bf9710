/*
 * Inflates its layout once, caches four child views and starts in STATE_INIT. setState is the
 * single entry point. It first hides and cancels the circular progress, then picks a colour, icon
 * and text for the state. It applies the colour as the stroke of both background shapes and as the
 * icon's tint. Only STATE_DONT_MOVE_LOADING shows the progress and restarts it with this view as
 * its listener; the run's length comes from setCaptureDuration, which takes effect at the next
 * start.
 */
package com.velnemex.sdk.features.commons.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.velnemex.sdk.R;

import androidx.core.content.ContextCompat;

/**
 * Box showing ContextCompat color, icon and label per capture state. In STATE_DONT_MOVE_LOADING it runs a
 * circular progress and forwards its callbacks to the LoaderListener.
 */
public class ReceiptStateBoxView extends ConstraintLayout implements CircularProgressView.ProgressListener {

    /**
     * Any value outside these six falls to the default branch of setState, exactly like
     * STATE_INIT.
     */
    public static final int STATE_INIT			= 0;
    public static final int STATE_ERROR			= 1;
    public static final int STATE_WARNING		= 2;
    public static final int STATE_DONT_MOVE		= 3;
    public static final int STATE_DONT_MOVE_LOADING	= 4;
    public static final int STATE_ACCEPT		= 5;

    public ImageView			mCircleImageView;
    public View                 mShape;
    public TextView			mStateTextView;
    public LoaderListener		mLoaderListener;
    public CircularProgressView mCircularProgressView;

    public interface LoaderListener {
        void	onFinishSoon();
        void	onFinish();
    }

    public ReceiptStateBoxView(Context context) {
        super(context);
        init(context);
    }

    public ReceiptStateBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ReceiptStateBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.view_receipt_state_box, this);
        mCircularProgressView	= findViewById(R.id.receipt_state_box_circular_receipt_progressbar);
        mCircleImageView		= findViewById(R.id.receipt_state_box_circle_state);
        mStateTextView			= findViewById(R.id.receipt_state_box_circular_state_text_view);
        mShape                  = findViewById(R.id.receipt_state_box_shape);
        setState(STATE_INIT);
    }

    private void setColor(int newColor) {
        Context context                     = getContext();
        // The dimension in pixels is truncated to an int for setStroke.
        int     strokeWidth	                = (int)getResources().getDimension(R.dimen.shm_receipt_state_box_stroke_width);
        int     color	                    = ContextCompat.getColor(context, newColor);

        // The layout must give both the circle image and the shape a GradientDrawable background,
        // or these casts throw ClassCastException.
        GradientDrawable backgroundGradientCircle	= (GradientDrawable)mCircleImageView.getBackground();
        backgroundGradientCircle.setStroke(strokeWidth, color);
        // SRC_IN paints the icon's opaque pixels in the state colour and keeps its transparency.
        mCircleImageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        GradientDrawable backgroundGradientShape	= (GradientDrawable)mShape.getBackground();
        backgroundGradientShape.setStroke(strokeWidth, color);
    }

    private void setIcon(int newImageRessourceId) {
        mCircleImageView.setImageResource(newImageRessourceId);
    }

    private void setText(int newTextRessourceId) {
        mStateTextView.setText(newTextRessourceId);
    }

    public void	setLoaderListener(LoaderListener loaderListener) {
        mLoaderListener = loaderListener;
    }

    public void	setCaptureDuration(int captureDuration) {
        mCircularProgressView.setAnimationDuration(captureDuration);
    }

    public void setState(int stateType) {

        // These defaults apply to STATE_INIT and unknown states. The transparent colour resource
        // used as the image means STATE_DONT_MOVE and STATE_DONT_MOVE_LOADING show no icon.
        int	color   	    = R.color.shm_receipt_state_box_default;
        int	iconId		    = android.R.color.transparent;
        int	textId		    = R.string.shm_proof_capture_state_box_no_receipt_label;

        // Resetting first stops the animation whenever the view leaves the loading state. Setting
        // STATE_DONT_MOVE_LOADING again restarts the sweep from 0.
        mCircularProgressView.setVisibility(View.GONE);
        mCircularProgressView.stopProgression();

        switch (stateType) {
            case STATE_ERROR:
                color   	= R.color.shm_receipt_state_box_error;
                iconId  	= R.drawable.cross_error_icon;
                textId  	= R.string.shm_proof_capture_state_box_receipt_wrong_perspective_label;
                break ;
            case STATE_WARNING:
                color   	= R.color.shm_receipt_state_box_warning;
                iconId  	= R.drawable.cross_error_icon;
                textId  	= R.string.shm_proof_capture_state_box_receipt_too_far_label;
                break ;
            case STATE_DONT_MOVE:
                color   	= R.color.shm_receipt_state_box_valid;
                textId  	= R.string.shm_proof_capture_state_box_dont_move_label;
                break ;
            case STATE_DONT_MOVE_LOADING:
                color   	= R.color.shm_receipt_state_box_valid;
                textId  	= R.string.shm_proof_capture_state_box_dont_move_label;
                mCircularProgressView.setVisibility(View.VISIBLE);
                // This view relays the progress callbacks to mLoaderListener through the two
                // methods below.
                mCircularProgressView.setProgressListener(this);
                mCircularProgressView.startProgression();
                break ;
            case STATE_ACCEPT:
                color   	= R.color.shm_receipt_state_box_valid;
                iconId  	= R.drawable.check_success_icon;
                textId  	= R.string.shm_proof_capture_state_box_picture_taken_label;
                break ;
            default:
                iconId  	= R.drawable.mark_init_icon;
                break ;
        }
        setColor(color);
        setText(textId);
        setIcon(iconId);
    }

    @Override
    public void onProgressFinishesSoon() {
        // mLoaderListener must be set before the loading state reaches 350 degrees; there is no
        // null check here.
        mLoaderListener.onFinishSoon();
    }

    @Override
    public void onProgressFinished() {
        mLoaderListener.onFinish();
    }
}
