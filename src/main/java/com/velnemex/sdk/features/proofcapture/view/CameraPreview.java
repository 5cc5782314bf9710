/*
 * Shows the camera preview on a SurfaceView whose width follows the preview aspect ratio. Surface
 * callbacks drive the camera. Creation attaches the holder. A size change reconfigures preview and
 * picture sizes on an io thread, then attaches the holder and starts the camera on the main
 * thread. Destruction disposes that pending work. Only the constructor that takes a CameraManager
 * sets the manager and registers the callbacks.
 */
package com.velnemex.sdk.features.proofcapture.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.velnemex.sdk.core.managers.CameraManager;
import com.velnemex.sdk.helpers.CameraHelper;
import com.velnemex.sdk.helpers.LoggerHelper;

import java.io.IOException;

import io.reactivex.disposables.Disposable;
import io.reactivex.Single;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    public CameraManager mCameraManager;
    public SurfaceHolder mHolder;
    public Disposable mDisposable;

    public CameraPreview(Context context, CameraManager cm) {
        super(context);

        mCameraManager = cm;
        initHolder();
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public CameraPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Both sizes are picked from the camera's supported lists for the same target, and the
     * parameters are applied with JPEG quality 70.
     */
    public static Camera configureCamera(final int w, final int h, Camera c) throws Exception {

        // Stop errors are ignored, so configuration also goes ahead when no preview is running.
        try {
            c.stopPreview();
        } catch (Exception e) {
        }

        // The target width is half of w but at least 1280, and the height keeps the h/w ratio:
        // w=1920, h=1080 gives 1280 by 720. A zero w throws ArithmeticException.
        int screenWidth = Math.max(w / 2, 1280);
        int screenHeight = h * screenWidth / w;

        Camera.Parameters params = c.getParameters();

        Camera.Size previewSize = CameraHelper.getOptimalSize(params.getSupportedPreviewSizes(), screenHeight, screenWidth);
        Camera.Size pictureSize = CameraHelper.getOptimalSize(params.getSupportedPictureSizes(), screenHeight, screenWidth);

        params.setPreviewSize(previewSize.width, previewSize.height);
        params.setPictureSize(pictureSize.width, pictureSize.height);

        params.setJpegQuality(70);
        c.setParameters(params);

        return c;
    }

    public void initHolder() {
        mHolder = getHolder();
        mHolder.addCallback(this);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);

        // The measured width is the measured height times the preview's short-to-long side ratio:
        // a 1280x720 preview with height 1920 gives width 1080.
        Camera.Size previewSize = CameraHelper.getOptimalSize(mCameraManager.getCamera().getParameters().getSupportedPreviewSizes(), width, height);

        float scale = previewSize.height < previewSize.width ? (float) previewSize.height / previewSize.width : (float) previewSize.width / previewSize.height;

        setMeasuredDimension((int) (scale * height), height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mCameraManager.getCamera().setPreviewDisplay(holder);
        } catch (IOException e) {
            LoggerHelper.log("Error setting camera preview: " + e.getMessage());
        }
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        if (holder.getSurface() == null) {
            return;
        }

        // Single.just reads the camera on the calling thread; only configureCamera runs on io. The
        // surface width and height are passed in swapped order, as configureCamera(h, w).
        mDisposable = Single.just(mCameraManager.getCamera())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(camera -> configureCamera(h, w, camera))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(camera -> {
                    try {
                        camera.setPreviewDisplay(holder);
                        mCameraManager.startCamera();
                    } catch (Exception e) {
                        LoggerHelper.log("Error starting camera preview: " + e.getMessage());
                    }
                }, Throwable::printStackTrace);

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Disposing drops a pending configuration result, so the destroyed holder is not attached
        // afterwards.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }
}
