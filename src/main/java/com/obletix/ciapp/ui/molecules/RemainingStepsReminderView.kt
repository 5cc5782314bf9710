/*
 * Renders a themed reminder card of remaining steps from a RemainingStepsReminderUIModel, using
 * its accent and text colours. bindModel is the only entry point and can be called repeatedly. It
 * keeps the last bound model to tell whether the same content is being shown again, and only then
 * animates the expand/collapse change. The complementary action decides the corner icon and
 * whether the expandable section is shown. The content decides between a single call-to-action
 * button and a freshly rebuilt list of step rows.
 */
package com.obletix.ciapp.ui.molecules

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.binding.RemainingStepsBinding
import app.ui.animation.fadeTo
import app.ui.text.resolve
import app.ui.text.setText
import app.ui.components.RemainingStepActionClickListener
import app.ui.components.RemainingStepActionView
import app.ui.components.RemainingStepsReminderUIModel
import app.ui.components.RemainingStepsReminderUIModel.ComplementaryAction
import app.ui.components.RemainingStepsReminderUIModel.Content
import com.obletix.ciapp.R
import com.obletix.ciapp.common.imageloader.loadImageFrom
import app.ui.text.resolveColor
import app.ui.text.applyTint
import app.ui.text.setTextColor

class RemainingStepsReminderView : ConstraintLayout {

