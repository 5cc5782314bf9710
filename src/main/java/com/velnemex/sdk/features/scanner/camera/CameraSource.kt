/*
 * start opens the camera, gives the GraphicOverlay the preview size, routes preview frames to
 * processingRunnable and posts a ScheduleAutoFocusRunnable. stop undoes this, and release also
 * stops the frame processor. FrameProcessingRunnable keeps only the latest frame and runs the
 * FrameProcessor through the main-looper handler. That handler carries both frame posts and
 * auto-focus posts, and stop clears them together.
 */
package com.velnemex.sdk.features.scanner.camera

import android.hardware.Camera
import android.os.Handler
import android.os.Looper
import android.view.SurfaceHolder
import java.io.IOException
import java.nio.ByteBuffer

/** Opens the back camera, shows its preview and hands each preview frame to the frame processor. */
class CameraSource(private val graphicOverlay: GraphicOverlay) {

    companion object {
        private const val AUTO_FOCUS_INTERVAL_MS = 2000L
    }

    var camera: Camera? = null
        private set

    private val handler = Handler(Looper.getMainLooper())
    private val processingRunnable = FrameProcessingRunnable()
    private var frameProcessor: FrameProcessor? = null

    @Throws(IOException::class)
    fun start(surfaceHolder: SurfaceHolder) {
        if (camera != null) return
        // Camera.open returns null when the device has no back camera; this is turned into an
        // IOException.
        val opened = Camera.open() ?: throw IOException("No camera")
        camera = try {
            opened.apply {
                val size = parameters.previewSize
                graphicOverlay.setFrameSize(size.width, size.height)
                setPreviewDisplay(surfaceHolder)
                setPreviewCallback(PreviewCallbackWrapper { data, camera -> if (data != null && camera != null) SetNextFrameReference(processingRunnable).invoke(data, camera) })
                startPreview()
            }
        } catch (e: Exception) {
            // If setup fails at any step, the opened camera is released and camera stays null, so
            // a later start can try again.
            opened.setPreviewCallback(null)
            opened.release()
            throw e
        }
        scheduleAutoFocus()
    }

    fun stop() {
        // Pending frame and auto-focus posts are dropped before the camera is released.
        handler.removeCallbacksAndMessages(null)
        camera?.apply {
            setPreviewCallback(null)
            stopPreview()
            release()
        }
        camera = null
    }

    fun release() {
        stop()
        frameProcessor?.stop()
    }

    fun setFrameProcessor(processor: FrameProcessor) {
        frameProcessor?.stop()
        frameProcessor = processor
    }

    fun scheduleAutoFocus() {
        if (camera != null) handler.postDelayed(ScheduleAutoFocusRunnable(this), AUTO_FOCUS_INTERVAL_MS)
    }

    /** Keeps the latest preview frame and processes it on the main thread. */
    inner class FrameProcessingRunnable : Runnable {
        private var pendingFrame: ByteArray? = null
        private var pendingSize: Camera.Size? = null

        fun setNextFrame(data: ByteArray, camera: Camera) {
            pendingFrame = data
            pendingSize = camera.parameters.previewSize
            handler.post(this)
        }

        override fun run() {
            // A frame set while this runnable was queued overwrites pendingFrame. The first run to
            // execute clears it, so later queued runs return here.
            val data = pendingFrame ?: return
            val size = pendingSize ?: return
            pendingFrame = null
            frameProcessor?.process(ByteBuffer.wrap(data), FrameMetadata(size.width, size.height, 0), graphicOverlay)
        }
    }
}
