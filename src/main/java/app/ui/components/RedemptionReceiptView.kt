/*
 * Builds a receipt row from a RedemptionReceiptUIModel: the constructor inflates the layout into
 * this view and keeps its binding, and bind fills the icon, date, a coloured title and the click
 * handling. The title is one AttributedString made of a receipt label and a separator, plus a
 * state label for every state except HIDDEN. bind sets every visibility and listener it touches in
 * each branch, so calling it again on the same view overwrites what the last model left behind.
 */
package app.ui.components

import android.content.Context
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.binding.GuidedContentBinding
import app.ui.text.setText
import com.obletix.ciapp.R
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.imageloader.loadImageFrom
import com.obletix.ciapp.ui.helpers.spannable.AttributedString
import com.obletix.ciapp.ui.molecules.RedemptionReceiptUIModel

class RedemptionReceiptView @JvmOverloads constructor(
  context: Context
) : ConstraintLayout(context) {

  val binding: GuidedContentBinding

  /**
   * Inflating with this as the parent attaches the layout's views to this view, and the bind on
   * the next line looks them up inside it.
   */
  init {
    LayoutInflater.from(context)
        .inflate(R.layout.ui_view_redemption_receipt, this)

    binding = GuidedContentBinding.bind(this)

    // A bounded ripple background gives tap feedback inside the row's own bounds.
    setBackgroundResource(R.drawable.white_background_ripple_bounded)
  }

  fun bind(model: RedemptionReceiptUIModel) {
    binding.leadingIcon.loadImageFrom(model.image)
    setText(
      binding.subtitleText,
      model.submissionDate
    )

    // The label and separator use two different colours, and any state label after them reuses the
    // separator's colour.
    val redemptionReceiptTitle = AttributedString()
    redemptionReceiptTitle.append(
        StringSource.Res(R.string.redemptionReceiptView_receiptTitle_text),
        ForegroundColorSpan(context.getColor(R.color.color494746))
    )
    redemptionReceiptTitle.append(
        StringSource.Res(R.string.redemptionReceiptView_titleSeparator_text),
        ForegroundColorSpan(context.getColor(R.color.color787573))
    )

    when (model.state) {
      // HIDDEN hides the title view and trailing icon, but the label and separator are still set
      // as its text below.
      RedemptionReceiptUIModel.State.HIDDEN -> {
        binding.trailingIcon.visibility = View.GONE
        binding.titleText.visibility = View.GONE
      }
      RedemptionReceiptUIModel.State.PROCESSING -> {
        binding.trailingIcon.visibility = View.VISIBLE
        binding.trailingIcon.setImageResource(R.drawable.ic_redemption_receipt_processing)
        binding.titleText.visibility = View.VISIBLE
        redemptionReceiptTitle.append(
            StringSource.Res(R.string.redemptionReceiptView_processingState_text),
            ForegroundColorSpan(context.getColor(R.color.color787573))
        )
      }
      RedemptionReceiptUIModel.State.INQUIRED -> {
        binding.trailingIcon.visibility = View.VISIBLE
        binding.trailingIcon.setImageResource(R.drawable.ic_redemption_receipt_inquired)
        binding.titleText.visibility = View.VISIBLE
        redemptionReceiptTitle.append(
            StringSource.Res(R.string.redemptionReceiptView_inquiredState_text),
            ForegroundColorSpan(context.getColor(R.color.color787573))
        )
      }
      RedemptionReceiptUIModel.State.PROCESSED -> {
        binding.trailingIcon.visibility = View.VISIBLE
        binding.trailingIcon.setImageResource(R.drawable.ic_redemption_receipt_processed)
        binding.titleText.visibility = View.VISIBLE
        redemptionReceiptTitle.append(
            StringSource.Res(R.string.redemptionReceiptView_processedState_text),
            ForegroundColorSpan(context.getColor(R.color.color787573))
        )
      }
    }

    // Runs after the when block so that the state label appended in a branch is part of the text.
    binding.titleText.setText(redemptionReceiptTitle)

    // Copied into a local val so the null check smart-casts it for the call inside the lambda.
    val buttonTapped = model.buttonTapped
    if (buttonTapped != null) {
      binding.actionIcon.visibility = View.VISIBLE
      binding.rootView.setOnClickListener {
        buttonTapped.invoke()
      }
    } else {
      binding.actionIcon.visibility = View.GONE
      // Clearing the listener stops a reused view from still running the previous model's
      // callback.
      binding.rootView.setOnClickListener(null)
    }
  }
}
