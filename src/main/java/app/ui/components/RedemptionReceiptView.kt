package app.ui.components

import android.content.Context
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import app.ui.binding.GuidedContentBinding
import app.ui.text.ViewUtils
import com.obletix.ciapp.R
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.imageloader.loadImageFrom
import com.obletix.ciapp.ui.helpers.spannable.AttributedString
import com.obletix.ciapp.ui.molecules.RedemptionReceiptUIModel

class RedemptionReceiptView @JvmOverloads constructor(
  context: Context
) : ConstraintLayout(context) {

  val binding: GuidedContentBinding

  init {
    LayoutInflater.from(context)
        .inflate(R.layout.ui_view_redemption_receipt, this)

    binding = GuidedContentBinding(
        rootView = this,
        bottomDivider = findViewById<View>(R.id.divider)
            ?: throw NullPointerException("Missing required view with ID: divider"),
        leadingIcon = findViewById<ImageView>(R.id.image)
            ?: throw NullPointerException("Missing required view with ID: image"),
        separator = findViewById<Guideline>(R.id.startGuideline)
            ?: throw NullPointerException("Missing required view with ID: startGuideline"),
        titleText = findViewById<TextView>(R.id.state)
            ?: throw NullPointerException("Missing required view with ID: state"),
        trailingIcon = findViewById<ImageView>(R.id.stateImage)
            ?: throw NullPointerException("Missing required view with ID: stateImage"),
        testActionIconSpacer = findViewById<Space>(R.id.stateImageSpacer)
            ?: throw NullPointerException("Missing required view with ID: stateImageSpacer"),
        subtitleText = findViewById<TextView>(R.id.submissionDate)
            ?: throw NullPointerException("Missing required view with ID: submissionDate"),
        actionIcon = findViewById<ImageView>(R.id.targetIcon)
            ?: throw NullPointerException("Missing required view with ID: targetIcon")
    )

    setBackgroundResource(R.drawable.white_background_ripple_bounded)
  }

  fun bind(model: RedemptionReceiptUIModel) {
    binding.leadingIcon.loadImageFrom(model.image)
    ViewUtils.setText(
      binding.subtitleText,
      model.submissionDate
    )

    val redemptionReceiptTitle = AttributedString()
    redemptionReceiptTitle.append(
        source = StringSource.Res(R.string.redemptionReceiptView_receiptTitle_text),
        fgColorSpan = ForegroundColorSpan(context.getColor(R.color.color494746))
    )
    redemptionReceiptTitle.append(
        source = StringSource.Res(R.string.redemptionReceiptView_titleSeparator_text),
        fgColorSpan = ForegroundColorSpan(context.getColor(R.color.color787573))
    )

    when (model.state) {
      RedemptionReceiptUIModel.State.Processing -> {
        binding.trailingIcon.visibility = View.GONE
        binding.titleText.visibility = View.GONE
      }
      RedemptionReceiptUIModel.State.Processed -> {
        binding.trailingIcon.visibility = View.VISIBLE
        binding.trailingIcon.setImageResource(R.drawable.ic_redemption_receipt_processing)
        binding.titleText.visibility = View.VISIBLE
        redemptionReceiptTitle.append(
            source = StringSource.Res(R.string.redemptionReceiptView_processingState_text),
            fgColorSpan = ForegroundColorSpan(context.getColor(R.color.color787573))
        )
      }
      RedemptionReceiptUIModel.State.Claimed -> {
        binding.trailingIcon.visibility = View.VISIBLE
        binding.trailingIcon.setImageResource(R.drawable.ic_redemption_receipt_inquired)
        binding.titleText.visibility = View.VISIBLE
        redemptionReceiptTitle.append(
            source = StringSource.Res(R.string.redemptionReceiptView_processedState_text),
            fgColorSpan = ForegroundColorSpan(context.getColor(R.color.color787573))
        )
      }
      RedemptionReceiptUIModel.State.Redeemed -> {
        binding.trailingIcon.visibility = View.VISIBLE
        binding.trailingIcon.setImageResource(R.drawable.ic_redemption_receipt_processed)
        binding.titleText.visibility = View.VISIBLE
        redemptionReceiptTitle.append(
            source = StringSource.Res(R.string.redemptionReceiptView_processedState_text),
            fgColorSpan = ForegroundColorSpan(context.getColor(R.color.color787573))
        )
      }
    }

    ViewUtils.setText(
      binding.titleText,
      redemptionReceiptTitle
    )

    val buttonTapped = model.buttonTapped
    if (buttonTapped != null) {
      binding.actionIcon.visibility = View.VISIBLE
      binding.rootView.setOnClickListener {
        buttonTapped.invoke()
      }
    } else {
      binding.actionIcon.visibility = View.GONE
    }
  }
}
