/*
 * Renders a full-width, centred list button from a ListButtonUIModel: an optional header label,
 * the button text and icon, and a PLAIN or GROUPED look. The constructor inflates and binds the
 * layout once. bind can then be called again for a reused view, and each call sets the header
 * visibility, the spacer and divider visibility, the background and the click handling afresh.
 */
package app.ui.atoms

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import app.ui.binding.FooterButtonBinding
import app.ui.text.setText
import com.obletix.ciapp.R
import com.obletix.ciapp.common.imageloader.loadImageFrom
import com.obletix.ciapp.ui.atoms.ListButtonUIModel

class ListButtonView(context: Context) : LinearLayout(context) {
    private val binding: FooterButtonBinding

    init {
        inflate(context, R.layout.ui_view_list_button, this)
        // The binding is taken only after inflate has attached the layout's children to this view,
        // because bind looks those children up inside this view.
        binding = FooterButtonBinding.bind(this)
        orientation = VERTICAL
        layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        gravity = Gravity.CENTER
    }

    fun bind(model: ListButtonUIModel) {
        if (model.titleHeader != null) {
            binding.titleText.visibility = VISIBLE
            binding.titleText.setText(model.titleHeader)
        } else {
            binding.titleText.visibility = GONE
        }
        binding.actionButton.setText(model.title)
        if (model.icon != null) {
            binding.actionButton.loadImageFrom(model.icon)
        }

        when (model.style) {
            ListButtonUIModel.Style.PLAIN -> {
                setBackgroundResource(android.R.color.transparent)
                binding.spacerEnd.visibility = GONE
                binding.spacerStart.visibility = GONE
                binding.divider.visibility = GONE
            }
            ListButtonUIModel.Style.GROUPED -> {
                setBackgroundResource(android.R.color.white)
                binding.spacerEnd.visibility = VISIBLE
                binding.spacerStart.visibility = VISIBLE
                binding.divider.visibility = VISIBLE
            }

        }


        // A new listener wrapping the current model replaces any earlier one, so a tap runs the
        // buttonTapped of the most recent bind.
        binding.actionButton.setOnClickListener(ButtonClickListener(model))
    }

    /**
     * Forwards each tap to the model's buttonTapped callback and ignores the clicked view.
     */
    internal class ButtonClickListener(private val model: ListButtonUIModel) : OnClickListener {
        override fun onClick(view: View) {
            model.buttonTapped.invoke()
        }
    }
}
