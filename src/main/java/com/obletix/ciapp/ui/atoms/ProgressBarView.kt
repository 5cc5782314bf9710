/*
 * Builds its bar and labels in code and stacks them vertically: a horizontal ProgressBar, then a
 * FrameLayout holding a start label and an end label. bindModel copies a ProgressBarUIModel onto
 * them.
 */
package com.obletix.ciapp.ui.atoms

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isVisible
import app.ui.text.setText

/**
 * A horizontal progress bar with a label under each end.
 */
class ProgressBarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /**
     * A max of 100 lets the model's percent level go in as the progress unchanged, so a level of
     * 40 fills 40 of 100.
     */
    private val bar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply { max = 100 }
    private val startLabel = TextView(context)
    private val endLabel = TextView(context)

    init {
        orientation = VERTICAL
        addView(bar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        val labels = FrameLayout(context)
        // Both labels share one FrameLayout line, pinned by gravity to its start and end edges.
        labels.addView(startLabel, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.START))
        labels.addView(endLabel, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.END))
        addView(labels, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun bindModel(model: ProgressBarUIModel) {
        bar.progress = model.level
        startLabel.setText(model.startLabel)
        // A null label is hidden rather than left blank.
        startLabel.isVisible = model.startLabel != null
        endLabel.setText(model.endLabel)
        endLabel.isVisible = model.endLabel != null
    }
}
