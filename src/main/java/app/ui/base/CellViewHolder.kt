/*
 * Holder whose bind fills its view for one item; disposables is cleared by CellAdapter before each
 * rebind.
 */
package app.ui.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.rxjava3.disposables.CompositeDisposable

abstract class CellViewHolder<in ItemData, in Presenter>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val disposables = CompositeDisposable()
    abstract fun bind(item: ItemData, presenter: Presenter, position: Int)
}
