/*
 * Renders a tutorial card from an inflated layout: a title, a stack of list rows, a primary
 * button, an optional secondary button and a dots image placed by screen fraction. Callers pass
 * each new TutorialUIModel to bindModel, which can be called repeatedly, and the rows are rebuilt
 * only when the items change. Button clicks are exposed as observables that are created once, when
 * the view is constructed.
 */
package app.ui.components

import android.content.Context
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.atoms.ListItemView
import app.ui.binding.UiViewTutorialBinding
import app.ui.text.bindText
import app.ui.text.dpToPx
import app.ui.text.sameItems
import com.obletix.ciapp.R
import com.jakewharton.rxbinding4.view.clicks
import io.reactivex.rxjava3.core.Observable

class TutorialView(context: Context) : ConstraintLayout(context) {

    val binding: UiViewTutorialBinding =
        UiViewTutorialBinding.inflate(LayoutInflater.from(context), this)

    val gotItTapped: Observable<Unit> = binding.primaryButton.clicks()
    val learnMoreTapped: Observable<Unit> = binding.secondaryButton.clicks()

    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        setBackgroundColor(context.getColor(R.color.color29A398))
    }

    fun bindModel(model: TutorialUIModel) {
        binding.titleTextView.bindText(model.title)
        binding.listItemContainer.apply {
            // Rebuild the rows only when the shown items differ from the model's
            if (items.sameItems(model.itemContainer.items)) return@apply
            removeAllViews()

            model.itemContainer.items.forEachIndexed { ix, item ->
                val view = ListItemView(context).apply { bind(item) }
                // The first row keeps default layout params, and every later row gets a 16dp top
                // margin that separates it from the row above.
                if (ix == 0) {
                    addView(view)
                } else {
                    addView(
                        view,
                        LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT
                        ).apply {
                            setMargins(0, dpToPx(16), 0, 0)
                        })
                }
            }
        }
        binding.primaryButton.bindText(model.primaryButtonText)
        // GONE rather than INVISIBLE frees the button's space when the model has no secondary
        // text.
        if (model.secondaryButtonText != null) {
            binding.secondaryButton.visibility = View.VISIBLE
            binding.secondaryButton.bindText(model.secondaryButtonText)
        } else {
            binding.secondaryButton.visibility = View.GONE
        }

        binding.dotsImage.apply {
            // The fractions are of the whole display, not of this view: for example, 0.5 on a
            // 1080-pixel-wide screen shifts the dots 540 pixels to the right.
            translationX = model.dotsXFraction * Resources.getSystem().displayMetrics.widthPixels
            translationY = model.dotsYFraction * Resources.getSystem().displayMetrics.heightPixels
        }
    }
}
