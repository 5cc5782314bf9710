/*
 * Shows a screen's title and subtitle from string resources, with the title coloured by the
 * navigation tab, and exposes taps on the info icon as an Observable. render can be called again
 * whenever the title or tab changes.
 */
package com.obletix.ciapp.ui.molecules

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.binding.ScreenTitleBinding
import app.ui.components.ScreenTitle
import app.ui.navigation.NavigationTab
import app.ui.text.setTextColor
import com.jakewharton.rxbinding4.view.clicks
import io.reactivex.rxjava3.core.Observable

class ScreenTitleView : ConstraintLayout {
    private val binding: ScreenTitleBinding

    val helpTapped: Observable<Unit>

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        binding = ScreenTitleBinding.inflate(LayoutInflater.from(context), this)
        // Created once from the info icon; RxBinding sets the click listener on subscribe, which
        // should happen on the main thread.
        helpTapped = binding.infoIcon.clicks()
    }

    /** The tab's title and subtitle, the title in the tab's high-contrast colour. */
    fun render(title: ScreenTitle, tab: NavigationTab) {
        binding.titleText.setText(title.titleRes)
        binding.subtitleText.setText(title.subtitleRes)
        binding.titleText.setTextColor(tab.accentHighContrastColor)
    }
}
