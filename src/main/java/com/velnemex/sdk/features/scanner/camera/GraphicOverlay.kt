package com.velnemex.sdk.features.scanner.camera

import android.content.Context
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/** A view over the camera preview that maps frame coordinates to its own. */
class GraphicOverlay(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private var frameWidth = 0
    private var frameHeight = 0

    fun setFrameSize(width: Int, height: Int) {
        frameWidth = width
        frameHeight = height
    }

    /** Scales a rectangle of the camera frame to this view. */
    fun translateRect(rect: Rect): RectF {
        val scaleX = if (frameWidth > 0) width.toFloat() / frameWidth else 1f
        val scaleY = if (frameHeight > 0) height.toFloat() / frameHeight else 1f
        return RectF(rect.left * scaleX, rect.top * scaleY, rect.right * scaleX, rect.bottom * scaleY)
    }

    fun clear() {
        postInvalidate()
    }
}
