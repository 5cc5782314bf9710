package com.velnemex.sdk.core.managers;

import android.hardware.Camera;
import android.util.Pair;

import com.velnemex.sdk.core.errors.exceptions.ShmCameraNotAvailableException;
import com.velnemex.sdk.core.errors.exceptions.ShmUnsafeTakePictureException;

import io.reactivex.SingleEmitter;

/**
 * One-shot autofocus callback for takePicture. It drives a single capture and gives the subscriber
 * at most one result.
 */
public class CameraManager$1 implements Camera.AutoFocusCallback {
    public boolean hasBeenCalled = false;
    public final SingleEmitter subscriber;
    public final CameraManager cameraManager;

    public CameraManager$1(CameraManager cameraManager, SingleEmitter subscriber) {
        this.cameraManager = cameraManager;
        this.subscriber = subscriber;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // Autofocus may report more than once; later reports are ignored so the subscriber gets
        // only one terminal event.
        if (hasBeenCalled) {
            return;
        }
        hasBeenCalled = true;
        if (camera == null) {
            subscriber.onError(new ShmCameraNotAvailableException());
            return;
        }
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
