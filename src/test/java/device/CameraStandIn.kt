/*
 * Stand-in for the device camera, which Robolectric has none of: a Robolectric shadow of
 * android.hardware.Camera that focuses at once and takes a plain white picture (a JPEG), and of
 * TextureView, whose surface becomes available once the view is attached (a device's GPU makes
 * it; Robolectric draws without one), so that a camera preview starts. The start and the tests
 * that take receipt pictures with the camera name both in their @Config(shadows) and call
 * deviceCamera() (one back camera).
 */
package device

import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.view.TextureView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowTextureView
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector
import java.io.ByteArrayOutputStream

/** The device's camera: one on its back, mounted upright (Robolectric's device has none). */
fun deviceCamera() {
    ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply {
        facing = Camera.CameraInfo.CAMERA_FACING_BACK
        orientation = 0
    })
    shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true)
}

@Implements(Camera::class)
class CameraStandIn : ShadowCamera() {
    @RealObject
    private lateinit var camera: Camera

    @Implementation
    override fun autoFocus(callback: Camera.AutoFocusCallback?) {
        callback?.onAutoFocus(true, camera)
    }

    @Implementation
    override fun takePicture(shutter: Camera.ShutterCallback?, raw: Camera.PictureCallback?, jpeg: Camera.PictureCallback?) {
        shutter?.onShutter()
        raw?.onPictureTaken(null, camera)
        jpeg?.onPictureTaken(picture(), camera)
    }

    @Implementation
    protected fun setPreviewTexture(texture: SurfaceTexture?) {
    }

    /** A white page. */
    private fun picture(): ByteArray {
        val bitmap = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
    }
}

@Implements(TextureView::class)
class TextureViewStandIn : ShadowTextureView() {
    @RealObject
    private lateinit var view: TextureView

    @Implementation
    protected fun setSurfaceTextureListener(listener: TextureView.SurfaceTextureListener?) {
        reflector(TextureViewReflector::class.java, view).setSurfaceTextureListener(listener)
        listener ?: return
        view.post { listener.onSurfaceTextureAvailable(SurfaceTexture(0), view.width, view.height) }
    }

    @ForType(TextureView::class)
    private interface TextureViewReflector {
        @Direct
        fun setSurfaceTextureListener(listener: TextureView.SurfaceTextureListener?)
    }
}
