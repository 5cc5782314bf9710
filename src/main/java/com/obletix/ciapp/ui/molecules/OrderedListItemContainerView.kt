/*
 * Vertical container that rebuilds its children as OrderedListItemView rows from an
 * OrderedListItemContainerUIModel. Every constructor applies the same vertical orientation and the
 * same full-width, wrap-content layout params. bindTo returns early when the new items match the
 * stored ones by sameItems. Otherwise it stores the list, removes all children and adds one row
 * per item, with a 16 dp top margin on every row after the first.
 */
package com.obletix.ciapp.ui.molecules

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import app.ui.text.dpToPx
import app.ui.text.sameItems
import app.ui.atoms.OrderedListItemUIModel
import app.ui.atoms.OrderedListItemView
import app.ui.components.OrderedListItemContainerUIModel

internal class OrderedListItemContainerView : LinearLayout {

    /**
     * The last bound list, which bindTo checks before it rebuilds any rows.
     */
    private var items: List<OrderedListItemUIModel> = emptyList()

    constructor(context: Context) : super(context) {
        orientation = VERTICAL
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        orientation = VERTICAL
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        orientation = VERTICAL
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        orientation = VERTICAL
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }

    fun bindTo(model: OrderedListItemContainerUIModel) {
        if (items.sameItems(model.items)) return
        items = model.items

        removeAllViews()

        model.items.forEachIndexed { index, item ->
            OrderedListItemView(context)
                .apply { bind(item) }
                .also { view ->
                    if (index == 0) {
                        // The first row is added without a margin so no gap sits above the list.
                        addView(view)
                    } else {
                        val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                        layoutParams.setMargins(0, 16.dpToPx(), 0, 0)
                        addView(view, layoutParams)
                    }
                }
        }
    }
}
