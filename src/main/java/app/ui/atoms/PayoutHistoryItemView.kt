/*
 * Inflates a text-and-button card into a white ConstraintLayout and exposes the binding publicly,
 * so callers fill its views themselves.
 */
package app.ui.atoms

import android.content.Context
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.binding.TextButtonCardBinding

class PayoutHistoryItemView(context: Context) : ConstraintLayout(context) {

    val binding: TextButtonCardBinding =
        TextButtonCardBinding.inflate(LayoutInflater.from(context), this)

    init {
        setBackgroundResource(android.R.color.white)
    }
}
