/*
 * Renders an offer header: loads the product image into the icon, puts the brand name in the
 * title, and builds one subtitle from the reward value followed by the purchase condition. The
 * reward is bold in color2F2E2D, while the condition's color depends on the offer type. A repeated
 * bind call overwrites all three views.
 */
package app.ui.atoms

import android.content.Context
import android.graphics.Typeface
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.widget.LinearLayout
import app.ui.binding.TextImageRowBinding
import app.ui.text.setText
import com.obletix.ciapp.R
import com.obletix.ciapp.common.imageloader.loadImageFrom
import com.obletix.ciapp.rebates.model.OfferModel
import com.obletix.ciapp.ui.helpers.spannable.AttributedString

class OfferDetailsHeaderView(context: Context) : LinearLayout(context) {

    private val binding: TextImageRowBinding =
        TextImageRowBinding.inflate(LayoutInflater.from(context), this)

    init {
        orientation = VERTICAL
    }

    fun bind(model: OfferDetailsHeaderUIModel) {
        binding.icon.loadImageFrom(model.productImage)
        binding.titleText.setText(model.brandName)

        binding.subtitleText.apply {
            val rewardStyle = StyleSpan(Typeface.BOLD)
            // The labeled receiver takes context from this view, not from the TextView that is the
            // apply receiver.
            val rewardColor = ForegroundColorSpan(this@OfferDetailsHeaderView.context.getColor(R.color.color2F2E2D))
            // As an expression with no else branch, this when compiles only because these two
            // cases cover every OfferType, so a new type needs its own color here.
            val conditionColor = when (model.offerType) {
                is OfferModel.OfferType.Coupon -> R.color.color494746
                is OfferModel.OfferType.Continuity -> R.color.color21827A
            }

            setText(
                AttributedString().apply {
                    // No separator is added between the two parts, so any spacing must come from
                    // the strings themselves.
                    append(model.rewardValueInfo, rewardStyle, rewardColor)
                    append(
                        model.purchaseCondition,
                        ForegroundColorSpan(this@OfferDetailsHeaderView.context.getColor(conditionColor))
                    )
                }
            )
        }
    }
}
