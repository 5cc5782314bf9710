/*
 * A search field whose look and behaviour come from a SearchBarUIModel passed to bind, with Rx
 * handlers wired in every constructor. bind sets the text, hint, result label and leading icon. It
 * also switches the bar between an editable field and a tap-only mode, in which an overlay button
 * takes clicks and the field cannot take focus. The handlers show the keyboard when the field
 * gains focus and empty the field from the clear button. They also change the text style and
 * clear-button visibility whenever the text becomes empty or non-empty. textChanges lets callers
 * observe the typed text as strings.
 */
package com.obletix.ciapp.ui.atoms

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.constraintlayout.widget.ConstraintLayout

import com.obletix.ciapp.R
import app.ui.binding.SearchBarBinding
import app.ui.atoms.SearchBarUIModel
import app.ui.animation.fadeIn
import app.ui.animation.fadeOut
import app.ui.animation.fadeTo
import app.ui.text.applyTint
import app.ui.text.resolve
import app.ui.text.setText

import com.jakewharton.rxbinding4.view.clicks
import com.jakewharton.rxbinding4.view.focusChanges
import com.jakewharton.rxbinding4.widget.TextViewTextChangeEvent
import com.jakewharton.rxbinding4.widget.textChangeEvents
import com.jakewharton.rxbinding4.widget.textChanges
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Consumer

class SearchBarView : ConstraintLayout {

    private val binding: SearchBarBinding = SearchBarBinding.inflate(
        LayoutInflater.from(context),
        this
    )

    private val animDuration = 200L

    private var model: SearchBarUIModel? = null

    fun bind(uiModel: SearchBarUIModel) {
        // A null value leaves whatever the user has typed untouched instead of clearing it.
        uiModel.value?.let { binding.editText.setText(it) }
        binding.editText.hint = uiModel.hint.resolve(context)

        binding.magnifierIcon.applyTint(uiModel.tabInfo.accentColor)

        // The result label fades in when text is supplied and fades out otherwise, over
        // animDuration milliseconds.
        uiModel.resultText?.let {
            binding.resultsTextView.setText(it)
            binding.resultsTextView.fadeTo(1.0f, animDuration)
        } ?: run {
            binding.resultsTextView.fadeTo(0.0f, animDuration)
        }

        // Focus and overlay settings are rewritten only on the first bind, or when the tap
        // callback is not equal to the previous model's. Rebinding with the same callback keeps
        // the current focus setup.
        if (model == null || model?.searchBarTapped != uiModel.searchBarTapped) {
            // With a tap callback the bar acts as a button: the overlay takes clicks, and the
            // field can neither take focus nor show a cursor.
            if (uiModel.searchBarTapped != null) {
                binding.searchBarClickButton.visibility = View.VISIBLE
                binding.searchBarClickButton.setOnClickListener {
                    uiModel.searchBarTapped.invoke()
                }
                binding.editText.isCursorVisible = false
                binding.editText.isFocusable = false
                binding.editText.isFocusableInTouchMode = false
            } else {
                binding.searchBarClickButton.visibility = View.GONE
                binding.searchBarClickButton.setOnClickListener(null)
                binding.editText.isCursorVisible = true
                binding.editText.isFocusable = true
                binding.editText.isFocusableInTouchMode = true
            }
        }

        // A back callback turns the leading icon into a clickable back button with a ripple and an
        // accessibility label. Without one it reverts to a plain magnifier that ignores clicks.
        if (uiModel.backTapped != null) {
            binding.magnifierIcon.setImageResource(R.drawable.ic_toolbar_back)
            binding.magnifierIcon.setBackgroundResource(R.drawable.ripple_unbounded)
            binding.magnifierIcon.setContentDescription(context.getString(R.string.common_back_accessibility))
            binding.magnifierIcon.setOnClickListener {
                uiModel.backTapped.invoke()
            }
        } else {
            binding.magnifierIcon.setImageResource(R.drawable.ic_search_magnifier)
            binding.magnifierIcon.setBackgroundResource(android.R.color.transparent)
            binding.magnifierIcon.contentDescription = null
            binding.magnifierIcon.setOnClickListener(null)
        }

        // Kept only so the next bind can compare searchBarTapped.
        model = uiModel
    }

    override fun requestFocus(direction: Int, previouslyFocusedRect: Rect?): Boolean {
        // Focus is forwarded to the inner field, and the keyboard is requested even if that focus
        // request failed. The field's result is what gets returned.
        val result = binding.editText.requestFocus(direction, previouslyFocusedRect)

        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .showSoftInput(binding.editText, InputMethodManager.SHOW_FORCED)

        return result
    }

    /**
     * Following RxBinding, each subscriber first receives the current text and then every later
     * change.
     */
    val textChanges: Observable<String> = binding.editText.textChanges()
        .map { it.toString() }

    constructor(context: Context) : super(context) {
        // The field starts unfocusable; only a bind without searchBarTapped makes it focusable.
        binding.editText.isFocusable = false
        binding.editText.setShowSoftInputOnFocus(true)

        binding.editText.focusChanges().subscribe(FocusHandler(this))

        binding.clearButton.clicks().subscribe(ClearClickHandler(this))
        binding.editText.textChangeEvents().subscribe(TextChangeHandler(this))
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        binding.editText.isFocusable = false
        binding.editText.setShowSoftInputOnFocus(true)

        binding.editText.focusChanges().subscribe(FocusHandler(this))

        binding.clearButton.clicks().subscribe(ClearClickHandler(this))
        binding.editText.textChangeEvents().subscribe(TextChangeHandler(this))
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        binding.editText.isFocusable = false
        binding.editText.setShowSoftInputOnFocus(true)

        binding.editText.focusChanges().subscribe(FocusHandler(this))

        binding.clearButton.clicks().subscribe(ClearClickHandler(this))
        binding.editText.textChangeEvents().subscribe(TextChangeHandler(this))
    }

    class FocusHandler(private val searchBar: SearchBarView) : Consumer<Boolean> {
        override fun accept(hasFocus: Boolean) {
            // Losing focus does nothing; the keyboard is not hidden here.
            if (hasFocus) {
                searchBar.binding.editText.showSoftKeyboard()
            }
        }

        private fun View.showSoftKeyboard(
            flags: Int = InputMethodManager.SHOW_FORCED
        ) {
            // Returns quietly when no input method service is available.
            val imm =
                context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                    ?: return
            imm.showSoftInput(this, flags)
        }
    }

    class ClearClickHandler(private val searchBar: SearchBarView) : Consumer<Unit> {
        override fun accept(t: Unit) {
            // Emptying the text triggers TextChangeHandler's empty branch, which fades the clear
            // button out and restores the small text style.
            searchBar.binding.editText.setText("")
        }
    }

    class TextChangeHandler(private val searchBar: SearchBarView) : Consumer<TextViewTextChangeEvent> {
        override fun accept(event: TextViewTextChangeEvent) {
            // Text in the field uses the large style, while an empty field falls back to the small
            // one. The clear button is faded in only while there is text to clear.
            if (event.text.length > 0) {
                searchBar.binding.editText.setTextAppearance(R.style.TextAppearance_Large_Medium)
                searchBar.binding.editText.includeFontPadding = false
                searchBar.binding.clearButton.fadeIn(searchBar.animDuration)
            } else {
                searchBar.binding.editText.setTextAppearance(R.style.TextAppearance_Small)
                searchBar.binding.editText.includeFontPadding = false
                searchBar.binding.clearButton.fadeOut(searchBar.animDuration)
            }
        }
    }
}
