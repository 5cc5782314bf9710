/*
 * Lays out a bottom-sheet prompt and exposes its taps. The content layout is inflated straight
 * into this vertical LinearLayout, and bind shows or hides each part from a BottomSheetUIModel.
 * The three buttons and the close image each offer an Observable of taps for the owner to
 * subscribe to.
 */
package com.obletix.ciapp.ui.atoms

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import app.ui.atoms.BottomSheetUIModel
import app.ui.binding.BottomSheetContentBinding
import app.ui.text.setOrGoneIfNull
import com.jakewharton.rxbinding4.view.clicks
import com.obletix.ciapp.common.imageloader.loadImageFrom
import io.reactivex.rxjava3.core.Observable

/**
 * The sheet of the permission and receipt prompts: an image, a title, a subtitle, an ordered list
 * and up to three buttons; each part the model leaves out is hidden.
 */
class BottomSheetView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
    }

    /**
     * Inflated with this as parent after orientation is set, so its views are added to this layout
     * and stack vertically.
     */
    private val binding = BottomSheetContentBinding.inflate(LayoutInflater.from(context), this)

    /**
     * clicks() installs the button's click listener when subscribed, so only one subscriber at a
     * time receives taps.
     */
    val primaryButtonTapped: Observable<Unit> = binding.primaryButton.clicks()
    val secondaryButtonTapped: Observable<Unit> = binding.secondaryButton.clicks()
    val tertiaryButtonTapped: Observable<Unit> = binding.tertiaryButton.clicks()
    val closeTapped: Observable<Unit> = binding.closeImage.clicks()

    fun bind(model: BottomSheetUIModel) {
        // Visibility is reset on each bind, so a reused sheet hides any part the new model lacks.
        model.titleImage?.let {
            binding.titleImage.visibility = View.VISIBLE
            binding.titleImage.loadImageFrom(it)
        } ?: run { binding.titleImage.visibility = View.GONE }
        binding.titleTextView.setOrGoneIfNull(model.title)
        binding.subtitleTextView.setOrGoneIfNull(model.subtitle)
        model.orderedListItemContainer?.let {
            binding.orderedListContainerView.visibility = View.VISIBLE
            binding.orderedListContainerView.bindTo(it)
        } ?: run { binding.orderedListContainerView.visibility = View.GONE }
        binding.primaryButton.setOrGoneIfNull(model.primaryButtonTitle)
        binding.secondaryButton.setOrGoneIfNull(model.secondaryButtonTitle)
        binding.tertiaryButton.setOrGoneIfNull(model.tertiaryButtonTitle)
    }
}
