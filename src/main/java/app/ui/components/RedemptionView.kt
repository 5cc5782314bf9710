package app.ui.components

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import app.ui.binding.GuidedCardBinding
import app.ui.text.ViewUtils
import com.obletix.ciapp.R

class RedemptionView @JvmOverloads constructor(
  context: Context
) : ConstraintLayout(context) {

  val binding: GuidedCardBinding

  init {
    LayoutInflater.from(context)
        .inflate(R.layout.ui_view_redemption, this)

    binding = GuidedCardBinding(
        rootView = this,
        bottomDivider = findViewById<View>(R.id.bottomDivider)
            ?: throw NullPointerException("Missing required view with ID: bottomDivider"),
        complementaryIcon = findViewById<ImageView>(R.id.complementaryIcon)
            ?: throw NullPointerException("Missing required view with ID: complementaryIcon"),
        complementaryLabel = findViewById<TextView>(R.id.complementaryLabel)
            ?: throw NullPointerException("Missing required view with ID: complementaryLabel"),
        labelText = findViewById<TextView>(R.id.retailer)
            ?: throw NullPointerException("Missing required view with ID: retailer"),
        separator = findViewById<Guideline>(R.id.startGuideline)
            ?: throw NullPointerException("Missing required view with ID: startGuideline"),
        captionText = findViewById<TextView>(R.id.submissionDate)
            ?: throw NullPointerException("Missing required view with ID: submissionDate"),
        rightLabelText = findViewById<ImageView>(R.id.targetIcon)
            ?: throw NullPointerException("Missing required view with ID: targetIcon"),
        topDivider = findViewById<View>(R.id.topDivider)
            ?: throw NullPointerException("Missing required view with ID: topDivider"),
        leadingIcon = findViewById<ImageView>(R.id.transactionTypeIcon)
            ?: throw NullPointerException("Missing required view with ID: transactionTypeIcon")
    )

    setBackgroundResource(R.drawable.white_background_ripple_bounded)
  }

  fun bind(model: RedemptionUIModel) {
    ViewUtils.setText(
        binding.captionText,
        model.submissionDate
    )

    ViewUtils.setText(
        binding.labelText,
        model.retailer
    )

    when (model.transactionType) {
      RedemptionUIModel.TransactionType.ReceiptType -> binding.leadingIcon.setImageResource(R.drawable.ic_receipt)
      RedemptionUIModel.TransactionType.LoyaltyCardType -> binding.leadingIcon.setImageResource(R.drawable.ic_loyalty_card)
    }

    when (model.state) {
      RedemptionUIModel.State.Processing -> {
        binding.complementaryLabel.text = context.getText(R.string.redemptionView_processing_text)
        binding.complementaryLabel.setTextAppearance(R.style.TextAppearance_XSmall)
        binding.complementaryIcon.visibility = View.VISIBLE
        binding.complementaryIcon.setImageResource(R.drawable.ic_redemption_processing)
      }
      is RedemptionUIModel.State.Inquired -> {
        if (model.state.credited != null) {
          binding.complementaryLabel.text = model.state.credited
          binding.complementaryLabel.setTextAppearance(R.style.TextAppearance_Medium)
        } else {
          binding.complementaryLabel.text = ""
        }
        binding.complementaryIcon.visibility = View.VISIBLE
        binding.complementaryIcon.setImageResource(R.drawable.ic_redemption_inquired)
      }
      is RedemptionUIModel.State.Finished -> {
        binding.complementaryLabel.text = model.state.credited
        binding.complementaryLabel.setTextAppearance(R.style.TextAppearance_Medium)
        binding.complementaryIcon.visibility = View.GONE
      }
    }

    binding.topDivider.visibility = if (model.showTopDivider) View.VISIBLE
      else View.GONE

    setOnClickListener(RedemptionClickListener(model))
  }
}
