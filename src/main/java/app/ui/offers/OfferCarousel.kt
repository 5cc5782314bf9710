/*
 * Horizontal RecyclerView that shows offers through a CellAdapter with a single offer binder. The
 * first bindItems creates and attaches the adapter. Later calls update that same adapter's items,
 * saving and restoring the layout manager state so the scroll position survives the refresh.
 */
package app.ui.offers

import android.content.Context
import android.os.Build
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.rebates.presenter.ScreenContract
import app.ui.base.CellAdapter
import app.ui.components.OfferGridContentUIModel
import app.ui.text.dpToPx
import com.obletix.ciapp.ui.organisms.OfferHorizontalCellType

/**
 * Simple recycler view carousel UI component. Shows items in horizontal scrolling.
 */
class OfferCarousel(context: Context) : RecyclerView(context) {

    private val binders = listOf(OfferHorizontalOfferBinder())

    @JvmField
    var adapter: CellAdapter<OfferHorizontalCellType, ScreenContract>? = null

    init {
        val linearLayout = LinearLayoutManager(context)
        linearLayout.orientation = (HORIZONTAL)

        // Adds 14dp of padding at both ends; with clipToPadding off, items scroll into the padding
        // instead of being cut off at its edge.
        val horizontalPadding = 14.dpToPx()
        setPadding(horizontalPadding, 0, horizontalPadding, 0)

        layoutManager = linearLayout
        clipChildren = false
        clipToPadding = false

        // The int-based focusable setter exists only from API 26 (O), hence the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            focusable = (View.NOT_FOCUSABLE)
        }
    }

    // keeps a typed reference to the adapter and attaches it to the carousel.
    private fun setAdapter(adapter: CellAdapter<OfferHorizontalCellType, ScreenContract>?) {
        this.adapter = adapter
        super.setAdapter(adapter)
    }

    // populates the carousel with specified offers.
    fun bindItems(model: List<OfferGridContentUIModel>, presenter: ScreenContract) {
        val cellModels = model.map { offer ->
            OfferHorizontalCell.Offer(offer)
        }

        // adapter is null only before the first bind, because setAdapter stores it.
        if (adapter == null) {
            setAdapter(CellAdapter(presenter, binders, cellModels))
        } else {
            // Saved before the update and restored after it, so the list keeps its scroll
            // position.
            val state = layoutManager?.onSaveInstanceState()
            adapter?.updateItems(cellModels)
            state?.let {
                layoutManager?.onRestoreInstanceState(it)
            }
        }
    }

}
