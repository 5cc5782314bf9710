/*
 * Draws a separator between list sections from two spacers and two dividers. The model's PLAIN or
 * GROUPED style picks which of them are shown and sizes one of them from model.size.dpSize. After
 * that, hasBottomSpace has the final say over the top spacer.
 */
package app.ui.atoms

import android.content.Context
import android.widget.LinearLayout
import app.ui.binding.SpacedDividerBinding
import app.ui.text.dpToPx
import com.obletix.ciapp.R
import com.obletix.ciapp.ui.atoms.ListSeparatorUIModel

class ListSeparatorView(context: Context) : LinearLayout(context) {
    private val binding: SpacedDividerBinding

    init {
        inflate(context, R.layout.ui_view_list_separator, this)
        binding = SpacedDividerBinding.bind(this)
        orientation = VERTICAL
    }

    fun bind(model: ListSeparatorUIModel) {

        when (model.style) {

            ListSeparatorUIModel.Style.PLAIN -> {
                binding.bottomSpacer.visibility = VISIBLE
                binding.bottomDivider.visibility = VISIBLE
                binding.topSpacer.visibility = VISIBLE
                // Assigning layoutParams back after changing them asks for a new layout; changing
                // height on the existing object alone would not be applied.
                binding.bottomSpacer.layoutParams = binding.bottomSpacer.layoutParams.apply {
                    height = model.size.dpSize
                }

                binding.topDivider.visibility = GONE
            }

            ListSeparatorUIModel.Style.GROUPED -> {
                binding.bottomSpacer.visibility = GONE
                binding.bottomDivider.visibility = GONE
                binding.topSpacer.visibility = GONE
                binding.topDivider.visibility = VISIBLE

                binding.topDivider.layoutParams = binding.topDivider.layoutParams.apply {
                    // The height is 20 converted by dpToPx plus dpSize added as is. For example,
                    // if 20.dpToPx() gives 60 and dpSize is 24, the divider is 84 tall.
                    height = 20.dpToPx() + model.size.dpSize
                }
            }
        }

        // This runs after the style branch, so it overrides the topSpacer visibility that PLAIN
        // set to VISIBLE and GROUPED set to GONE.
        binding.topSpacer.visibility = if (model.hasBottomSpace) {
            VISIBLE
        } else {
            GONE
        }


    }
}
