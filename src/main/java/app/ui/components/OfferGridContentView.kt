/*
 * Shows one offer tile and exposes its two taps as streams of the offer id. Each bind fills the
 * image, texts and expiration from the model and builds both click observables anew, so callers
 * must read activateOfferTapped and offerDetailsTapped again after every bind. The view remembers
 * the last bound offer id. That id decides whether the activation button's icon change animates
 * (same offer) or switches at once (different offer).
 */
package app.ui.components

import android.content.Context
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import app.text.links.WeakImageSpan
import app.ui.binding.UiViewOfferGridContentBinding
import app.ui.text.animateImageResource
import app.ui.text.resolveText
import app.ui.text.setText
import com.obletix.ciapp.R
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.imageloader.loadImageFrom
import com.obletix.ciapp.rebates.model.OfferModel
import com.obletix.ciapp.ui.helpers.spannable.AttributedString
import com.jakewharton.rxbinding4.view.clicks
import io.reactivex.rxjava3.core.Observable

class OfferGridContentView(context: Context) : ConstraintLayout(context) {

    private val binding: UiViewOfferGridContentBinding
    /**
     * Assigned on every bind; reading it before the first bind throws, because lateinit has no
     * value until then.
     */
    lateinit var activateOfferTapped: Observable<String>
    lateinit var offerDetailsTapped: Observable<String>
    private var currentOfferId: String? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.ui_view_offer_grid_content, this)
        binding = UiViewOfferGridContentBinding.bind(this)
        // Lets children draw past this view's bounds.
        clipChildren = false
    }

    fun bind(model: OfferGridContentUIModel) {
        // Example: the first bind of id A finds null, so the duration is 0. A later bind of A
        // gives ANIMATION_DURATION, while a bind of B on a reused tile stays instant.
        val isActivatedOffer = currentOfferId == model.id
        currentOfferId = model.id

        val duration = if (isActivatedOffer) ANIMATION_DURATION else 0L

        // Set product image.
        binding.productImageView.loadImageFrom(model.productImage)

        // Setup activation button image.
        if (model.isActivated || model.isActivationPending) {
            // Activated or pending is checked before failed. It disables the button so the offer
            // cannot be activated again.
            binding.activationButton.animateImageResource(R.drawable.ic_offer_grid_content_activated, duration)
            binding.activationButton.isEnabled = false
        } else if (model.isActivationFailed ) {
            // A failed activation keeps the button enabled so it can be tapped again.
            binding.activationButton.animateImageResource(R.drawable.ic_offer_grid_content_error, duration)
            binding.activationButton.isEnabled = true
        } else {
            binding.activationButton.animateImageResource(R.drawable.ic_offer_grid_content_activate, duration)
            binding.activationButton.isEnabled = true
        }

        // The id is captured from this model, so each click maps to the offer bound at that
        // moment.
        activateOfferTapped = binding.activationButton.clicks().map { model.id }

        // Offer name.
        binding.nameTextView.setText(model.name)

        // Retailer limitations.
        model.retailerLimitations?.let {
            binding.retailerLimitationsTextView.setVisibility(VISIBLE)
            binding.retailerLimitationsTextView.setText(it)
        } ?: binding.retailerLimitationsTextView.setVisibility(GONE)

        // Purchase condition.
        if (model.purchaseCondition.resolveText(context).isEmpty()) {
            // The text is resolved here only to test emptiness; an empty condition hides the row.
            binding.purchaseConditionTextView.setVisibility(GONE)
        } else {
            binding.purchaseConditionTextView.setVisibility(VISIBLE)
            binding.purchaseConditionTextView.setText(model.purchaseCondition)
            // The when covers both offer subclasses as an expression, so adding another type stops
            // compilation here.
            val colorId =  when (model.type) {
                is OfferModel.OfferType.Coupon -> R.color.color494746
                is OfferModel.OfferType.Continuity -> R.color.color21827A
            }
            binding.purchaseConditionTextView.setTextColor(context.getColor(colorId))
        }

        // Saving Summary.
        binding.savingSummaryTextView.setText(model.savingSummary)

        // Availability description.
        model.availabilityDescription?.let {
            binding.availabilityDescriptionTextView.setVisibility(VISIBLE)
            binding.availabilityDescriptionTextView.setText(it)
        } ?: binding.availabilityDescriptionTextView.setVisibility(GONE)

        // Expiration.
        val expirationText: AttributedString = AttributedString()
        if (model.isExpiringSoon) {
            val icon = context.getDrawable(R.drawable.ic_expiring_soon)!!
            // The icon is a square whose side is lineHeight minus 16 px; for example, a 48 px line
            // gives a 32 × 32 icon. It is placed before the expiration text, which then takes the
            // expiring-soon color.
            val size = binding.expiration.lineHeight - 16
            icon.setBounds(0, 0, size, binding.expiration.lineHeight - 16)
            expirationText.appendImage(WeakImageSpan(icon), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            expirationText.append(StringSource.String(""))
            expirationText.append(model.expiration, ForegroundColorSpan(context.getColor(R.color.colorEF0000)))
        } else {
            // Otherwise the text gets the regular color and no icon.
            expirationText.append(model.expiration, ForegroundColorSpan(context.getColor(R.color.color787573)))
        }
        binding.expiration.setText(expirationText)

        offerDetailsTapped = binding.detailsImage.clicks().map { model.id }
    }
}

/**
 * This duration is used for the icon change only when the same offer is rebound.
 */
private const val ANIMATION_DURATION = 100L
