/*
 * Renders one list row from a MyListItemUIModel and exposes its user actions as Rx streams. bindTo
 * fills the title, the styled description, the image and an optional progress bar, then fades
 * controls between the editing and checking states. Transitions take 150 ms when the same id is
 * bound again and are instant otherwise. The three stream properties are reassigned on every
 * bindTo, so they stay uninitialized until the first call, and each carries values from the model
 * captured at that bind. The only state kept between binds is the last bound id.
 */
package com.obletix.ciapp.ui.molecules

import android.content.Context
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import app.ui.binding.UiViewMyListItemBinding
import app.ui.text.animateAlpha
import app.ui.animation.fadeIn
import app.ui.animation.fadeOut
import app.ui.text.bindText
import app.ui.text.setText
import app.ui.components.MyListItemUIModel
import app.text.links.WeakImageSpan

import com.obletix.ciapp.R
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.common.imageloader.loadImageFrom
import com.obletix.ciapp.ui.helpers.spannable.AttributedString

import com.jakewharton.rxbinding4.view.clicks
import com.jakewharton.rxbinding4.view.touches

import io.reactivex.rxjava3.core.Observable

class MyListItemView @JvmOverloads constructor(context: Context) :
    ConstraintLayout(context) {

    /**
     * Emits the id paired with the inverse of isChecked at bind time, so a checked item emits (id,
     * false).
     */
    lateinit var checkboxTapped: Observable<Pair<String, Boolean>>
    lateinit var handleTouchDown: Observable<String>
    lateinit var deleteTapped: Observable<String>

    /**
     * Id from the previous bindTo, compared with the next model to choose between an animated and
     * an instant transition.
     */
    private var boundId: String? = null
    private val binding: UiViewMyListItemBinding

    init {
        binding = UiViewMyListItemBinding.inflate(LayoutInflater.from(context), this)
    }

    fun bindTo(model: MyListItemUIModel) {
        // Animate only when the same item is bound again
        val transitionDuration = if (boundId == model.id) 150L else 0L
        // Must be stored only after the comparison above, or every bind would look like a rebind
        // of the same item.
        boundId = model.id

        binding.title.bindText(model.title)
        binding.title.isCursorVisible = false
        binding.title.isFocusable = false
        binding.title.isFocusableInTouchMode = false

        model.availabilityDescription
            ?.let { availabilityDescription ->
                binding.availabilityDescription.visibility = View.VISIBLE
                binding.availabilityDescription.bindText(availabilityDescription)
            }
            ?: run {
                binding.availabilityDescription.visibility = View.GONE
            }

        // The description text comes first in its own colour, followed by two spaces and then the
        // expiration in a small font; when the item is expiring soon, an icon and a non-breaking
        // space come before the expiration, which then takes a different colour.
        AttributedString()
            .apply {
                append(
                    model.description,
                    ForegroundColorSpan(context.getColor(R.color.color494746))
                )
                append(StringSource.String("  "))
                if (model.isExpiringSoon) {
                    val icon = context
                        .getDrawable(R.drawable.ic_expiring_soon)!!
                        .apply {
                            // The icon is sized to the description's line height minus 16 px on
                            // each side, so a 48 px line gives a 32 by 32 icon.
                            setBounds(
                                0,
                                0,
                                binding.description.lineHeight - 16,
                                binding.description.lineHeight - 16
                            )
                        }
                    appendImage(WeakImageSpan(icon), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    append(StringSource.String("\u00A0"))
                    append(
                        model.expiration,
                        ForegroundColorSpan(context.getColor(R.color.colorEF0000)),
                        AbsoluteSizeSpan(context.resources.getDimension(R.dimen.font_xsmall).toInt())
                    )
                } else {
                    append(
                        model.expiration,
                        ForegroundColorSpan(
                            context.getColor(R.color.color787573)
                        ),
                        AbsoluteSizeSpan(context.resources.getDimension(R.dimen.font_xsmall).toInt())
                    )
                }
            }
            .let { binding.description.setText(it) }

        binding.image.loadImageFrom(model.image)

        model.progressBar
            ?.let { progressBar ->
                binding.progressBarView.visibility = View.VISIBLE
                binding.progressBarView.bindModel(progressBar)
            }
            ?: run { binding.progressBarView.visibility = View.GONE }

        // In edit mode only the delete button shows and both checkbox layers fade out; otherwise
        // the check mark follows isChecked.
        if (model.isEditing) {
            binding.deleteButton.fadeIn(transitionDuration)
            binding.checkbox.fadeOut(transitionDuration, true)
            binding.checkboxCheck.fadeOut(transitionDuration)
        } else {
            binding.deleteButton.fadeOut(transitionDuration)
            binding.checkbox.fadeIn(transitionDuration)

            if (model.isChecked)
                binding.checkboxCheck.fadeIn(transitionDuration)
            else
                binding.checkboxCheck.fadeOut(transitionDuration)
        }

        // The progress bar joins the dimming below only when the model has one.
        val progressBar = if (model.progressBar != null) binding.progressBarView else null

        // Checked rows dim the title, description, image and progress bar to 40% opacity, and
        // unchecked rows restore full opacity.
        if (model.isChecked)
            sequenceOf<View?>(
                binding.title,
                binding.description,
                binding.image,
                progressBar
            )
                .filterNotNull()
                .forEach { it.animateAlpha(0.4f, transitionDuration) }
        else
            sequenceOf<View?>(
                binding.title,
                binding.description,
                binding.image,
                progressBar
            )
                .filterNotNull()
                .forEach { it.animateAlpha(1f, transitionDuration) }

        if (model.showHandle) {
            binding.handle.visibility = View.VISIBLE
            // For checked items the handle fades out and becomes unclickable, which also blocks
            // handleTouchDown through its isClickable filter.
            binding.handle.animateAlpha(if (model.isChecked) 0f else 1f, transitionDuration, reverse = true)
            binding.handle.isClickable = model.isChecked.not()
        } else {
            binding.handle.visibility = View.GONE
        }

        // Rebuilt on each bind so the mapped values come from the current model.
        checkboxTapped = binding.checkbox.clicks()
            .map { model.id to model.isChecked.not() }

        // Passes only ACTION_DOWN events, and only while the handle is clickable.
        handleTouchDown =
            binding.handle
                .touches { ev -> ev.action == MotionEvent.ACTION_DOWN }
                .filter { binding.handle.isClickable }
                .map { model.id }

        deleteTapped = binding.deleteButton
            .clicks()
            .map { model.id }

        // With a tap callback, the title set by bindText above is wrapped in the touchable hint
        // string and itemButton forwards clicks with the id; without one, the button is hidden.
        model.itemTapped?.let { func ->
            binding.title.text = context.getString(
                R.string.common_touchableHint_text,
                binding.title.text
            )

            binding.itemButton.visibility = View.VISIBLE
            binding.itemButton.setOnClickListener { func(model.id) }
        } ?: run {
            binding.itemButton.visibility = View.GONE
        }
    }
}
