/*
 * Wraps one legacy android.hardware.Camera: it opens the camera lazily, sets focus and the preview
 * callback, and captures frames as RxJava Singles. The expected order is getCamera to open it,
 * getPreviewCallbackPicture if frames are wanted, setCameraOrientation, startCamera, then
 * takePicture; releaseCamera or switchCamera resets the state. The safeToTakePicture flag is
 * shared by takePicture, its one-shot focus callback and the capture callback. A null
 * mAutofocusHandler is the signal that stops the periodic refocus loop.
 */
package com.velnemex.sdk.core.managers;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;

import com.velnemex.sdk.core.errors.exceptions.ShmCameraNotAvailableException;
import com.velnemex.sdk.core.errors.exceptions.ShmUnsafeTakePictureException;
import com.velnemex.sdk.core.model.sharedentities.offer.ShmCameraFacing;
import com.velnemex.sdk.core.model.upload.Picture;
import com.velnemex.sdk.helpers.CameraHelper;

import io.reactivex.subjects.PublishSubject;

import java.util.List;

import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;

public class CameraManager {

    public final static String TAG = CameraManager.class.getSimpleName();
    /**
     * Delay between manual focus cycles when only FOCUS_MODE_AUTO is supported.
     */
    public final long REFRESH_MANUAL_FOCUS_IN_MILLISECOND = 1000;
    public int mCameraId;
    public Handler mAutofocusHandler;
    public Camera mCamera;
    public PublishSubject<Picture> mPictureTaken;
    public int mCameraOrientation;
    public int mCaptureDuration;
    /**
     * Latest preview frame with the camera that produced it; new subscribers get the last frame,
     * and the subject completes on release.
     */
    public BehaviorSubject<Pair<byte[], Camera>> mPreviewCallbackPicture;
    /**
     * True only between startCamera and the start of a capture or BehaviorSubject release; it keeps takePicture
     * calls from overlapping.
     */
    public boolean safeToTakePicture = false;

    public CameraManager(ShmCameraFacing facing) {
        // Only picks the id; getCamera opens the camera later.
        mCameraId = CameraHelper.getCameraId(facing);
    }

    /**
     * Every second, runs autoFocus and reschedules from its callback, or reschedules at once if
     * autoFocus throws. The null check ends the loop once releaseCamera, switchCamera or
     * takePicture clears the handler.
     */
    private void scheduleAutoFocus() {
        mAutofocusHandler.postDelayed(() -> {
            if (null == mAutofocusHandler) {
                return;
            }
            try {
                mCamera.autoFocus((bool, camera) -> {
                    scheduleAutoFocus();
                });
            } catch (RuntimeException ex) {
                scheduleAutoFocus();
            }
        }, REFRESH_MANUAL_FOCUS_IN_MILLISECOND);
    }

    /**
     * Installs the frame forwarder only if a subject already exists, so getPreviewCallbackPicture
     * must be called before startCamera for frames to flow.
     */
    private void setPreviewCallback() {
        if (mPreviewCallbackPicture == null) {
            return;
        }

        mCamera.setPreviewCallback((bytes, camera) -> {
            // Checked per frame because stopPreviewCallbackPicture may clear the subject while the
            // camera still delivers frames.
            if (null != mPreviewCallbackPicture) {
                mPreviewCallbackPicture.onNext(new Pair<>(bytes, camera));
            }
        });
    }

    public Camera getCamera() {
        if (mCamera == null) {
            // Opens on the first call only; a failed open leaves mCamera null, so the next call
            // tries again.
            mCamera = CameraHelper.getCameraInstance(mCameraId);
            if (mCamera == null) {
                Log.d("testing", "camera unavailable ..");
            }
        }
        return mCamera;
    }

    public int getCameraId() {
        return mCameraId;
    }

    public int getCameraOrientation() {
        return mCameraOrientation;
    }

    public int getCaptureDuration() {
        return mCaptureDuration;
    }

    public PublishSubject<Picture> getPictureTaken() {
        if (null == mPictureTaken) {
            mPictureTaken = PublishSubject.create();
        }
        return mPictureTaken;
    }

    public BehaviorSubject<Pair<byte[], Camera>> getPreviewCallbackPicture() {
        if (null != mPreviewCallbackPicture) {
            return mPreviewCallbackPicture;
        }
        mPreviewCallbackPicture = BehaviorSubject.create();
        return mPreviewCallbackPicture;
    }

