/*
 * Builds a toolbar whose content comes from its own inflated layout. The constructor sets a fixed
 * background and title style, and bind fills the icon, title and complementary title from a model,
 * hiding the optional parts that are absent.
 */
package app.ui.components

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import app.ui.binding.UiViewToolbarBinding
import app.ui.text.bindText
import app.ui.text.resolveText
import com.obletix.ciapp.R
import com.obletix.ciapp.common.imageloader.loadImageFrom
import com.jakewharton.rxbinding4.view.clicks

class ToolbarView(context: Context): Toolbar(context) {
    private val binding: UiViewToolbarBinding

    init {
        binding = UiViewToolbarBinding.inflate(LayoutInflater.from(context), this)
        background = context.getDrawable(R.drawable.toolbar_background)
        // These calls style the Toolbar's built-in title, not the inflated title view that bind
        // writes to.
        setTitleTextAppearance(context, R.style.TextAppearance_Medium_Bold)
        setTitleTextColor(context.getColor(R.color.color2F2E2D))
    }

    fun bind(model: ToolbarUIModel) {
        model.icon?.let {
            binding.icon.loadImageFrom(it)
            binding.icon.isVisible = true
            // The icon is only shown when a tint is provided
            model.iconTint?.let {
                binding.icon.setColorFilter(it)
            } ?: run {
                binding.icon.isVisible = false
            }
        } ?: run {
            binding.icon.isVisible = false
        }
        binding.title.bindText(model.title)
        // Taps call the current model's callback when it has one, and do nothing otherwise.
        binding.title.clicks().subscribe { model.onTitleClick?.invoke() }
        val complementaryTitle = model.complementaryTitle
        if (complementaryTitle != null) {
            val separatorText = context.getString(R.string.toolbarView_titleSeparator_text)
            // The separator string goes before the resolved text, so a complementary title "Inbox"
            // shows as the separator followed by "Inbox".
            binding.complementaryTitle.text = separatorText + complementaryTitle.resolveText(context)
            binding.complementaryTitle.isVisible = true
        } else {
            binding.complementaryTitle.isVisible = false
        }
    }
}
