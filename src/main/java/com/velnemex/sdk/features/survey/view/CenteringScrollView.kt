/*
 * Keeps the single child of this ScrollView vertically centred when it is shorter than the view,
 * by setting the top padding to half the view height minus half the child height, but never less
 * than minPaddingTop. The padding is recomputed when minPaddingTop is set, after every measure
 * pass, and once on the first global layout. clipToPadding is turned off so scrolled content still
 * draws over the padded area.
 */
package com.velnemex.sdk.features.survey.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewTreeObserver
import android.widget.ScrollView
import com.velnemex.sdk.R
import kotlin.math.max

class CenteringScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ScrollView(context, attrs, defStyleAttr) {

    var minPaddingTop: Int = 0
        set(value) {
            field = value
            refreshMinPadding()
        }

    private fun refreshMinPadding() {
        if (childCount > 0) {
            // Example: an 800px view with a 300px child gives 400 - 150 = 250px of top padding; a
            // 1000px child gives -100, so minPaddingTop is used instead. child.height is the
            // height from the last layout, so it is 0 before the first layout.
            val halfParentHeight = measuredHeight / 2
            val child = getChildAt(0)
            val halfChildSize = child.height / 2
            val minPadding = halfParentHeight - halfChildSize
            val targetMinPadding = max(minPadding, minPaddingTop)
            setPadding(paddingLeft, targetMinPadding, paddingRight, paddingBottom)
        }
    }

    init {
        context.obtainStyledAttributes(attrs, R.styleable.CenteringScrollView).also {
            minPaddingTop = it.getDimensionPixelOffset(
                R.styleable.CenteringScrollView_csv_minPaddingTop,
                0)
        }.recycle()

        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // The listener removes itself so it runs only on the first layout, when
                        // the child's real height is known.
                        viewTreeObserver.removeOnGlobalLayoutListener(this)
                        refreshMinPadding()
                    }
                })

        clipToPadding = false
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        refreshMinPadding()
    }
}
