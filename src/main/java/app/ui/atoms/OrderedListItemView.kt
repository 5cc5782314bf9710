/*
 * Lays out a step number beside a title in a horizontal row, filled from an
 * OrderedListItemUIModel.
 */
package app.ui.atoms

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.widget.LinearLayout
import app.ui.binding.DualTextCardBinding
import app.ui.text.resolveColor
import app.ui.text.setTextColor
import app.ui.text.setText
import com.obletix.ciapp.R

class OrderedListItemView(context: Context) : LinearLayout(context) {

    private val binding: DualTextCardBinding =
        DualTextCardBinding.inflate(LayoutInflater.from(context), this)

    init {
        orientation = HORIZONTAL
    }

    fun bind(model: OrderedListItemUIModel) {
        binding.titleText.apply {
            setText(model.stepNumber)
            setTextColor(model.stepNumberColor)
            // Tints titleText's existing background rather than replacing it, so its shape stays
            // and only its color changes. The Value resolves to a single color that applies in
            // every state.
            backgroundTintList =
                ColorStateList.valueOf(
                    model.stepNumberBackground.resolveColor(
                        this@OrderedListItemView.context
                    )
                )
        }

        binding.subtitleText.apply {
            setText(model.title)
            setTextColor(model.titleColor)
        }
    }
}
