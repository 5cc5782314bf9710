/*
 * A text view that acts as a toggle for one survey proposition and shows the proposition's text.
 * Each click flips isSelected. The selector drawable and the text color list both react to that
 * state, and the new value is pushed to choiceSubject. Because the subject starts at false, a
 * subscriber immediately receives the current choice, even if it subscribes after clicks have
 * happened.
 */
package com.velnemex.sdk.features.commons.views

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.velnemex.sdk.R
import com.velnemex.sdk.features.survey.model.SurveyData
import io.reactivex.subjects.BehaviorSubject

@SuppressLint("ViewConstructor")
internal class ToggleButton(context: Context, proposition: SurveyData.Question.Propositions.Proposition) : AppCompatTextView(context) {

    /**
     * Holds the latest selection. It starts at false to match the initial unselected view, and
     * each click emits the new state.
     */
    val choiceSubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    init {
        // Fills the parent's width at a fixed height taken from a dimension resource. The parent
        // must be a LinearLayout for these params to apply.
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.shm_velnemex_button_height))
        setPadding(
            context.resources.getDimensionPixelSize(R.dimen.shm_spacing_normal),
            context.resources.getDimensionPixelSize(R.dimen.shm_spacing_mini),
            context.resources.getDimensionPixelSize(R.dimen.shm_spacing_normal),
            context.resources.getDimensionPixelSize(R.dimen.shm_spacing_mini)
        )
        gravity = Gravity.CENTER
        setBackgroundResource(R.drawable.shm_toggle_button_selector)
        setTextColor(ContextCompat.getColorStateList(context, R.color.shm_toggle_button_text_color_selector))
        text = proposition.text
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // Shrinks the text uniformly between 11 and 13 sp, in 1 sp steps, so that it fits the
            // fixed height.
            setAutoSizeTextTypeUniformWithConfiguration(MIN_TEXT_SIZE, MAX_TEXT_SIZE, 1, TypedValue.COMPLEX_UNIT_SP)
        } else {
            setAutoSizeTextTypeUniformWithConfiguration(MIN_TEXT_SIZE, MAX_TEXT_SIZE, 1, TypedValue.COMPLEX_UNIT_SP)
        }
        setOnClickListener {
            // Flipping isSelected switches the state of the selector background and text colors.
            isSelected = !isSelected
            choiceSubject.onNext(isSelected)
        }
    }

    companion object {
        /**
         * The bounds for text auto-sizing, in sp.
         */
        const val MIN_TEXT_SIZE = 11
        const val MAX_TEXT_SIZE = 13
    }
}
