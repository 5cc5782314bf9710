/*
 * A styled text field for a free-text survey answer. enableNextButtonObs reports after each text
 * change whether moving on is allowed: always when allowEmpty is true, otherwise only when the
 * text holds a non-whitespace character. observeChoice stays null until configure is called. After
 * that it waits for the given completable, hides the soft keyboard and then yields the trimmed
 * text.
 */
package com.velnemex.sdk.features.survey.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import com.jakewharton.rxbinding2.widget.RxTextView
import com.velnemex.sdk.R
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

@SuppressLint("ViewConstructor")
class SurveyOpenView(context: Context) : AppCompatEditText(context) {
    /**
     * allowEmpty is read each time an event arrives, so a later change to it applies to the
     * following edits.
     */
    val enableNextButtonObs = RxTextView.afterTextChangeEvents(this).map {
         allowEmpty || text?.isNotBlank() == true
     }

    var allowEmpty = false
    var observeChoice: Single<String>? = null

    init {
        gravity = Gravity.TOP
        resources.getDimensionPixelSize(R.dimen.shm_survey_open_field_padding).let {
            setPadding(it, it, it, it)
        }
        background = ContextCompat.getDrawable(context, R.drawable.text_input_border)
        setTextSize(DEFAULT_TEXT_SIZE_SP)
        setTextColor(context.getColor(R.color.shm_second_dark))
        setHintTextColor(context.getColor(R.color.shm_survey_open_field_hint))
        hint = resources.getString(R.string.shm_survey_text_hint_label)
    }

    // Hides the keyboard once next is clicked, then emits the trimmed text
    fun configure(nextClickedCompletable: Completable) {
        // The work after this point runs on the main thread, which is needed to hide the keyboard
        // and read the view's text. fromCallable reads the text only after the completable
        // finishes, so the answer is what was typed when next was clicked, trimmed of surrounding
        // whitespace.
        observeChoice = nextClickedCompletable.observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .hideSoftInputFromWindow(windowToken, 0)
            }
            .andThen(Single.fromCallable {
                text.toString().trim()
            })
    }

    companion object {
        /**
         * setTextSize with a single float treats the value as sp.
         */
        const val DEFAULT_TEXT_SIZE_SP = 14F
    }
}
