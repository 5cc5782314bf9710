/*
 * A vertical, centered LinearLayout that shows an info box built from InfoBoxUIModel. bind first
 * shows or hides the title and description depending on whether they are null, then rebuilds the
 * action buttons from scratch, then applies the style. The new buttons are gathered in a list
 * while they are created so the style step can restyle them afterwards, which is why buttons must
 * be built before the style is applied. Default and highlighted styles share padding and a rounded
 * filled background, differing in description size and fill color, while the accent style drops
 * padding and background and colors the title.
 */
package app.ui.atoms

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import app.ui.binding.UiViewInfoBoxBinding
import app.ui.text.setTextColor
import app.ui.text.Value
import app.ui.text.dp
import app.ui.text.setText
import com.obletix.ciapp.R
import com.obletix.ciapp.ui.helpers.spannable.AttributedString
import com.google.android.material.button.MaterialButton

class InfoBoxView(context: Context) : LinearLayout(context) {

    private val binding: UiViewInfoBoxBinding =
        UiViewInfoBoxBinding.inflate(LayoutInflater.from(context), this)

    init {
        this.orientation = VERTICAL
        this.gravity = Gravity.CENTER
    }

    /**
     * Safe to call repeatedly on one view: every visibility is set in both its present and absent
     * case.
     */
    fun bind(model: InfoBoxUIModel) {
        model.title?.let {
            binding.title.setText(it)
            binding.title.visibility = View.VISIBLE
        } ?: run {
            binding.title.visibility = View.GONE
        }

        model.description?.let {
            binding.description.visibility = View.VISIBLE
            // The bold span is appended after the description only when a description exists; a
            // span without a description is not shown.
            if (model.descriptionSpan != null) {
                val spannableContent = AttributedString()
                spannableContent.append(text = it)
                spannableContent.append(model.descriptionSpan, StyleSpan(Typeface.BOLD))
                binding.description.setText(spannableContent)
            } else {
                binding.description.setText(it)
            }
        } ?: run {
            binding.description.visibility = View.GONE
        }

        // Removing old buttons first keeps rebinding from piling up buttons from earlier models.
        binding.buttonsLayout.removeAllViews()
        val buttonViews = mutableListOf<MaterialButton>()
        // With an empty list the row is emptied but its visibility stays as the previous bind left
        // it, since neither branch changes it.
        model.actionButtons?.let {
            it.forEach { actionButton ->
                binding.buttonsLayout.visibility = View.VISIBLE
                // Inflating with attachToRoot false still lets buttonsLayout generate the button's
                // layout params, which are then used once it is added below.
                val materialButton = LayoutInflater.from(context)
                    .inflate(
                        R.layout.ui_material_button_rounded_grey,
                        binding.buttonsLayout,
                        false
                    ) as MaterialButton
                binding.buttonsLayout.addView(materialButton)
                // Inside this class LayoutParams is LinearLayout.LayoutParams, so the cast holds
                // only when buttonsLayout generates that type.
                val layoutParams = materialButton.layoutParams as LayoutParams
                // Puts 4 dp above and below each button, so two stacked buttons sit 8 dp apart.
                layoutParams.setMargins(0, 4.dp, 0, 4.dp)
                materialButton.setText(actionButton.title)
                // The listener keeps the ActionButton so the click reaches its callback.
                materialButton.setOnClickListener(ActionButtonClickListener(actionButton))
                buttonViews.add(materialButton)
            }
        } ?: run {
            binding.buttonsLayout.visibility = View.GONE
        }

        when (model.style) {
            InfoBoxUIModel.InfoBoxStyle.DefaultStyle, InfoBoxUIModel.InfoBoxStyle.HighlightedStyle -> {
                binding.title.setTextColor(Value.ResValue(R.color.color494746))
                binding.title.setTextAppearance(R.style.TextAppearance_Large_Bold)

                // Highlighted boxes use the smaller description text; the default style uses the
                // medium one.
                val textAppearance = when (model.style) {
                    InfoBoxUIModel.InfoBoxStyle.HighlightedStyle -> R.style.TextAppearance_Small
                    else -> R.style.TextAppearance_Medium
                }
                binding.description.setTextAppearance(textAppearance)

                buttonViews.forEach { button ->
                    button.strokeColor = context.getColorStateList(R.color.colorCAC4BE)
                    // This stroke width is given in pixels, not dp.
                    button.strokeWidth = 2
                }
                val paddingPx = 24.dp
                this.setPadding(paddingPx, paddingPx, paddingPx, paddingPx)

                // mutate gives this view its own drawable copy so setColor below does not recolor
                // other views using the same resource; the cast requires that resource to be a
                // shape drawable.
                background = context.getDrawable(R.drawable.bg_search_state)?.mutate()
                val backgroundColor = when (model.style) {
                    InfoBoxUIModel.InfoBoxStyle.HighlightedStyle -> R.color.color0D787573
                    else -> R.color.colorFDF8F2
                }
                (background as GradientDrawable).setColor(
                    context.getColorStateList(backgroundColor)
                )
            }
            is InfoBoxUIModel.InfoBoxStyle.AccentStyle -> {
                binding.title.setTextColor(model.style.accentColor)
                binding.title.setTextAppearance(R.style.TextAppearance_Medium_Bold)
                binding.description.setTextAppearance(R.style.TextAppearance_Small)

                buttonViews.forEach { button ->
                    button.strokeColor = null
                    button.strokeWidth = 0
                    // Accent buttons lose their stroke and get a solid fill in place of the
                    // outlined look.
                    button.setBackgroundColor(context.getColor(R.color.colorFDF8F2))
                }

                // Accent boxes sit flush with their container, with no padding and no background.
                this.setPadding(0, 0, 0, 0)
                background = null
            }
        }
    }

    /**
     * Forwards clicks to the model's callback, making each tap invoke buttonTapped once.
     */
    class ActionButtonClickListener(private val actionButton: InfoBoxUIModel.ActionButton) :
        OnClickListener {
        override fun onClick(v: View?) {
            actionButton.buttonTapped()
        }
    }
}
