/*
 * Camera screen for receipt capture that stacks a cropped camera preview, a contour overlay and a
 * receipt-state box, and acts as the view for ContourDetectionCameraPresenter. Host code drives
 * capture through startCapture, stopCapture, takePicture, setAutoMode and reset, all forwarded to
 * the presenter. The presenter in turn calls addCamera, drawContour, updateContourPaint and
 * newStateAvailable to update the screen. Every constructor runs initAttributes before init,
 * because init hands the contour Paint to the contour view. The presenter is created last, after
 * the loader listener that calls it is registered.
 */
package com.velnemex.sdk.features.proofcapture.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.velnemex.sdk.R;
import com.velnemex.sdk.core.managers.CameraManager;
import com.velnemex.sdk.core.model.receipt.ReceiptContour;
import com.velnemex.sdk.core.model.receipt.ReceiptState;
import com.velnemex.sdk.features.commons.views.ContourView;
import com.velnemex.sdk.features.commons.views.ReceiptStateBoxView;
import com.velnemex.sdk.features.proofcapture.presenter.ContourDetectionCameraPresenter;
import com.velnemex.sdk.features.proofcapture.presenter.IContourDetectionCameraView;

public class ContourDetectionCameraView extends ConstraintLayout implements IContourDetectionCameraView {

    public static final String TAG = ContourDetectionCameraView.class.getSimpleName();

    // Paint
    public int mStrokeWidth;
    /**
     * The Paint passed to the contour view in init; its stroke width comes from the theme
     * attribute and its colour is changed later by updateContourPaint.
     */
    public Paint mContourPaint;

    // View
    public FrameLayout mCameraFrameLayout;
    public ContourView mContourView;
    public ReceiptStateBoxView mReceiptStateBoxView;
    public TextureView mDebugTextureView;

    // Presenter
    public ContourDetectionCameraPresenter mPresenter;

    // Camera preview
    public View mCameraPreview;

    public ContourDetectionCameraView(Context context) {
        super(context);
        initAttributes(context, null);
        init(context);
    }

    public ContourDetectionCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
        init(context);
    }

    public ContourDetectionCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.view_proof_capture_camera, this);

        mCameraFrameLayout = findViewById(R.id.view_proof_capture_camera_preview);
        mContourView = findViewById(R.id.view_proof_capture_camera_contours_contour_view);
        mReceiptStateBoxView = findViewById(R.id.view_proof_capture_camera_receipt_state_box_view);

        mContourView.setPaint(mContourPaint);
        // When the loader is about to finish, the picture is taken; when it finishes, the box goes
        // to state 5, the same state used for RECEIPT_OK_TAKEN.
        mReceiptStateBoxView.setLoaderListener(new ReceiptStateBoxView.LoaderListener() {
            @Override
            public void onFinish() {
                mReceiptStateBoxView.setState(5);
            }

            @Override
            public void onFinishSoon() {
                mPresenter.takePicture();
            }
        });

        mPresenter = new ContourDetectionCameraPresenter(this);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // attrs is null when called from the one-argument constructor; a missing stroke width
        // falls back to 0, and the TypedArray is recycled even if reading fails.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ContourDetectionCameraView, 0, 0);
        try {
            mStrokeWidth = a.getDimensionPixelOffset(R.styleable.ContourDetectionCameraView_shm_pcc_stroke_width, 0);
        } finally {
            a.recycle();
        }

        mContourPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mContourPaint.setStyle(Paint.Style.STROKE);
        mContourPaint.setStrokeJoin(Paint.Join.ROUND);
        mContourPaint.setStrokeWidth(mStrokeWidth);
    }

    @Override
    public void addCamera(CameraManager cm) {
        // Does nothing without a camera, and builds the preview only once, so repeated calls keep
        // the existing preview until removeCamera clears it.
        if (cm.getCamera() == null) {
            return;
        }

        if (mCameraPreview == null) {
            // Requires the view's context to be an Activity, otherwise the cast throws
            // ClassCastException.
            cm.setCameraOrientation((Activity) getContext());
            mCameraPreview = new NewCameraPreview(getContext(), cm, NewCameraPreview.CROP_TOP);

            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            p.gravity = Gravity.CENTER;
            mCameraPreview.setLayoutParams(p);

            // Index 0 puts the preview beneath any other children of the frame layout.
            mCameraFrameLayout.addView(mCameraPreview, 0);
        }
    }

    @Override
    public void removeCamera() {
        if (mCameraPreview != null) {
            mCameraFrameLayout.removeView(mCameraPreview);
            // Cleared so the next addCamera builds a fresh preview.
            mCameraPreview = null;
        }
    }

    @Override
    public void drawContour(ReceiptContour contour) {
        mContourView.drawContour(contour);
    }

    @Override
    public void cleanContours() {
        mContourView.clean();
    }

    @Override
    public void updateContourPaint(PaintContourData paintContourData) {
        // The colour field is used as a colour resource id and resolved against this view's
        // context.
        mContourPaint.setColor(androidx.core.content.ContextCompat.getColor(getContext(), paintContourData.color));
    }

    @Override
    public void newStateAvailable(ReceiptState state) {
        // Shown first, so every state except DISABLED leaves the box visible; WRONG_PERSPECTIVE
        // and WRONG_ANGLE share state 1.
        mReceiptStateBoxView.setVisibility(View.VISIBLE);

        switch (state) {
            case DISABLED:
                mReceiptStateBoxView.setVisibility(View.GONE);
                break;
            case NO_RECEIPT:
                mReceiptStateBoxView.setState(0);
                break;
            case WRONG_PERSPECTIVE:
                mReceiptStateBoxView.setState(1);
                break;
            case WRONG_ANGLE:
                mReceiptStateBoxView.setState(1);
                break;
            case TOO_FAR:
                mReceiptStateBoxView.setState(2);
                break;
            case RECEIPT_OK:
                mReceiptStateBoxView.setState(3);
                break;
            case RECEIPT_OK_CAPTURE:
                mReceiptStateBoxView.setState(4);
                break;
            case RECEIPT_OK_TAKEN:
                mReceiptStateBoxView.setState(5);
                break;
        }
    }

    @Override
    public void setCaptureDuration(int duration) {
        mReceiptStateBoxView.setCaptureDuration(duration);
    }

    @Override
    public TextureView getDebugTextureView() {
        // Looked up and made visible only on the first request; later calls return the cached
        // view.
        if (mDebugTextureView == null) {
            mDebugTextureView = findViewById(R.id.view_proof_capture_camera_debug_texture_view);
            mDebugTextureView.setVisibility(VISIBLE);
        }

        return mDebugTextureView;
    }

    public void startCapture(CameraManager cm) {
        mPresenter.openSession(cm);
    }

    public void stopCapture() {
        mPresenter.closeSession();
    }

    public void takePicture() {
        mPresenter.takePicture();
    }

    public void setAutoMode(boolean activate) {
        mPresenter.setAutoMode(activate);
    }

    public void reset(ProofCameraItemData data) {
        mPresenter.reset(data);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The presenter receives each new size of this view as its canvas size.
        mPresenter.setCanvasSize(new com.google.android.gms.common.images.Size(w, h));
    }
}
