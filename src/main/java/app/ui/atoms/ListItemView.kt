/*
 * Shows one ListItemUIModel as a horizontal row made of an optional icon and a coloured label.
 * bind sets the text and colour on every call, and it shows or hides the icon depending on whether
 * the model has an image.
 */
package app.ui.atoms

import android.content.Context
import android.widget.LinearLayout
import app.ui.binding.IconLabelBinding2
import app.ui.text.applyTextColor
import app.ui.text.applyTint
import app.ui.text.setText
import com.obletix.ciapp.R
import com.obletix.ciapp.common.imageloader.loadImageFrom

class ListItemView(context: Context) : LinearLayout(context) {
    private val binding: IconLabelBinding2

    init {
        inflate(context, R.layout.ui_view_list_item, this)
        binding = IconLabelBinding2.bind(this)
        orientation = HORIZONTAL
    }

    fun bind(model: ListItemUIModel) {
        binding.labelText.setText(model.title)
        binding.labelText.applyTextColor(model.titleColor)
        if (model.image != null) {
            binding.iconImage.loadImageFrom(model.image)
            if (model.imageTintColor != null) {
                binding.iconImage.applyTint(model.imageTintColor)
            } else {
                // Clearing the filter stops a tint from a previously bound model from carrying
                // over when the view is reused for a model without a tint.
                binding.iconImage.colorFilter = null
            }
            binding.iconImage.visibility = VISIBLE
        } else {
            binding.iconImage.visibility = GONE
        }
    }
}
