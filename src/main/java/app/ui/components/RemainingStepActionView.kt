/*
 * A ConstraintLayout that inflates the icon-and-label layout into itself and exposes its binding,
 * with no bind method of its own.
 */
package app.ui.components

import android.content.Context
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.binding.IconLabelBinding

class RemainingStepActionView @JvmOverloads constructor(
    context: Context
) : ConstraintLayout(context) {

    val binding: IconLabelBinding

    init {
        binding = IconLabelBinding.inflate(LayoutInflater.from(context), this)
    }
}
