/*
 * Creates full-width InfoBoxView cells and binds each one to the model of an OffersCell.InfoBox
 * item.
 */
package app.offers.search.cell

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.atoms.InfoBoxView
import app.ui.base.CellBinder
import app.ui.base.CellViewHolder
import app.ui.text.dpToPx
import com.obletix.ciapp.rebates.view.binder.OffersCellType

class InfoBoxBinder : CellBinder<CellViewHolder<Any, Any>, OffersCellType, Any, Any>(OffersCellType.INFO_BOX) {
    override fun createViewHolder(parent: ViewGroup): CellViewHolder<Any, Any> {
        val view =
            InfoBoxView(parent.context).apply {
                layoutParams =
                    RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                    ).apply {
                        // Margins are 24 on the sides and 16 above and below, each passed through
                        // dpToPx before it is set.
                        setMargins(
                            dpToPx(24),
                            dpToPx(16),
                            dpToPx(24),
                            dpToPx(16),
                        )
                    }
            }

        return InfoBoxViewHolder(view)
    }

    private inner class InfoBoxViewHolder(
        private val view: InfoBoxView,
    ) : CellViewHolder<Any, Any>(view) {
        override fun bind(
            cellItem: Any,
            presenter: Any,
            position: Int,
        ) {
            // Any other cell type here throws ClassCastException. The presenter and position are
            // not used.
            val cell = cellItem as OffersCell.InfoBox
            view.bind(cell.model)
        }
    }
}
