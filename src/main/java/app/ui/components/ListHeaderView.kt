/*
 * Renders a list header from a model and exposes taps on its complementary item as a stream. Bind
 * fills the title, optional icon, complementary item and optional subtitle in that order, hiding
 * each optional part the model lacks. It also replaces the tap stream on every call.
 */
package app.ui.components

import android.content.Context
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import app.ui.binding.UiViewListHeaderBinding
import app.ui.text.applyTextColor
import app.ui.text.applyTint
import app.ui.text.bindText
import com.obletix.ciapp.R
import com.obletix.ciapp.common.imageloader.loadImageFrom
import com.obletix.ciapp.ui.molecules.ListHeaderUIModel
import com.jakewharton.rxbinding4.view.clicks
import io.reactivex.rxjava3.core.Observable

class ListHeaderView(context: Context) : ConstraintLayout(context) {
    private val binding: UiViewListHeaderBinding
    /**
     * Reading this before the first bind throws. Because bind swaps in a new Observable,
     * subscribers must take it again after each bind.
     */
    lateinit var complementaryItemTapped: Observable<String>

    init {
        binding = UiViewListHeaderBinding.inflate(LayoutInflater.from(context), this)
    }

    fun bind(model: ListHeaderUIModel) {
        binding.title.bindText(model.title)
        binding.title.applyTextColor(model.style.getTitleColor())
        binding.title.setTextAppearance(model.style.getTitleAppearance())
        model.icon?.let {
            binding.icon.loadImageFrom(it)
            // The tint is only applied when an icon is present, so a tint without an icon is
            // ignored.
            model.iconTint?.let {
                binding.icon.applyTint(it)
            }
            binding.icon.isVisible = true
        } ?: run {
            binding.icon.isVisible = false
        }
        when(val complementaryItem = model.complementaryItem) {
            is ListHeaderUIModel.ComplementaryItem.Empty -> {
                binding.complementaryLabel.isVisible = false
                complementaryItemTapped = Observable.never()
            }
            is ListHeaderUIModel.ComplementaryItem.Label -> {
                binding.complementaryLabel.bindText(complementaryItem.text)
                binding.complementaryLabel.isVisible = true
                complementaryItemTapped = Observable.never()
            }
            is ListHeaderUIModel.ComplementaryItem.Button -> {
                binding.complementaryLabel.bindText(complementaryItem.text)
                binding.complementaryLabel.isVisible = true
                binding.complementaryLabel.setBackgroundResource(R.drawable.ripple_bounded)
                // Each click on the label emits the model's id; for a header bound with id "news",
                // every tap emits "news", while Empty and Label never emit.
                complementaryItemTapped = binding.complementaryLabel.clicks().map {
                    model.id
                }
            }
        }

        model.subtitle?.let {
            binding.subtitle.bindText(it)
            binding.subtitle.isVisible = true
        } ?: run {
            binding.subtitle.isVisible = false
        }
    }
}
