/*
 * A clickable row with a ripple background that renders a ProfileButtonUIModel. bind shows or
 * hides each optional part (title icon, subtitle, complementary label, trailing icon and top
 * divider) depending on whether the model supplies it, so binding the same view again never leaves
 * a part visible from an earlier model. It then replaces the click listener with one that calls
 * the model's buttonTapped.
 */
package app.ui.atoms

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.binding.UiViewProfileButtonBinding
import app.ui.text.setTextColor
import app.ui.text.ViewUtils
import com.obletix.ciapp.R
import com.obletix.ciapp.common.imageloader.loadImageFrom

class ProfileButtonView(
  context: Context
) : ConstraintLayout(context) {

  private val binding: UiViewProfileButtonBinding

  init {
    LayoutInflater.from(context).inflate(R.layout.ui_view_profile_button, this)
    binding = UiViewProfileButtonBinding.bind(this)
    setBackgroundResource(R.drawable.white_background_ripple_bounded)
  }

  fun bind(model: ProfileButtonUIModel) {
    ViewUtils.setText(binding.title, model.title)
    binding.title.setTextColor(model.titleColor)

    // A null icon hides the image view with GONE, which also removes its space from the layout.
    model.titleIcon?.let {
      binding.titleIcon.visibility = View.VISIBLE
      binding.titleIcon.loadImageFrom(it)
    } ?: run {
      binding.titleIcon.visibility = View.GONE
    }

    model.subtitle?.let {
      binding.subtitle.visibility = View.VISIBLE
      ViewUtils.setText(binding.subtitle, it)
    } ?: run {
      binding.subtitle.visibility = View.GONE
    }

    model.complementaryLabel?.let {
      binding.complementaryLabel.visibility = View.VISIBLE
      ViewUtils.setText(binding.complementaryLabel, it)
    } ?: run {
      binding.complementaryLabel.visibility = View.GONE
    }

    if (model.targetType.icon != null) {
      binding.targetIcon.visibility = View.VISIBLE
      binding.targetIcon.loadImageFrom(model.targetType.icon)
    } else {
      binding.targetIcon.visibility = View.GONE
    }

    binding.topDivider.visibility = if (model.showTopDivider) View.VISIBLE else View.GONE

    // Each bind installs a new listener that holds the latest model, so a tap reaches the callback
    // of whichever model was bound last.
    binding.root.setOnClickListener(ButtonClickListener(model))
  }

  private class ButtonClickListener(val model: ProfileButtonUIModel) : OnClickListener {
    override fun onClick(v: View?) {
      model.buttonTapped()
    }
  }
}
