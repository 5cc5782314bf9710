package com.obletix.ciapp.common.views.debug

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.view.View
import app.ui.base.BindingController
import app.ui.base.CellAdapter
import app.ui.base.CellBinder
import app.debug.cells.ButtonCellFactory
import app.debug.cells.CustomViewCellFactory
import app.debug.cells.DebugCell
import app.debug.cells.SeparatorCellFactory
import app.debug.cells.SwitchCellFactory
import app.debug.cells.ValueCellFactory
import com.obletix.ciapp.databinding.DebugControllerBaseDebugBinding

open class BaseDebugController : BindingController<DebugControllerBaseDebugBinding>(inflateFunc = DebugControllerBaseDebugBinding::inflate) {

  private lateinit var multiTypeAdapter: CellAdapter<DebugCellType, Void?>
  // Kept for a view made again (onViewBound), and handed to the adapter of the shown view.
  var items: List<DebugCell> = listOf()
    set(value) {
      field = value
      multiTypeAdapter.updateItems(value)
    }
  private val binders: List<CellBinder<*, DebugCellType, *, *>> = listOf(
    CustomViewCellFactory(),
    ButtonCellFactory(),
    ValueCellFactory(),
    SwitchCellFactory(),
    SeparatorCellFactory())

  override val isBottomNavEnabled get() = false

  override fun onViewBound(view: View) {
    updateBottomNav()
    multiTypeAdapter = CellAdapter(null, binders, items)
    binding.recyclerView.adapter = multiTypeAdapter
    binding.recyclerView.setHasFixedSize(true)
  }

  // the icon font of these glyphs is not among the assets (its path is empty, which Typeface refuses): a plain square
  // in the glyphs' colour stands in for each icon
  fun createIconDrawable(code: Char): Drawable = ShapeDrawable().apply { intrinsicWidth = 80; intrinsicHeight = 80; paint.color = Color.GRAY }
}
