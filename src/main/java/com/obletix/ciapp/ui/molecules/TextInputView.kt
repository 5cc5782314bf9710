/*
 * Implements a form text field that shows a title, an optional subtitle, an edit box, an optional
 * password toggle, a status icon and an error line from an inflated binding. `bind` copies a
 * `TextInputUIModel` into those views, builds the validator the model describes and shows an
 * initial result for prefilled text. While the view is attached, two Rx subscriptions rerun that
 * validator when focus is lost and on each edit. Both of them, and `bind`, route results through
 * `setValidationState`, which tints the background and then calls `updateIconAndError`. The
 * subscriptions live in `disposables` and are cleared on detach, then created again on the next
 * attach.
 */
package com.obletix.ciapp.ui.molecules

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.InputFilter
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout

import com.obletix.ciapp.R

import app.ui.binding.TextInputBinding
import app.ui.text.animateImageResource
import app.ui.text.resolve
import app.ui.text.setOrGoneIfNull
import app.ui.components.InputValidationState
import app.ui.components.SubtitleType
import app.ui.components.TextInputUIModel
import app.ui.animation.ColorChangeListener
import app.ui.validation.TextInputBuilder

import com.jakewharton.rxbinding4.view.focusChanges
import com.jakewharton.rxbinding4.widget.TextViewEditorActionEvent
import com.jakewharton.rxbinding4.widget.editorActionEvents
import com.jakewharton.rxbinding4.widget.textChangeEvents
import com.obletix.ciapp.ui.helpers.ActionDoneCheck
import com.jakewharton.rxbinding4.widget.textChanges

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable

open class TextInputView : ConstraintLayout {

    /**
     * Inflated with this view as parent when the instance is constructed, so every method below
     * can use the child views.
     */
    private val binding = TextInputBinding.inflate(LayoutInflater.from(context), this)
    /**
     * Stays null until the first state is applied; `setValidationState` reads null as "apply
     * without animation".
     */
    private var validationState: InputValidationState? = null
    /**
     * The last model passed to `bind`, kept so that `bind` can skip an equal model.
     */
    private var model: TextInputUIModel? = null

    private val disposables = CompositeDisposable()

    var validator: TextInputBuilder? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * rxbinding's `textChanges` emits the current text as soon as it is subscribed, then one value
     * per edit.
     */
    val textChanges: Observable<String>
        get() = binding.inputEditText.textChanges()
                .map { it.toString() }

    /** The keyboard's done action on this field. */
    fun inputActions(): Observable<TextViewEditorActionEvent> =
            binding.inputEditText.editorActionEvents().filter(ActionDoneCheck)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // `skipInitialValue` drops the focus state reported on subscription, and `!it` keeps only
        // focus loss, so a field is judged as an error only when the user leaves it.
        val autoEmptyValidationDisposable = binding.inputEditText.focusChanges()
                .skipInitialValue()
                .filter { validator != null }
                .filter { !it }
                .map { validator!!.build() }
                .subscribe(
                        { validationResult ->
                            if (validationResult.isValid) {
                                setValidationState(InputValidationState.ValidState)
                            } else {
                                val error = validationResult.errorsCopy.first()
                                // Shows the first error's own message, falling back to
                                // `describe()` when that message is null.
                                val message = error.message ?: error.describe()
                                setValidationState(InputValidationState.ErrorState(message))
                            }
                        },
                        Throwable::printStackTrace
                )
        disposables.add(autoEmptyValidationDisposable)

