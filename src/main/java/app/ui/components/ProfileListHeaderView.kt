/*
 * Shows a header row with a title, an optional icon and an optional subtitle, all set by bind from
 * a ProfileListHeaderUIModel. A missing model color falls back to the color787573 resource for
 * both texts, and the icon is tinted only when a color is given. Each optional view is set both
 * visible and gone across branches, so bind can be called again with a different model.
 */
package app.ui.components

import android.content.Context
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import app.ui.binding.UiViewProfileListHeaderBinding
import app.ui.text.Value
import app.ui.text.setText
import com.obletix.ciapp.R
import com.obletix.ciapp.common.imageloader.loadImageFrom
import app.ui.text.applyTint
import app.ui.text.setTextColor

class ProfileListHeaderView @JvmOverloads constructor(
  context: Context,
) : ConstraintLayout(context) {

  /**
   * The binding is inflated with this layout as its parent, so its child views live directly
   * inside this header.
   */
  private val binding = UiViewProfileListHeaderBinding.inflate(
    LayoutInflater.from(context),
    this
  )

  fun bind(model: ProfileListHeaderUIModel) {
    binding.titleTextView.setText(model.title)
    binding.titleTextView.setTextColor(model.color ?: Value.ResValue(R.color.color787573))

    if (model.icon == null) {
      binding.titleImage.isGone = true
      // Clearing the drawable keeps an icon from an earlier bind from lingering in the hidden
      // view.
      binding.titleImage.setImageDrawable(null)
    } else {
      binding.titleImage.isVisible = true
      // The header color also tints the icon when one is set
      model.color?.let { color ->
        binding.titleImage.applyTint(color)
      }
      binding.titleImage.loadImageFrom(model.icon)
    }

    if (model.subtitle == null) {
      binding.subtitleTextView.isGone = true
    } else {
      binding.subtitleTextView.isVisible = true
      binding.subtitleTextView.setText(model.subtitle)
      binding.subtitleTextView.setTextColor(model.color ?: Value.ResValue(R.color.color787573))
    }
  }
}