    public boolean hasAutoFocus() {
        // Reads mCamera directly, so the camera must already be open.
        List<String> focusModes = mCamera.getParameters().getSupportedFocusModes();
        return (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
                || focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO));
    }

    public boolean hasContinuousAutoFocus() {
        Camera camera = getCamera();
        if (camera == null) {
            return false;
        }
        List<String> focusModes = camera.getParameters().getSupportedFocusModes();
        return focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
    }

    public void releaseCamera() {
        if (mCamera == null) {
            return;
        }

        // Preview is stopped and the callback detached before release so no frame arrives on a
        // released camera. Clearing the handler ends the focus loop, and the frame subject is
        // completed last.
        mCamera.stopPreview();
        mCamera.setPreviewCallback(null);
        mCamera.release();
        mCamera = null;
        safeToTakePicture = false;
        mAutofocusHandler = null;

        stopPreviewCallbackPicture();
    }

    public void setAutoFocus() {
        // Any running focus is cancelled before the mode changes. Continuous mode is preferred
        // because the hardware then refocuses itself; auto mode needs the manual one-second loop.
        mCamera.cancelAutoFocus();
        Camera.Parameters parameters = mCamera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            Log.d(CameraManager.TAG, "auto focus mode: continous");
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            Log.d(CameraManager.TAG, "auto focus mode: auto");
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            mAutofocusHandler = new Handler();
            scheduleAutoFocus();
        } else {
            Log.d(CameraManager.TAG, "no auto focus");
        }
        // The parameters object is a copy; nothing changes on the device until it is written back
        // here.
        mCamera.setParameters(parameters);
    }

    public void setCameraOrientation(Activity activity) {
        // Stores the computed angle for getCameraOrientation and applies it to the preview; this
        // needs an open camera.
        mCameraOrientation = CameraHelper.getCameraDisplayOrientation(activity, mCameraId);
        mCamera.setDisplayOrientation(mCameraOrientation);
    }

    public void setCaptureDuration(int captureDuration) {
        mCaptureDuration = captureDuration;
    }

    public void startCamera() {
        // Does nothing if getCamera has not opened a camera, which leaves safeToTakePicture false.
        if (mCamera == null) {
            return;
        }

        setAutoFocus();
        setPreviewCallback();

        mCamera.startPreview();

        safeToTakePicture = true;
    }

    public void stopPreviewCallbackPicture() {
        if (mPreviewCallbackPicture != null) {
            // Completing lets subscribers finish; the next getPreviewCallbackPicture creates a
            // fresh subject.
            mPreviewCallbackPicture.onComplete();
            mPreviewCallbackPicture = null;
        }
    }

    /**
     * Releases without stopping preview or completing the frame subject. The next getCamera opens
     * the newly chosen id, and startCamera must run again before a capture is allowed.
     */
    public void switchCamera(ShmCameraFacing facing) {
        if (mCamera != null) {
            mCamera.release();
        }
        mCamera = null;
        safeToTakePicture = false;
        mAutofocusHandler = null;
        mCameraId = CameraHelper.getCameraId(facing);
    }

    public Single<Pair<byte[], Camera>> takePicture() {
        // Work starts on subscribe. With focus support, focus is cancelled, the manual loop is
        // stopped for good, and the shot is taken in the one-shot focus callback; without it, the
        // shot is taken directly. Either way the flag is cleared during capture and set again when
        // the image callback arrives, so a second call meanwhile fails with
        // ShmUnsafeTakePictureException.
        return Single.create(emitter -> {
            if (hasAutoFocus()) {
                mCamera.cancelAutoFocus();
                mAutofocusHandler = null;
                Camera.AutoFocusCallback callback = new OneShotAutoFocusCallback(this, emitter);
                mCamera.autoFocus(callback);
            } else {
                if (!safeToTakePicture) {
                    emitter.onError(new ShmUnsafeTakePictureException());
                    return;
                }

                safeToTakePicture = false;
                mCamera.takePicture(null, null, (data, camera) -> {
                    emitter.onSuccess(new Pair<>(data, camera));

                    safeToTakePicture = true;
                });
            }
        });
    }

    /**
     * Only the first focus report for one request acts, so the Single gets at most one result.
     */
    private static class OneShotAutoFocusCallback implements Camera.AutoFocusCallback {
        public boolean hasBeenCalled = false;
        public final SingleEmitter subscriber;
        public final CameraManager cameraManager;

        public OneShotAutoFocusCallback(CameraManager cameraManager, SingleEmitter subscriber) {
            this.cameraManager = cameraManager;
            this.subscriber = subscriber;
        }

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (hasBeenCalled) {
                return;
            }
            hasBeenCalled = true;
            if (camera == null) {
                subscriber.onError(new ShmCameraNotAvailableException());
                return;
            }
            // Checked after focus completes, because releaseCamera or another capture may have
            // cleared the flag while focusing.
            if (!cameraManager.safeToTakePicture) {
                subscriber.onError(new ShmUnsafeTakePictureException());
                return;
            }

            cameraManager.safeToTakePicture = false;

            camera.takePicture(null, null, (data, takePictureCamera) -> {
                subscriber.onSuccess(new Pair<>(data, takePictureCamera));

                cameraManager.safeToTakePicture = true;
            });
        }
    }
}
