/*
 * Builds the REQUEST_LOCATION_BUTTON cell of the retailers list from the
 * item_request_location_button layout. createViewHolder inflates it, checks that the button exists
 * and gives the root flexbox layout params; bind looks the button up again, sets its title and top
 * margin, and routes clicks to presenter.retailersView.
 */
package app.redeem.retailers.cell

import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.constraintlayout.widget.ConstraintLayout
import com.obletix.ciapp.R
import com.obletix.ciapp.redeem.view.binder.RetailersCellType
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.material.button.MaterialButton
import app.permission.disabled.RetailersContract
import app.redeem.retailers.cell.RetailersCellItem.RetailerCellItem
import app.ui.base.CellBinder
import app.ui.base.CellViewHolder
import app.ui.text.setText
import com.jakewharton.rxbinding4.view.clicks

class RequestLocationButtonBinder : CellBinder<CellViewHolder<RetailerCellItem, RetailersContract>, RetailersCellType, RetailerCellItem, RetailersContract>(RetailersCellType.REQUEST_LOCATION_BUTTON) {

  override fun createViewHolder(parent: ViewGroup): CellViewHolder<RetailerCellItem, RetailersContract> {
    // Inflated with no parent, so the root's XML layout params are not applied and are replaced
    // below.
    val view = LayoutInflater.from(parent.context)
        .inflate(R.layout.item_request_location_button, null, false)
    val buttonView = view.findViewById<MaterialButton>(R.id.button)
    if (buttonView == null) {
      throw NullPointerException("Missing required view with ID: " + "button")
    }
    // The layout root has to be a ConstraintLayout, or this cast throws ClassCastException.
    val constraintLayoutView = view as ConstraintLayout
    constraintLayoutView.layoutParams =
        FlexboxLayoutManager.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
    return RequestLocationButtonViewHolder(constraintLayoutView)
  }

  inner class RequestLocationButtonViewHolder(
    private val view: ViewGroup
  ) : CellViewHolder<RetailerCellItem, RetailersContract>(view) {

    override fun bind(cellItem: RetailerCellItem, presenter: RetailersContract, position: Int) {
      val button = view.findViewById<MaterialButton>(R.id.button)
      setText(button, cellItem.model.title)
      (button.layoutParams as ViewGroup.MarginLayoutParams).apply {
        // The margin comes from each item's model, and assigning the changed params back makes the
        // button request a fresh layout.
        topMargin = cellItem.model.topMargin.dpSize
      }.also { button.layoutParams = it }
      // Each tap calls requestLocationTapped with the model's activity; the subscription is kept
      // in the holder's disposables.
      disposables.add(button.clicks().subscribe { presenter.retailersView.requestLocationTapped(cellItem.model.activity) })
    }
  }
}
