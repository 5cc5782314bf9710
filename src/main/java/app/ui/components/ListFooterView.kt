/*
 * Shows a single footer title in a list. The view inflates its layout into itself once, and each
 * bind call writes the model's text, then picks alignment and colour from the model's style.
 */
package app.ui.components

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.binding.UiViewListFooterBinding
import app.ui.text.bindText
import com.obletix.ciapp.R
import com.obletix.ciapp.ui.molecules.ListFooterUIModel

class ListFooterView(context: Context) : ConstraintLayout(context) {
    private val binding: UiViewListFooterBinding

    init {
        binding = UiViewListFooterBinding.inflate(LayoutInflater.from(context), this)
    }

    fun bind(model: ListFooterUIModel) {
        binding.title.bindText(model.title)
        // Both branches set alignment and colour, so rebinding a reused view with another style
        // leaves nothing of the old one.
        when (model.style) {
            ListFooterUIModel.Style.START_ALIGNED -> {
                binding.title.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
                binding.title.setTextColor(context.getColor(R.color.color494746))
            }
            ListFooterUIModel.Style.CENTERED -> {
                binding.title.textAlignment = View.TEXT_ALIGNMENT_CENTER
                binding.title.setTextColor(context.getColor(R.color.color787573))
            }
        }
    }
}
