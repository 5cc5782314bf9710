/*
 * Stateless mapping step that hands each camera to NewCameraPreview.configureCamera and then
 * passes the same camera on, so one shared instance serves every chain.
 */
package app.proof.camera;

import android.hardware.Camera;

import com.velnemex.sdk.features.proofcapture.view.NewCameraPreview;

import io.reactivex.functions.Function;

public final class NewCameraPreviewConfigurer implements Function<Camera, Camera> {
    public static final NewCameraPreviewConfigurer INSTANCE = new NewCameraPreviewConfigurer();

    private NewCameraPreviewConfigurer() {}

    @Override
    public final Camera apply(Camera camera) throws Exception {
        NewCameraPreview.configureCamera(camera);
        return camera;
    }
}
