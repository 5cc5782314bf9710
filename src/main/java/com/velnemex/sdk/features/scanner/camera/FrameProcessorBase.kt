/*
 * process drops every frame that arrives while busy is set. It sends the rest as NV21 images to
 * the subclass's detectInImage and passes the task's outcome to onSuccess or onFailure.
 */
package com.velnemex.sdk.features.scanner.camera

import com.google.android.gms.tasks.Task
import com.google.mlkit.common.MlKit
import com.google.mlkit.vision.common.InputImage
import java.nio.ByteBuffer

/** Runs a detector on each camera frame and hands its results on, one frame at a time. */
abstract class FrameProcessorBase<T> : FrameProcessor {

    private var busy = false

    override fun process(data: ByteBuffer, frameMetadata: FrameMetadata, graphicOverlay: GraphicOverlay) {
        if (busy) return
        busy = true
        // An IllegalStateException thrown by MlKit.initialize is ignored, and processing
        // continues.
        try { MlKit.initialize(graphicOverlay.context.applicationContext) } catch (alreadyInitialized: IllegalStateException) { }
        val image = InputImage.fromByteBuffer(data, frameMetadata.width, frameMetadata.height, frameMetadata.rotation, InputImage.IMAGE_FORMAT_NV21)
        // Both listeners clear busy before calling the subclass, so the next frame is accepted
        // after either outcome.
        detectInImage(image)
                .addOnSuccessListener { results -> busy = false; onSuccess(image, results, graphicOverlay) }
                .addOnFailureListener { e -> busy = false; onFailure(e) }
    }

    protected abstract fun detectInImage(image: InputImage): Task<T>

    protected abstract fun onSuccess(image: InputImage, results: T, graphicOverlay: GraphicOverlay)

    protected abstract fun onFailure(e: Exception)
}
