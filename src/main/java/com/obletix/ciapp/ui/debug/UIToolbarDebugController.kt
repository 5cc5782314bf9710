/*
 * Lets a tester switch the toolbar between three looks: basic, category and dialog. Each button
 * rebinds the toolbar model, sets the action bar's up arrow and turns the options menu on or off.
 * Only dialog mode enables the menu, and its close item triggers back navigation on the activity.
 */
package com.obletix.ciapp.ui.debug

import android.graphics.Color
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.ui.components.ToolbarUIModel
import app.debug.cells.DebugCell
import app.imageloader.ImageSource
import com.obletix.ciapp.R
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.views.debug.BaseDebugController

class UIToolbarDebugController : BaseDebugController() {
  /**
   * The menu is only inflated after setDialogMode(true) has called setHasOptionsMenu(true).
   */
  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    inflater.inflate(R.menu.toolbar_close_modal_menu, menu)
  }

  /**
   * The method returns false even after handling close, so the selection is never reported as
   * consumed.
   */
  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    if (item.itemId == R.id.close) {
      // When the controller is detached, activity is null and the call is skipped.
      activity?.onBackPressed()
    }
    return false
  }

  /**
   * The base setup runs first, then the title is set, then the three button cells are assigned.
   */
  override fun onAttach(view: View) {
    super.onAttach(view)

    toolbar.bind(ToolbarUIModel(title = StringSource.String("Debug UI > Toolbar dialog")))

    items =
        listOf(
            DebugCell.ButtonCell(
                "Basic toolbar",
                onClick = {
                  toolbar.bind(ToolbarUIModel(title = StringSource.String("Help")))
                  (activity as? AppCompatActivity)?.apply {
                        // This runs only when the activity is an AppCompatActivity, and then the
                        // up arrow is shown for the basic toolbar.
                        supportActionBar?.setDisplayHomeAsUpEnabled(true)
                      }
                  setDialogMode(false)
                },
                null),
            DebugCell.ButtonCell(
                "Category toolbar",
                onClick = {
                  toolbar.bind(
                      ToolbarUIModel(
                          title = StringSource.String("Trending"),
                          icon =
                              ImageSource.DrawableSource(
                                  R.drawable.com_appboy_inappmessage_button_close),
                          iconTint = Color.parseColor("#FFA000"),
                          complementaryTitle = StringSource.String("3")))
                  (activity as? AppCompatActivity)?.apply {
                        // The category toolbar also shows the up arrow, next to its tinted icon
                        // and its "3" complementary title.
                        supportActionBar?.setDisplayHomeAsUpEnabled(true)
                      }
                  setDialogMode(false)
                },
                null),
            DebugCell.ButtonCell(
                "Dialog toolbar",
                onClick = {
                  toolbar.bind(
                      ToolbarUIModel(title = StringSource.String("Account & Settings")))
                  (activity as? AppCompatActivity)?.apply {
                        // Dialog mode hides the up arrow and relies on the close menu item
                        // instead.
                        supportActionBar?.setDisplayHomeAsUpEnabled(false)
                      }
                  setDialogMode(true)
                },
                null))
  }

  /** Dialog mode shows the options menu with its close item. */
  private fun setDialogMode(dialogMode: Boolean) = setHasOptionsMenu(dialogMode)
}
