package com.velnemex.sdk.features.scanner.camera

import android.hardware.Camera

/**
 * Passes every preview frame to the wrapped function.
 */
class PreviewCallbackWrapper(private val function: (ByteArray?, Camera?) -> Unit) : Camera.PreviewCallback {

    /**
     * Null data or camera is passed through unchanged, so the function must accept nulls.
     */
    override fun onPreviewFrame(data: ByteArray?, camera: Camera?) {
        function(data, camera)
    }
}
