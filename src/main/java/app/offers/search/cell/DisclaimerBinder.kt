/*
 * Inflates the disclaimer row of the offer-details list and binds its StringSource text. Creation
 * fails at once if the layout lacks the expected text view. A 24dp top margin separates the row
 * from the content above.
 */
package app.offers.search.cell

import app.ui.text.dpToPx
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.rebates.presenter.CouponsContainer
import app.ui.base.CellBinder
import app.ui.base.CellItem
import app.ui.base.CellViewHolder
import app.ui.text.setText
import com.obletix.ciapp.R
import com.obletix.ciapp.rebates.view.binder.OfferDetailsCellType

internal class DisclaimerBinder : CellBinder<CellViewHolder<CellItem<*>, Any>, OfferDetailsCellType, CellItem<*>, Any>(OfferDetailsCellType.DISCLAIMER) {
    override fun createViewHolder(group: ViewGroup): DisclaimerViewHolder {
        // The layout is inflated with no parent, so its root layout params are not applied; they
        // are replaced below.
        val itemView = LayoutInflater.from(group.context).inflate(R.layout.rebates_item_offer_disclaimer, null, false)
        // The inflated layout must contain the disclaimer text view
        if (itemView.findViewById<TextView>(R.id.disclaimerTextView) == null) {
            throw NullPointerException("Missing required view with ID: " + "disclaimerTextView")
        }
        // The layout root itself is cast to TextView. The id check above does not ensure that the
        // root is the text view, so a layout with another root type throws ClassCastException
        // here.
        val view = itemView as TextView
        val margin = dpToPx(24)
        view.layoutParams = RecyclerView.LayoutParams(-1, -2).apply {
            setMargins(0, margin, 0, 0)
        }

        return DisclaimerViewHolder(view)
    }

    inner class DisclaimerViewHolder(val view: TextView) : CellViewHolder<CellItem<*>, Any>(view) {
        override fun bind(cellItem: CellItem<*>, presenter: Any, position: Int) {
            cellItem as OfferDetailsCell.Disclaimer
            presenter as CouponsContainer
            // The StringSource goes through the shared setText helper rather than being assigned
            // to the view directly.
            setText(view, cellItem.disclaimer)
        }
    }
}
