/*
 * Lays out a title button with a chevron-down image inside this ConstraintLayout and restyles both
 * according to the model's style. The chevron view is handed out through getAnimationView, so
 * whoever drives the AnimationProvider animates the chevron rather than the whole view. Each bind
 * call reloads the title and chevron and then lets the style branch set size, text color, text
 * appearance, chevron size and tint, and button background tint, so a later bind overwrites these
 * from an earlier one.
 */
package app.ui.atoms

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import app.imageloader.ImageSource
import app.ui.binding.UiViewExpansionButtonBinding
import app.ui.components.AnimationProvider
import android.content.res.ColorStateList
import app.ui.text.applyTint
import app.ui.text.resolveColor
import app.ui.text.setTextColor
import app.ui.text.Value
import app.ui.text.dp
import app.ui.text.setText
import com.obletix.ciapp.R
import com.obletix.ciapp.common.imageloader.loadImageFrom

class ExpansionButtonView(context: Context) :
    ConstraintLayout(context), AnimationProvider {

    /**
     * Inflating with this as the parent places the layout's views directly inside this
     * ConstraintLayout, which is why binding's views are used as its children below.
     */
    private val binding = UiViewExpansionButtonBinding.inflate(
        LayoutInflater.from(context),
        this
    )

    /**
     * The chevron, not the button, is the view to animate, for example when rotating it on expand
     * or collapse.
     */
    override fun getAnimationView(): View = binding.expansionImage

    fun bind(model: ExpansionButtonUIModel) {
        with(binding) {
            expansionButton.setText(model.title)
            expansionImage.loadImageFrom(ImageSource.DrawableSource(R.drawable.ic_chevron_down))
            // The when covers both subclasses of the sealed style, and the type check smart-casts
            // model.style so the IconButtonStyle branch can read its icon.
            when (model.style) {
                is ExpansionButtonUIModel.ExpansionButtonStyle.PlainStyle -> {
                    // Replaces this view's own layout params so the plain variant only takes the
                    // space its content needs in both directions.
                    layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    expansionButton.setTextColor(Value.ResValue(R.color.color21827A))
                    expansionButton.setTextAppearance(R.style.TextAppearance_Small_Medium)
                    // Clears any icon left from an earlier bind with IconButtonStyle.
                    expansionButton.icon = null
                    // Edits the chevron's existing params in place, converting 10 dp to pixels,
                    // half the size used by the icon variant.
                    expansionImage.layoutParams.width = 10.dp
                    expansionImage.layoutParams.height = 10.dp
                    expansionImage.applyTint(Value.ResValue(R.color.color21827A))
                    // A transparent background tint removes the button's visible background in the
                    // plain variant.
                    expansionButton.backgroundTintList = ColorStateList.valueOf(Value.ResValue(android.R.color.transparent).resolveColor(context))
                }
                is ExpansionButtonUIModel.ExpansionButtonStyle.IconButtonStyle -> {
                    // The icon variant stretches to the parent's full width while keeping its
                    // height to its content.
                    layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    expansionButton.setTextColor(Value.ResValue(R.color.color2F2E2D))
                    expansionButton.setTextAppearance(R.style.TextAppearance_Medium_Bold)
                    // An icon is loaded only when the style provides one.
                    model.style.icon?.let { expansionButton.loadImageFrom(it) }
                    // Tints the icon with the same color resource as the text so both match.
                    expansionButton.iconTint = ColorStateList.valueOf(Value.ResValue(R.color.color2F2E2D).resolveColor(context))
                    expansionImage.layoutParams.width = 20.dp
                    expansionImage.layoutParams.height = 20.dp
                    expansionImage.applyTint(Value.ResValue(R.color.expansionButtonView_default_tintColor))
                    expansionButton.backgroundTintList = ColorStateList.valueOf(Value.ResValue(R.color.colorF3F3F3).resolveColor(context))
                }
            }
        }
    }
}
