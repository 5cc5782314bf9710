/*
 * Binds a RedemptionOfferUIModel to one offer row: title, image, styled savings text, a status
 * area, a progress bar, a top divider and an optional click handler. The savings line is built as
 * an AttributedString whose second part is colored per Savings type. The status area picks which
 * of reason, amount, state label and state image show from State, and for Credited also from the
 * progress level. Each branch sets the visibility of every view it touches, so a reused view
 * rebinds cleanly.
 */
package app.ui.components

import android.content.Context
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import app.ui.binding.UiViewRedemptionOfferBinding
import com.obletix.ciapp.common.formatCurrency
import app.ui.text.setText
import com.obletix.ciapp.R
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.imageloader.loadImageFrom
import com.obletix.ciapp.ui.helpers.spannable.AttributedString

class RedemptionOfferView @JvmOverloads constructor(
    context: Context,
) : ConstraintLayout(context) {

    private val binding = UiViewRedemptionOfferBinding.inflate(LayoutInflater.from(context), this)

    init {
        // Gives the row a white background with a bounded ripple, shown as touch feedback when a
        // click listener is set.
        setBackgroundResource(R.drawable.white_background_ripple_bounded)
    }

    fun bind(model: RedemptionOfferUIModel) {
        binding.title.setText(model.title)
        binding.image.loadImageFrom(model.image)
        when (model.savings) {
            is RedemptionOfferUIModel.Savings.Coupons -> {
                val savingsText = AttributedString().apply {
                    append(model.savings.savings)
                    // With no condition, Coupons shows only the savings text, with no separator.
                    model.savings.condition?.let { condition ->
                        append(
                            StringSource.Res(R.string.redemptionOfferView_additionalConditionSeparator_text)
                        )
                        append(
                            condition,
                            ForegroundColorSpan(context.getColor(R.color.color787573))
                        )
                    }
                }
                binding.savings.setText(savingsText)
            }
            is RedemptionOfferUIModel.Savings.Continuity -> {
                // Continuity always has a condition, so the separator and condition are always
                // appended, colored with color21827A instead of the grey used for Coupons.
                val savingsText = AttributedString().apply {
                    append(model.savings.savings)
                    append(
                        StringSource.Res(R.string.redemptionOfferView_additionalConditionSeparator_text)
                    )
                    append(
                        model.savings.condition,
                        ForegroundColorSpan(context.getColor(R.color.color21827A))
                    )
                }
                binding.savings.setText(savingsText)
            }
        }
        // Read once here because both the Credited branch and the progress bar below depend on it.
        val progress = model.progress
        when (val state = model.state) {
            // Pending is the only state that shows the image indicator, using the processing
            // drawable.
            RedemptionOfferUIModel.State.Pending -> {
                binding.reason.isGone = true
                binding.amount.isGone = true
                binding.state.isGone = true
                binding.imageState.isVisible = true
                binding.imageState.setImageResource(R.drawable.ic_redemption_processing)
            }
            is RedemptionOfferUIModel.State.Inquired -> {
                binding.reason.isVisible = true
                binding.reason.setText(state.reason)
                binding.amount.isGone = true
                binding.state.isGone = true
                binding.imageState.isGone = true
            }
            is RedemptionOfferUIModel.State.Declined -> {
                binding.reason.isVisible = true
                binding.reason.setText(state.reason)
                binding.amount.isGone = true
                binding.state.isGone = true
                binding.imageState.isGone = true
            }
            is RedemptionOfferUIModel.State.Credited -> {
                binding.reason.isGone = true
                binding.amount.isVisible = true
                // The amount is formatted with the currency code "USD" before visibility is
                // decided below.
                binding.amount.text = state.amount.formatCurrency("USD")
                binding.state.isVisible = true
                // Amount and credited state are only shown once any progress is complete
                if (progress != null && progress.level != 100) {
                    // For example, a progress level of 40 hides both views, while a null progress
                    // or a level of 100 takes the else branch and shows them.
                    binding.amount.isGone = true
                    binding.state.isGone = true
                } else {
                    binding.amount.setTextColor(context.getColor(R.color.color494746))
                    binding.state.setText(
                        StringSource.Res(R.string.redemptionOfferView_creditedState_text)
                    )
                }
                binding.imageState.isGone = true
            }
        }
        // Any non-null progress shows the bar, whatever the state.
        if (progress != null) {
            binding.progressBarView.isVisible = true
            binding.progressBarView.bindModel(progress)
        } else {
            binding.progressBarView.isGone = true
        }
        binding.topDivider.isVisible = model.showTopDivider
        // The hint wraps the title text set at the top of bind, so each bind adds it once rather
        // than stacking it.
        model.itemTapped?.let { itemTapped ->
            // Mark the title as touchable for accessibility
            binding.title.text = context.getString(
                R.string.common_touchableHint_text,
                binding.title.text
            )
            setOnClickListener { itemTapped() }
        }
    }
}
