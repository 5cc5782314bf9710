/*
 * Shows one redemption row: the constructor inflates the layout and keeps its binding, and bind
 * maps a RedemptionUIModel onto it. The transaction type picks the leading icon, and the state
 * picks the status text, its style and the status icon. Clicks go to RedemptionClickListener,
 * which passes the model id back to itemTapped.
 */
package app.ui.components

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.binding.GuidedCardBinding
import app.ui.text.setText
import com.obletix.ciapp.R

class RedemptionView @JvmOverloads constructor(
  context: Context
) : ConstraintLayout(context) {

  val binding: GuidedCardBinding

  init {
    LayoutInflater.from(context)
        .inflate(R.layout.ui_view_redemption, this)

    binding = GuidedCardBinding.bind(this)

    setBackgroundResource(R.drawable.white_background_ripple_bounded)
  }

  fun bind(model: RedemptionUIModel) {
    setText(
        binding.textC,
        model.submissionDate
    )

    setText(
        binding.textB,
        model.retailer
    )

    // Both when blocks cover every subclass of the sealed types, so adding a new subclass makes
    // them fail to compile until a branch is added.
    when (model.transactionType) {
      RedemptionUIModel.TransactionType.ReceiptType -> binding.imageC.setImageResource(R.drawable.ic_receipt)
      RedemptionUIModel.TransactionType.LoyaltyCardType -> binding.imageC.setImageResource(R.drawable.ic_loyalty_card)
    }

    when (model.state) {
      RedemptionUIModel.State.Processing -> {
        binding.textA.text = context.getText(R.string.redemptionView_processing_text)
        binding.textA.setTextAppearance(R.style.TextAppearance_XSmall)
        binding.image.visibility = View.VISIBLE
        binding.image.setImageResource(R.drawable.ic_redemption_processing)
      }
      is RedemptionUIModel.State.Inquired -> {
        // The is-check smart-casts model.state to Inquired, so credited can be read here. When
        // credited is null the text is cleared, but the text appearance is left as the last bind
        // set it.
        if (model.state.credited != null) {
          binding.textA.text = model.state.credited
          binding.textA.setTextAppearance(R.style.TextAppearance_Medium)
        } else {
          binding.textA.text = ""
        }
        binding.image.visibility = View.VISIBLE
        binding.image.setImageResource(R.drawable.ic_redemption_inquired)
      }
      is RedemptionUIModel.State.Finished -> {
        binding.textA.text = model.state.credited
        binding.textA.setTextAppearance(R.style.TextAppearance_Medium)
        // Finished hides the status icon, while Processing and Inquired both show it with
        // different drawables.
        binding.image.visibility = View.GONE
      }
    }

    binding.divider2.visibility = if (model.showTopDivider) View.VISIBLE
      else View.GONE

    // Each bind installs a new listener for the current model, replacing the one from the previous
    // bind.
    setOnClickListener(RedemptionClickListener(model))
  }
}
