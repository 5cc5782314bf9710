/*
 * Forwards a click to the model's itemTapped callback, passing the model's own id.
 */
package app.ui.components

import android.view.View

class RedemptionClickListener(private val model: RedemptionUIModel) : View.OnClickListener {
  override fun onClick(v: View) {
    model
      .itemTapped(model.id)
  }
}
