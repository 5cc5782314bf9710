/*
 * Shows a row of text segments with an underline beneath the selected one. Each bind compares the
 * model's labels with those already shown. If they differ, it rebuilds one text view per label and
 * chains them across the full width. It then gives the selected segment its own text color and
 * re-anchors the bottom border under it, animating both only when the segments were kept.
 */
package app.ui.atoms

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.transition.TransitionManager
import app.ui.binding.UiViewCustomSegmentedControlBinding
import app.ui.text.ViewUtils
import app.ui.text.dpToPx
import com.obletix.ciapp.R
import com.google.android.material.textview.MaterialTextView

class CustomSegmentedControlView(context: Context) : ConstraintLayout(context) {

    /**
     * Segment views keyed by label; mutableMapOf keeps insertion order, which the chaining and
     * index lookups rely on.
     */
    private val views = mutableMapOf<String, TextView>()

    val binding: UiViewCustomSegmentedControlBinding

    init {
        LayoutInflater.from(context).inflate(R.layout.ui_view_custom_segmented_control, this)
        binding = UiViewCustomSegmentedControlBinding.bind(this)
    }

    fun bind(model: CustomSegmentedControlUIModel) {
        val original = ArrayList(views.keys)
        // Labels are compared in order, so ["A","B"] against ["B","A"] counts as changed and
        // rebuilds every segment.
        val dataSetChanged = model.buttons != original

        if (dataSetChanged) {
            views.values.forEach { this.removeView(it) }
            views.clear()
            model.buttons.forEachIndexed { index, buttonName ->
                val view = MaterialTextView(context)
                view.setTextAppearance(R.style.TextAppearance_Small_Medium)
                view.text = buttonName
                view.setPadding(0, dpToPx(12), 0, dpToPx(10))
                view.gravity = Gravity.CENTER
                view.setOnClickListener(SegmentClickListener(index, this, model))
                views[buttonName] = view
                // The ConstraintSet calls below need a generated id to address this view.
                view.id = View.generateViewId()
                this.addView(view)
            }

            // Build connecting layout: chain the segments horizontally from start to end of the parent
            ConstraintSet().apply {
                clone(this@CustomSegmentedControlView)
                var previous: TextView? = null
                for (view in views.values) {
                    // Width 0 means match constraints, so the chained segments share the parent's
                    // width evenly.
                    constrainWidth(view.id, 0)
                    connect(view.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0)
                    if (previous != null) {
                        connect(view.id, ConstraintSet.START, previous.id, ConstraintSet.END, 0)
                        connect(previous.id, ConstraintSet.END, view.id, ConstraintSet.START, 0)
                    } else {
                        connect(view.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0)
                    }
                    previous = view
                }
                connect(previous!!.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0)
                applyTo(this@CustomSegmentedControlView)
            }
            setConstraintSet(null)
        }

        // Index i here is the i-th label, since views keeps the model's order.
        val items = ArrayList(views.values)
        items.forEachIndexed { index, item ->
            val textColor = if (index == model.selectedPosition) {
                R.color.color2F2E2D
            } else {
                R.color.color787573
            }

            // New segments take their color at once, while kept ones fade over 200 ms.
            val duration = if (dataSetChanged) 0L else 200L
            ViewUtils.animateTextColor(item, context.getColor(textColor), duration)
        }

        // selectedPosition must lie in 0 until buttons.size, or this lookup throws.
        val viewToSettleUndernath = items[model.selectedPosition] //Underline shall settle right below that text view
        if (!dataSetChanged) {
            // The underline slides from its old segment only when the segments were kept; after a
            // rebuild it jumps straight into place.
            TransitionManager.beginDelayedTransition(this)
        }

        ConstraintSet().apply {
            clone(this@CustomSegmentedControlView)
            // Clearing each side first drops the old anchor, so the underline spans the selected
            // segment and sits just below it.
            clear(binding.bottomBorder.id, ConstraintSet.START)
            connect(binding.bottomBorder.id, ConstraintSet.START, viewToSettleUndernath.id, ConstraintSet.START, 0)
            clear(binding.bottomBorder.id, ConstraintSet.END)
            connect(binding.bottomBorder.id, ConstraintSet.END, viewToSettleUndernath.id, ConstraintSet.END, 0)
            clear(binding.bottomBorder.id, ConstraintSet.TOP)
            connect(binding.bottomBorder.id, ConstraintSet.TOP, viewToSettleUndernath.id, ConstraintSet.BOTTOM, 0)
            applyTo(this@CustomSegmentedControlView)
        }
        setConstraintSet(null)
    }

    /**
     * Listeners are built only when the labels change, so a later bind with the same labels keeps
     * sending taps to the buttonTapped of the model that created them.
     */
    private class SegmentClickListener(
        private val position: Int,
        private val customView: CustomSegmentedControlView,
        private val model: CustomSegmentedControlUIModel,
    ) : OnClickListener {

        override fun onClick(v: View?) {
            model.buttonTapped.invoke(position)
        }

    }
}
