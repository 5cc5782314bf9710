/*
 * A toolbar layout holding the submit, add-picture and capture buttons. They are looked up once at
 * inflation and exposed through getters so other code can attach listeners.
 */
package com.velnemex.sdk.features.proofcapture.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.velnemex.sdk.R;
import com.velnemex.sdk.features.commons.views.CameraCaptureButton;
import com.velnemex.sdk.features.commons.views.TopImageButton;

public class CameraToolbarView extends ConstraintLayout {

    public TopImageButton mSubmitImageButton;
    public TopImageButton mAddPictureImageButton;
    public CameraCaptureButton mCameraCaptureButton;

    public CameraToolbarView(Context context) {
        super(context);
        init(context);
    }

    public CameraToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CameraToolbarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor ends here; a button field stays null if the inflated layout lacks its id.
     */
    private void init(Context context) {
        inflate(context, R.layout.view_camera_toolbar, this);

        mSubmitImageButton = findViewById(R.id.camera_toolbar_submit_image_button);
        mAddPictureImageButton = findViewById(R.id.camera_toolbar_add_picture_image_button);
        mCameraCaptureButton = findViewById(R.id.camera_toolbar_take_picture_image_view);

    }

    /**
     * The getters return the same instances as the public fields, so either route reaches the
     * inflated buttons.
     */
    public TopImageButton getAddPictureImageButton() {
        return mAddPictureImageButton;
    }

    public CameraCaptureButton getCameraCaptureButton() {
        return mCameraCaptureButton;
    }

    public TopImageButton getSubmitImageButton() {
        return mSubmitImageButton;
    }
}
