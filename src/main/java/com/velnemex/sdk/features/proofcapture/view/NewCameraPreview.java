/*
 * Shows the camera preview in a TextureView, scaled to the preview's aspect ratio and cropped to
 * the top, centre or bottom. When the texture becomes available, camera sizes are set from the
 * screen size on an io thread. Then, on the main thread, the crop transform is applied, the
 * texture is attached and the camera is started. The stored disposable is disposed when the
 * texture is destroyed.
 */
package com.velnemex.sdk.features.proofcapture.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.velnemex.sdk.core.managers.CameraManager;
import com.velnemex.sdk.helpers.CameraHelper;
import com.velnemex.sdk.helpers.DeviceHelper;
import com.velnemex.sdk.helpers.LoggerHelper;

import io.reactivex.disposables.Disposable;
import io.reactivex.Single;

public class NewCameraPreview extends TextureView implements TextureView.SurfaceTextureListener {

    public static final int CROP_TOP = 0;
    public static final int CROP_CENTER = 1;
    public static final int CROP_BOTTOM = 2;

    /**
     * One of CROP_TOP, CROP_CENTER or CROP_BOTTOM; any other value crops like CROP_CENTER.
     */
    public int mCropType = CROP_CENTER;

    public CameraManager mCameraManager;
    public Disposable mDisposable;

    public NewCameraPreview(Context context, CameraManager cm, int cropType) {
        super(context);

        mCameraManager = cm;
        mCropType = cropType;

        setSurfaceTextureListener(this);
    }

    public NewCameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewCameraPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static Camera configureCamera(Camera c) throws Exception {

        try {
            c.stopPreview();
        } catch (Exception e) {
        }

        int h = DeviceHelper.getScreenHeight();
        int w = DeviceHelper.getScreenWidth();
        // The target's long side is half the screen height but at least 1280, and the short side
        // keeps the screen ratio: a 1080x1920 screen gives 1280 by 720.
        int screenWidth = Math.max(h / 2, 1280);
        int screenHeight = w * screenWidth / h;

        Camera.Parameters params = c.getParameters();

        Camera.Size previewSize = CameraHelper.getOptimalSize(params.getSupportedPreviewSizes(), screenHeight, screenWidth);
        Camera.Size pictureSize = CameraHelper.getOptimalSize(params.getSupportedPictureSizes(), screenHeight, screenWidth);

        params.setPreviewSize(previewSize.width, previewSize.height);
        params.setPictureSize(pictureSize.width, pictureSize.height);

        params.setJpegQuality(70);
        c.setParameters(params);

        return c;
    }

    private void updateTextureMatrix(int w, int h) {
        Camera c = mCameraManager.getCamera();

        // Stretches the texture vertically so its height equals the width times the preview's
        // width-to-height ratio, while scaleX stays 1. Example: w=1080 and h=1600 with a 1280x720
        // preview give newHeight 1920 and scaleY 1.2.
        int newHeight = (int) (w * ((float) c.getParameters().getPreviewSize().width / c.getParameters().getPreviewSize().height));
        int newWidth = w;
        float scaleY = ((float) newHeight) / ((float) h);
        float scaleX = 1;
        int centerX = newWidth / 2;
        int centerY = 0;
        // The pivot row stays fixed while scaling. Top keeps the top edge and cuts the overflow at
        // the bottom, bottom does the reverse, and centre splits the overflow evenly.
        switch (mCropType) {
            case CROP_TOP:
                centerY = 0;
                break;
            case CROP_BOTTOM:
                centerY = h;
                break;
            case CROP_CENTER:
            default:
                centerY = h / 2;
                break;
        }
        Matrix matrix = new android.graphics.Matrix();
        matrix.setScale(scaleX, scaleY, centerX, centerY);

        setTransform(matrix);

        // Fixes the view to the surface size with FrameLayout params, replacing the params it was
        // added with.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
        setLayoutParams(lp);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (surface == null) {
            return;
        }

        // Single.just reads the camera on the calling thread; only configureCamera runs on io, and
        // the transform is applied before the texture is attached.
        mDisposable = Single.just(mCameraManager.getCamera())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(NewCameraPreview::configureCamera)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSuccess(camera -> updateTextureMatrix(width, height))
                .subscribe(camera -> {
                    try {
                        mCameraManager.getCamera().setPreviewTexture(surface);
                        mCameraManager.startCamera();
                    } catch (Exception e) {
                        LoggerHelper.log("Error starting camera preview: " + e.getMessage());
                    }
                }, Throwable::printStackTrace);
    }

    /**
     * Size changes are not handled, so the transform set when the texture became available stays
     * in place.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
