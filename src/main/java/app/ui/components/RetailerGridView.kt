/*
 * Draws one retailer card from a RetailerGridContentUIModel and turns its button taps into streams
 * of that retailer's id. Each bind sets the image, the name and the controls for the link state.
 * It then fades and dims the delete button, animating only when the same retailer id is bound
 * again. The three tap observables are replaced on every bind, so callers should subscribe after
 * bind.
 */
package app.ui.components

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.obletix.ciapp.R
import com.obletix.ciapp.common.imageloader.loadImageFrom
import com.jakewharton.rxbinding4.view.clicks
import io.reactivex.rxjava3.core.Observable
import app.ui.binding.UiViewRetailerGridContentBinding
import app.ui.text.animateAlpha
import app.ui.animation.fadeIn
import app.ui.animation.fadeOut

class RetailerGridView(context: Context) : ConstraintLayout(context) {

    /**
     * Assigned only in bind, so reading any of these three before the first bind throws
     * UninitializedPropertyAccessException.
     */
    lateinit var deleteRetailerTapped: Observable<String>
    lateinit var linkCardTapped: Observable<String>
    lateinit var submitReceiptTapped: Observable<String>

    private val binding: UiViewRetailerGridContentBinding

    /**
     * Id from the previous bind; null until the first bind, so the first bind never animates.
     */
    private var lastRetailerId: String? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.ui_view_retailer_grid_content, this)

        this.binding = UiViewRetailerGridContentBinding.bind(this)
    }

    fun bind(model: RetailerGridContentUIModel) {
        val isSameRetailer = lastRetailerId == model.id
        this.lastRetailerId = model.id

        this.binding.retailerImageView.loadImageFrom(model.imageURL)
        this.binding.retailerName.text = model.name

        // Linked shows only the identifier, while Unlinked and Pending share one branch that
        // offers receipt submission plus either the link button or the unavailable notice.
        when (val userLinkState = model.userLinkState) {
            is RetailerGridContentUIModel.UserLinkState.Linked -> {
                this.binding.loyaltyIdentifier.visibility = View.VISIBLE
                this.binding.linkButton.visibility = View.GONE
                this.binding.linkUnavailable.visibility = View.GONE
                this.binding.submitReceiptButton.visibility = View.GONE

                this.binding.loyaltyIdentifier.text = userLinkState.identifier
            }
            is RetailerGridContentUIModel.UserLinkState.Unlinked,
            is RetailerGridContentUIModel.UserLinkState.Pending -> {
                this.binding.loyaltyIdentifier.visibility = View.GONE
                this.binding.submitReceiptButton.visibility = View.VISIBLE

                if (model.isLoyaltyCardCompatible) {
                    this.binding.linkButton.visibility = View.VISIBLE
                    this.binding.linkUnavailable.visibility = View.GONE
                } else {
                    // INVISIBLE rather than GONE keeps the button's space in the layout while the
                    // notice shows.
                    this.binding.linkButton.visibility = View.INVISIBLE
                    this.binding.linkUnavailable.visibility = View.VISIBLE
                }
            }
        }

        // Animate only when the same retailer is bound again
        val duration = if (isSameRetailer) 200L else 0L

        if (model.isEditing) {
            this.binding.deleteButton.fadeIn(duration)
        } else {
            this.binding.deleteButton.fadeOut(duration)
        }

        // While a delete is loading, the button is half transparent and ignores clicks; otherwise
        // it is fully opaque and clickable again.
        if (model.isEditingLoading) {
            this.binding.deleteButton.animateAlpha(
                value = 0.5F,
                duration = duration
            )
            this.binding.deleteButton.isClickable = false
        } else {
            this.binding.deleteButton.animateAlpha(
                value = 1F,
                duration = duration
            )
            this.binding.deleteButton.isClickable = true
        }

        // Each map captures this bind's model, so a tap emits that id; for example, after binding
        // id "a", tapping delete emits "a".
        this.deleteRetailerTapped = this.binding.deleteButton.clicks().map { model.id }
        this.linkCardTapped = this.binding.linkButton.clicks().map { model.id }
        this.submitReceiptTapped = this.binding.submitReceiptButton.clicks().map { model.id }
    }
}
