/*
 * CellAdapter saves and restores holder state through this, keyed by id.
 */
package app.ui.base

import android.os.Parcelable

interface SavedStateful {
  fun saveState(): Parcelable?
  fun restoreState(state: Parcelable?)
  val id: Int
}
