/*
 * Runs the model's action on any click, ignoring the clicked view.
 */
package app.ui.components

import android.view.View

class RemainingStepActionClickListener(private val model: RemainingStepActionUIModel) : View.OnClickListener {
  override fun onClick(v: View) {
    model.action.invoke()
  }
}
