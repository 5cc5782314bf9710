/*
 * start and surfaceCreated both call startIfReady, which starts the camera only when a source is
 * set and the surface exists. The camera therefore opens on whichever of the two comes second.
 */
package com.velnemex.sdk.features.scanner.camera

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.FrameLayout
import java.io.IOException

/** Shows the camera preview of a CameraSource once its surface is ready. */
class CameraSourcePreview(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val surfaceView = SurfaceView(context)
    private var cameraSource: CameraSource? = null
    private var surfaceAvailable = false

    init {
        surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                surfaceAvailable = true
                startIfReady()
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                // Losing the surface only clears the flag; the camera keeps running until stop is
                // called.
                surfaceAvailable = false
            }
        })
        addView(surfaceView)
    }

    @Throws(IOException::class)
    fun start(source: CameraSource) {
        cameraSource = source
        startIfReady()
    }

    fun stop() {
        cameraSource?.stop()
        // Clearing the source stops a later surfaceCreated from restarting the camera.
        cameraSource = null
    }

    @Throws(IOException::class)
    private fun startIfReady() {
        if (surfaceAvailable) cameraSource?.start(surfaceView.holder)
    }
}
