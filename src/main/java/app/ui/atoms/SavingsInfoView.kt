/*
 * A vertical row with a ripple background that shows a savings text and an optional top divider,
 * both filled from a SavingsInfoUIModel on each bind.
 */
package app.ui.atoms

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import app.ui.binding.UiViewSavingsInfoBinding
import app.ui.text.ViewUtils
import com.obletix.ciapp.R

class SavingsInfoView(context: Context) : LinearLayout(context) {

    val binding: UiViewSavingsInfoBinding

    init {
        LayoutInflater.from(context).inflate(R.layout.ui_view_savings_info, this)
        binding = UiViewSavingsInfoBinding.bind(this)
        orientation = VERTICAL
        setBackgroundResource(R.drawable.white_background_ripple_bounded)
    }

    fun bind(model: SavingsInfoUIModel) {
        ViewUtils.setText(binding.savingsTextView, model.savings)
        // GONE rather than INVISIBLE, so a hidden divider takes up no space.
        binding.topDivider.visibility = if (model.showTopDivider) View.VISIBLE else View.GONE
    }

}
