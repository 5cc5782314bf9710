package com.velnemex.sdk.features.scanner.camera

import android.hardware.Camera
import com.google.android.gms.common.images.Size

/**
 * Stores a preview size and a corresponding picture size. The picture size may be null.
 */
class CameraSizePair(previewSize: Size, pictureSize: Size?) {

    val preview: Size
    val picture: Size?


    init {
        preview = previewSize
        picture = pictureSize
    }

    /**
     * Copies the camera sizes' width and height. A null picture size stays null.
     */
    constructor(previewSize: Camera.Size, pictureSize: Camera.Size?) :
        this(Size(previewSize.width, previewSize.height),
                if (pictureSize != null) Size(pictureSize.width, pictureSize.height) else null)
}