        // `doOnNext` sits before `skip(1)`, so the text appearance is also set for the initial
        // value: non-empty text uses the large style and empty text uses the small one.
        val changeFontSizeDisposable = binding.inputEditText.textChangeEvents()
            .doOnNext {
                if (it.text.isNotEmpty()) {
                    binding.inputEditText.setTextAppearance(R.style.TextAppearance_Large_Medium)
                } else {
                    binding.inputEditText.setTextAppearance(R.style.TextAppearance_Small)
                }
            }
            // the initial value is emitted on subscription; only validate real edits
            .skip(1)
            .filter { validator != null }
            .map { validator!!.build() }
            .subscribe(
                    { validationResult ->
                        if (validationResult != null) {
                            if (validationResult.isValid) {
                                setValidationState(InputValidationState.ValidState)
                            } else {
                                // While typing, an invalid value is shown as neutral rather than
                                // as an error; the error text appears only on focus loss.
                                setValidationState(InputValidationState.NeutralState)
                            }
                        }
                    },
                    Throwable::printStackTrace
            )
        disposables.add(changeFontSizeDisposable)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // `clear` disposes the current subscriptions but, unlike `dispose`, leaves the container
        // usable for the next `onAttachedToWindow`.
        disposables.clear()
    }

    /**
     * Runs the validator on demand; with no validator set, the field counts as valid.
     */
    fun isValid(): Boolean {
        val validationResult = validator?.build()
        return validationResult?.isValid ?: true
    }

    fun bind(model: TextInputUIModel) {
        // Relies on the model's `equals`, so rebinding an equal model leaves the views and the
        // validation state untouched.
        if (model == this.model) {
            return
        }

        binding.titleTextView.setOrGoneIfNull(model.title)

        when (model.subtitleType) {
            is SubtitleType.LabelSubtitle -> {
                binding.subtitleTextView.visibility = View.VISIBLE
                binding.subtitleCustomViewLayout.visibility = View.GONE
                binding.subtitleTextView.setOrGoneIfNull(model.subtitleType.subtitle)
            }
            is SubtitleType.CustomViewSubtitle -> {
                binding.subtitleTextView.visibility = View.GONE
                binding.subtitleCustomViewLayout.visibility = View.VISIBLE
                // The previous custom view is removed before the new one is added, so the
                // container holds only the current subtitle view.
                binding.subtitleCustomViewLayout.removeAllViewsInLayout()
                binding.subtitleCustomViewLayout.addView(model.subtitleType.customView)
            }
            is SubtitleType.EmptySubtitle -> {
                binding.subtitleTextView.visibility = View.GONE
                binding.subtitleCustomViewLayout.visibility = View.GONE
            }
        }

        // The model's validator is a function that configures a fresh `TextInputBuilder` tied to
        // this edit box, and that builder is kept as `validator`.
        model.validator?.let { customValidator ->
            val builder = TextInputBuilder(binding.inputEditText)
            validator = builder
            customValidator(builder)
        }

        binding.inputEditText.inputType = model.inputType.editorInfo
        // While attached, this `setText` also fires the text-change subscription, which validates
        // the new value.
        binding.inputEditText.setText(model.value)
        binding.inputEditText.hint = model.hint?.resolve(context).orEmpty()

        if (model.inputType == InputType.PASSWORD) {
            binding.inputEditText.transformationMethod = PasswordTransformationMethod()
            binding.togglePasswordVisibility.isFocusable = false
            binding.togglePasswordVisibility.setText(context.getString(R.string.passwordInput_showContent_button))
            binding.togglePasswordVisibility.visibility = View.VISIBLE

            // A null transformation method means the text is shown in clear. Each tap switches
            // between the two modes, swaps the button label and moves the cursor back to the end
            // of the text.
            binding.togglePasswordVisibility.setOnClickListener {
                with(binding) {
                    if (inputEditText.transformationMethod == null) {
                        togglePasswordVisibility.setText(context.getString(R.string.passwordInput_showContent_button))
                        inputEditText.transformationMethod = PasswordTransformationMethod()

                        with(inputEditText) {
                            setSelection(text.length)
                        }
                    } else {
                        togglePasswordVisibility.setText(context.getString(R.string.passwordInput_hideContent_button))
                        inputEditText.transformationMethod = null
                        with(inputEditText) {
                            setSelection(text.length)
                        }
                    }
                }
            }
        } else {
            binding.inputEditText.transformationMethod = null
            binding.togglePasswordVisibility.visibility = View.GONE
        }

        // -1 means no length limit, and any other value becomes a `LengthFilter`; for example, 10
        // caps the input at 10 characters.
        if (model.inputLength == -1) {
            binding.inputEditText.filters = arrayOf()
        } else {
            binding.inputEditText.filters = arrayOf(InputFilter.LengthFilter(model.inputLength))
        }

        validator?.let { validator ->
            val result = validator.build()
            // Prefilled text is judged right away, including errors, but an empty value leaves the
            // state alone, so a blank form does not open full of errors.
            if (model.value.isNotEmpty()) {
                if (result.isValid) {
                    setValidationState(InputValidationState.ValidState)
                } else {
                    val error = result.errorsCopy.first()
                    val message = error.message ?: error.describe()
                    setValidationState(InputValidationState.ErrorState(message))
                }
            }
        }

        // Stored only after the views are updated, for the equality check at the top of the next
        // call.
        this.model = model
    }

    /**
     * Ignores a state equal to the current one. Otherwise it tints the input background with the
     * state's color and then updates the icon and the error text.
     */
    private fun setValidationState(state: InputValidationState) {
        if (state == validationState) {
            return
        }

        // The very first state is applied at once, and later changes animate; for example, `bind`
        // setting ValidState and a later edit setting NeutralState gives an instant tint and then
        // a 200 ms fade.
        val animate = validationState != null
        validationState = state

        if (animate) {
            val dimension = binding.inputBackground
            val targetColor = context.getColor(state.colorRes)
            // Fades from the background tint's default color, or from white when no tint is set,
            // to the new state's color, with `ColorChangeListener` applying each frame.
            val animator = ValueAnimator.ofObject(
                    ArgbEvaluator(),
                    dimension.backgroundTintList?.defaultColor ?: Color.WHITE,
                    targetColor
            ).apply {
                duration = 200L
                addUpdateListener(ColorChangeListener(dimension))
            }
            animator.start()
        } else {
            binding.inputBackground.backgroundTintList =
                    ColorStateList.valueOf(context.getColor(state.colorRes))
        }

        // Neutral clears both the icon and the error, Valid shows the valid icon with no error,
        // and Error shows the invalid icon with its message.
        when (state) {
            is InputValidationState.NeutralState -> updateIconAndError(null, null, animate)
            is InputValidationState.ValidState -> updateIconAndError(R.drawable.ic_validation_valid, null, animate)
            is InputValidationState.ErrorState -> updateIconAndError(R.drawable.ic_validation_invalid, state.message, animate)
        }
    }

    private fun updateIconAndError(@DrawableRes icon: Int?, error: String?, animate: Boolean) {
        // A duration of 0 makes the icon change happen at once when the state is not animated.
        val animDuration: Long = if (animate) 200L else 0L
        if (icon != null) {
            binding.endIcon.animateImageResource(icon, animDuration)
        } else {
            binding.endIcon.animateImageResource(null, animDuration)
        }
        // A null or blank message hides the error line and clears its text, so no stale message
        // stays behind.
        if (error.isNullOrBlank()) {
            binding.errorTextView.visibility = View.GONE
            binding.errorTextView.text = null
        } else {
            binding.errorTextView.visibility = View.VISIBLE
            binding.errorTextView.text = error
        }
    }
}
