/*
 * Vertical LinearLayout that gives itself full-width, content-height layout params in every
 * constructor.
 */
package com.obletix.ciapp.ui.molecules

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import app.ui.atoms.ListItemUIModel

class ListItemContainerView : LinearLayout {

    val items = listOf<ListItemUIModel>()

    init {
        this.orientation = VERTICAL
        // These params stay if the view is added in code without params; an addView call that
        // passes params, or XML inflation, replaces them.
        this.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
    }

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)
}
