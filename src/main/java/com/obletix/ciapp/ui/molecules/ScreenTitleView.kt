package com.obletix.ciapp.ui.molecules

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.app.mobile.databinding.UiViewScreenTitleBinding
import com.jakewharton.rxbinding4.view.clicks
import io.reactivex.rxjava3.core.Observable

class ScreenTitleView : ConstraintLayout {
    private val binding: UiViewScreenTitleBinding

    val helpTapped: Observable<Unit>

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        binding = UiViewScreenTitleBinding.inflate(LayoutInflater.from(context), this)
        // Each subscription sets the info image's click listener, so a later subscriber replaces
        // an earlier one.
        helpTapped = binding.infoImage.clicks()
    }
}
