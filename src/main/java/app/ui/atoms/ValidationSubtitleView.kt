/*
 * Vertically centres an inflated validation subtitle layout. It holds ValidationItem entries, each
 * pairing an icon and a text view with a mutable valid flag, keyed by Int.
 */
package app.ui.atoms

import android.content.Context
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import com.obletix.ciapp.R
import com.google.android.material.textview.MaterialTextView

class ValidationSubtitleView(context: Context) : LinearLayout(context) {

    /**
     * linkedMapOf keeps insertion order, so iterating the map visits items in the order they were
     * added.
     */
    val validationItems = linkedMapOf<Int, ValidationItem>()

    init {
        inflate(context, R.layout.ui_view_input_validation_subtitle, this)
        gravity = Gravity.CENTER_VERTICAL
    }

    val animationDuration = 250L

    class ValidationItem(
            var valid: Boolean,
            val icon: ImageView,
            val description: MaterialTextView
    )
}