    /**
     * Null until the first bindModel call, so the first bind never counts as a content update.
     */
    private var model: RemainingStepsReminderUIModel? = null
    private val binding: RemainingStepsBinding

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        // Passing this as the parent attaches the inflated layout to this view.
        binding = RemainingStepsBinding.inflate(LayoutInflater.from(context), this)
        setBackgroundResource(R.drawable.bg_remainder_steps)
        // Drawable alpha runs from 0 to 255, so 38 gives a faint background of about 15% opacity.
        background.alpha = BACKGROUND_ALPHA
    }

    fun bindModel(model: RemainingStepsReminderUIModel) {
        // Content is compared with ==, so equal content objects count as the same; a first bind or
        // changed content gives false.
        val isContentUpdate = this.model?.content == model.content
        this.model = model
        // The cast throws ClassCastException if the root's background is not a GradientDrawable.
        val background = binding.root.background as GradientDrawable
        background.color = ColorStateList.valueOf(model.theme.accentColor.resolveColor(context))
        binding.titleText.setText(model.title)
        binding.titleText.setTextColor(model.theme.textColor)
        binding.divider.setBackgroundColor(model.theme.accentColor.resolveColor(context))
        // A value of 128 out of 255 draws the divider at about half opacity.
        binding.divider.background.alpha = DIVIDER_BACKGROUND_ALPHA
        binding.titleIcon.applyTint(model.theme.accentColor)
        binding.actionIcon.applyTint(model.theme.accentColor)
        when (model.icon) {
            null -> binding.titleIcon.visibility = View.GONE
            else -> {
                binding.titleIcon.visibility = View.VISIBLE
                binding.titleIcon.loadImageFrom(model.icon)
            }
        }
        when (model.complementaryAction) {
            is ComplementaryAction.Closeable -> {
                binding.actionIcon.visibility = View.VISIBLE
                binding.actionIcon.loadImageFrom(R.drawable.ic_toolbar_close)
                // The lambda captures the model bound at this call; each later bind installs a new
                // listener in its place.
                binding.actionIcon.setOnClickListener {
                    model.complementaryAction.action()
                }
                // Closeable and None never collapse the expandable layout; only Expandable changes
                // its visibility.
                binding.expandableLayout.visibility = View.VISIBLE
            }
            is ComplementaryAction.Expandable -> {
                binding.actionIcon.visibility = View.VISIBLE
                binding.actionIcon.loadImageFrom(R.drawable.ic_chevron_down)
                // Animate only when the same content is bound again
                val duration = when (isContentUpdate) {
                    true -> ANIMATION_DURATION_MILLIS
                    else -> 0L
                }
                when (model.complementaryAction.isExpanded) {
                    true -> {
                        // Expanded turns the chevron -180 degrees, and the layout fades in only
                        // while it is GONE, so binding the same state again does not replay the
                        // fade.
                        binding.actionIcon.animate()?.rotation(ICON_ANIMATION_ROTATION)?.setDuration(duration)?.setListener(null)
                        if (binding.expandableLayout.visibility == View.GONE) {
                            binding.expandableLayout.fadeTo(1f, duration)
                        }
                    }
                    else -> {
                        // Collapsed turns the chevron back to 0 degrees and fades the layout out
                        // only while it is VISIBLE.
                        binding.actionIcon.animate()?.rotation(0f)?.setDuration(duration)?.setListener(null)
                        if (binding.expandableLayout.visibility == View.VISIBLE) {
                            binding.expandableLayout.fadeTo(0f, duration)
                        }
                    }
                }
                // A tap reports the opposite of the bound isExpanded through expandTapped; nothing
                // here changes the view until a new model is bound.
                binding.actionIcon.setOnClickListener {
                    model.complementaryAction.expandTapped(!model.complementaryAction.isExpanded)
                }
            }
            is ComplementaryAction.None -> {
                binding.actionIcon.visibility = View.GONE
                binding.expandableLayout.visibility = View.VISIBLE
            }
        }
        when (model.content) {
            is Content.CallToAction -> {
                binding.descriptionText.visibility = View.VISIBLE
                binding.callToActionButton.visibility = View.VISIBLE
                binding.actionsContainer.visibility = View.GONE
                // A null description hides the text, which overrides the VISIBLE set just above.
                when (val description = model.content.description) {
                    null -> binding.descriptionText.visibility = View.GONE
                    else -> {
                        binding.descriptionText.visibility = View.VISIBLE
                        binding.descriptionText.setText(description)
                    }
                }
                binding.callToActionButton.setText(model.content.buttonTitle)
                binding.callToActionButton.setOnClickListener { model.content.action() }
                // A null buttonIcon clears any icon left on the reused button by an earlier bind.
                when (model.content.buttonIcon) {
                    null -> binding.callToActionButton.icon = null
                    else -> binding.callToActionButton.loadImageFrom(model.content.buttonIcon)
                }
            }
            is Content.ListActions -> {
                binding.descriptionText.visibility = View.GONE
                binding.callToActionButton.visibility = View.GONE
                binding.actionsContainer.visibility = View.VISIBLE
                // Rows are rebuilt from scratch on every bind, which drops the old rows and their
                // listeners.
                binding.actionsContainer.removeAllViews()
                model.content.actions.forEach { step ->
                    val stepView = RemainingStepActionView(context)
                    when (step.isDone) {
                        true -> {
                            stepView.binding.icon.setImageResource(R.drawable.ic_item_checked)
                            stepView.binding.icon.applyTint(model.theme.accentColor)
                            stepView.binding.label.setText(step.doneDescription)
                            // Done steps use the done description, 0.5 view alpha and no click
                            // listener, so they cannot be tapped.
                            stepView.binding.label.alpha = UNCOMPLETED_STEP_ALPHA
                            stepView.binding.root.setOnClickListener(null)
                        }
                        else -> {
                            stepView.binding.icon.setImageResource(R.drawable.ic_item_unchecked)
                            stepView.binding.icon.applyTint(model.theme.accentColor)
                            stepView.binding.label.text = stepView.context.getString(
                                R.string.common_touchableHint_text,
                                step.todoDescription.resolve(stepView.context)
                            )
                            stepView.binding.label.alpha = COMPLETED_STEP_ALPHA
                            stepView.binding.root.setOnClickListener(RemainingStepActionClickListener(step))
                        }
                    }
                    binding.actionsContainer.addView(stepView)
                }
            }
        }
    }

    /**
     * DIVIDER_BACKGROUND_ALPHA and BACKGROUND_ALPHA use the 0–255 drawable scale, while the two
     * step alphas are view alphas on a 0–1 scale.
     */
    companion object {
        const val COMPLETED_STEP_ALPHA = 1f
        const val UNCOMPLETED_STEP_ALPHA = 0.5f
        const val DIVIDER_BACKGROUND_ALPHA = 128
        const val BACKGROUND_ALPHA = 38
        const val ICON_ANIMATION_ROTATION = -180f
        const val ANIMATION_DURATION_MILLIS = 300L
    }
}
