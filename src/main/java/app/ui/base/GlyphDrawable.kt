/*
 * Draws one character from a font asset, scaled to fit the bounds minus padding on each side while
 * keeping its aspect ratio, and centered. The typeface is loaded from assets once per instance.
 * Each draw recomputes the glyph path from the current bounds, and the intrinsic width and height
 * both equal size.
 */
package app.ui.base

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt

class GlyphDrawable(
    context: Context,
    val glyph: Char,
    fontPath: String,
    private val size: Int,
    @ColorInt color: Int,
    private val padding: Int
) : Drawable() {

    private val typeface: Typeface = Typeface.createFromAsset(context.assets, fontPath)

    /**
     * A separate Paint built from the centered template, so color, alpha and filter set here stay
     * on this drawable.
     */
    private val paint = Paint(CenteredTextPaint(typeface))

    init {
        paint.color = color
    }

    override fun draw(canvas: Canvas) {
        val base = Path()
        // The text size starts at the full bounds height before being scaled to fit.
        paint.textSize = bounds.height().toFloat()

        // First build the glyph path at the full height of the drawable
        paint.getTextPath(glyph.toString(), 0, 1, 0f, bounds.height().toFloat(), base)

        val boundsF = RectF()
        base.computeBounds(boundsF, true)

        // Then adjust based on the size of the text bounds and padding
        val padded =
            Rect(bounds.left + padding, bounds.top + padding, bounds.right - padding, bounds.bottom - padding)

        // Example: padded area 80x80 and glyph bounds 40x20 give ratios 2 and 4; the smaller, 2,
        // doubles the text size so the glyph becomes 80x40 and fits the width.
        val hoverWidthRatio = padded.width() / boundsF.width()
        val hoverHeightRatio = padded.height() / boundsF.height()
        val scale = if(hoverWidthRatio < hoverHeightRatio) hoverWidthRatio else hoverHeightRatio
        paint.textSize *= scale

        // Recreate path and bounds with the scaled text size
        paint.getTextPath(glyph.toString(), 0, 1, 0f, bounds.height().toFloat(), base)
        base.computeBounds(boundsF, true)
        base.close()

        // Center the glyph within the bounds
        base.offset(bounds.centerX().toFloat() - boundsF.width() / 2 - boundsF.left, bounds.centerY().toFloat() - boundsF.height() / 2 - boundsF.top)
        canvas.drawPath(base, paint)
    }

    override fun getIntrinsicHeight(): Int {
        return size
    }

    override fun getIntrinsicWidth(): Int {
        return size
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    /**
     * Translucent because only the glyph's pixels are painted.
     */
    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

}
