/*
 * A white cell view that inflates its layout once at construction, then shows a BasicCellUIModel's
 * title and complementary label each time bind is called.
 */
package app.ui.atoms

import android.content.Context
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.binding.UiViewBasicCellBinding
import app.ui.text.ViewUtils
import com.obletix.ciapp.R

class BasicCellView(
    context: Context
) : ConstraintLayout(context) {

    private val binding: UiViewBasicCellBinding

    init {
        LayoutInflater.from(context).inflate(R.layout.ui_view_basic_cell, this)
        // Binding looks up children of this view, so it must follow the inflate call above.
        binding = UiViewBasicCellBinding.bind(this)
        setBackgroundResource(android.R.color.white)
    }

    fun bind(model: BasicCellUIModel) {
        ViewUtils.setText(binding.title, model.title)
        ViewUtils.setText(binding.complementaryTextView, model.complementaryLabel)
    }
}
