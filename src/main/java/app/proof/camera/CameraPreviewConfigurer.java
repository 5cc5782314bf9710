/*
 * Adapts camera setup into a reactive mapping step: each camera passed through apply is configured
 * with the stored preview width and height, then returned as the same object so the chain
 * continues.
 */
package app.proof.camera;

import android.hardware.Camera;

import com.velnemex.sdk.features.proofcapture.view.CameraPreview;

import io.reactivex.functions.Function;

public final class CameraPreviewConfigurer implements Function<Camera, Camera> {
    private final int width;
    private final int height;

    public CameraPreviewConfigurer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public final Camera apply(Camera camera) throws Exception {
        CameraPreview.configureCamera(width, height, camera);
        return camera;
    }
}
