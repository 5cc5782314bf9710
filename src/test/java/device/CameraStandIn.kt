/*
 * Stand-in for the device camera, which Robolectric has none of: a Robolectric shadow of
 * android.hardware.Camera that focuses at once, takes a plain white picture (a JPEG) and, while its
 * preview runs, gives the preview callback a frame (NV21) every 100 ms of what it sees: a white page,
 * or the barcode held up to it ([barcodeInView]); and of TextureView and SurfaceView, whose surface
 * becomes available once the view is attached (a device's GPU makes it; Robolectric draws without
 * one), so that a camera preview starts. The start and the tests that take receipt pictures or scan
 * barcodes with the camera name them in their @Config(shadows) and call deviceCamera() (one back camera).
 * And for the device's gallery app and media store: the media store's provider serves the device's pictures
 * (image files), and the gallery answers an image pick with the one the user chose (galleryPick).
 */
package device

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.view.SurfaceView
import android.view.TextureView
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowSurfaceView
import org.robolectric.shadows.ShadowTextureView
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector
import java.io.ByteArrayOutputStream
import java.io.File

/** The device's camera: one on its back, mounted upright (Robolectric's device has none). */
fun deviceCamera() {
    ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply {
        facing = Camera.CameraInfo.CAMERA_FACING_BACK
        orientation = 0
    })
    shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true)
}

/** The digits of the barcode held up to the camera (a product's), or null: the camera sees a white page. */
var barcodeInView: String? = null

/** The pictures on the device, as its media store lists them (content://media/external/images/media/N, N from 1): image files. */
val galleryPictures = mutableListOf<File>()

/** The device's gallery and media store (Robolectric's device has neither), with no pictures yet. */
fun deviceGallery() {
    galleryPictures.clear()
    Robolectric.setupContentProvider(MediaStoreStandIn::class.java, MediaStore.AUTHORITY)
}

/** The gallery's answer to an image pick (ACTION_PICK) once the user chose [picture] (an image file) there: its media store URI. */
fun galleryPick(picture: File): Intent {
    if (picture !in galleryPictures) galleryPictures += picture
    return Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, galleryPictures.indexOf(picture) + 1L))
}

/** The media store's provider: a picture's path and orientation (upright), and its content. */
class MediaStoreStandIn : ContentProvider() {
    private fun picture(uri: Uri) = galleryPictures[ContentUris.parseId(uri).toInt() - 1]
    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
        MatrixCursor(arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION))
            .apply { addRow(arrayOf(ContentUris.parseId(uri), picture(uri).path, 0)) }
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(picture(uri), ParcelFileDescriptor.MODE_READ_ONLY)
    override fun getType(uri: Uri) = if (uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI) "vnd.android.cursor.dir/image" else "image/" + picture(uri).extension.replace("jpg", "jpeg")
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
}

@Implements(Camera::class)
class CameraStandIn : ShadowCamera() {
    @RealObject
    private lateinit var camera: Camera
    private var previews = 0

    @Implementation
    override fun startPreview() {
        super.startPreview()
        nextFrame(++previews)
    }

    /** The preview's next frame, 100 ms on, while this preview runs. */
    private fun nextFrame(preview: Int) {
        Handler(Looper.getMainLooper()).postDelayed({
            if (preview == previews && isPreviewing && !isReleased) {
                invokePreviewCallback(frame())
                nextFrame(preview)
            }
        }, 100)
    }

    /** A preview frame (NV21): a white page, with the barcode in view across its middle (UPC-A, EAN-13, EAN-8 by its length, or Code 128). */
    private fun frame(): ByteArray {
        val size = camera.parameters.previewSize
        val frame = ByteArray(size.width * size.height * 3 / 2) { if (it < size.width * size.height) -1 else -128 }
        barcodeInView?.let { digits ->
            val format = when (digits.length) { 12 -> BarcodeFormat.UPC_A; 13 -> BarcodeFormat.EAN_13; 8 -> BarcodeFormat.EAN_8; else -> BarcodeFormat.CODE_128 }
            val bars = MultiFormatWriter().encode(digits, format, size.width * 3 / 4, size.height / 2)
            val left = (size.width - bars.width) / 2
            val top = (size.height - bars.height) / 2
            for (y in 0 until bars.height) for (x in 0 until bars.width) if (bars[x, y]) frame[(top + y) * size.width + left + x] = 0
        }
        return frame
    }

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

@Implements(SurfaceView::class)
class SurfaceViewStandIn : ShadowSurfaceView() {
    @RealObject
    private lateinit var view: SurfaceView

    @Implementation
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        view.post { fakeSurfaceHolder.callbacks.toList().forEach { it.surfaceCreated(view.holder) } }
    }
}
