/*
 * Shows one ToggleButton per survey proposition in a vertical stack and turns their selection
 * streams into two outputs for the caller. configure rebuilds the buttons and assigns both
 * enableNextButtonObs and observeChoices, so it must run before either is read. The selections are
 * combined into the list of selected proposition ids. observeChoices emits that list once, after
 * the validation chosen by the Configuration subtype completes.
 */
package com.velnemex.sdk.features.survey.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout
import com.velnemex.sdk.R
import com.velnemex.sdk.features.commons.views.ToggleButton
import com.velnemex.sdk.features.survey.model.SurveyData
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

class SurveyPropositionsView : LinearLayout
{
    constructor(context: Context): super(context)
    {
        // Each constructor applies the same full-size vertical layout.
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        orientation = LinearLayout.VERTICAL
    }

    constructor(context: Context, attrs: AttributeSet): super(context, attrs)
    {
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        orientation = LinearLayout.VERTICAL
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int): super(context, attrs, defStyleAttr)
    {
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        orientation = LinearLayout.VERTICAL
    }

    // UniqueChoice validates itself from the button streams, while MultipleChoice waits on the
    // caller's nextClickedCompletable.
    sealed class Configuration(val propositions: List<SurveyData.Question.Propositions.Proposition>)
    {
        class UniqueChoice(propositions: List<SurveyData.Question.Propositions.Proposition>): Configuration(propositions)

        class MultipleChoice(propositions: List<SurveyData.Question.Propositions.Proposition>, val nextClickedCompletable: Completable): Configuration(propositions)
    }

    // Reading this before configure throws UninitializedPropertyAccessException.
    lateinit var enableNextButtonObs: Observable<Boolean>

    var observeChoices: Single<List<Long>>? = null

    fun configure(configuration: Configuration)
    {
        // Clears buttons from an earlier configure call so they don't pile up.
        removeAllViews()
        val toggleButtons = configuration.propositions
                .map { ToggleButton(context, it) }
        val choiceSubjects = toggleButtons.map { it.choiceSubject }
        toggleButtons.forEach { addView(it) }
        // Only gaps between buttons get spacing: with three buttons, indices 0 and 1 get a bottom
        // margin and index 2 gets none.
        toggleButtons.forEachIndexed { index, toggleButton ->
            if (index < toggleButtons.lastIndex)
                (toggleButton.layoutParams as LinearLayout.LayoutParams).setMargins(0, 0, 0, resources.getDimensionPixelSize(R.dimen.shm_spacing_normal))
        }

        // A unique choice is validated as soon as one proposition gets selected
        val validationCompletable: Completable = when (configuration)
        {
            is Configuration.UniqueChoice ->
            {
                // The first true from any button completes this; if every stream ends without a
                // true, firstOrError signals an error instead.
                Observable
                        .merge(choiceSubjects)
                        .filter { isSelected -> isSelected }
                        .firstOrError()
                        .ignoreElement()
            }

            is Configuration.MultipleChoice ->
            {
                configuration.nextClickedCompletable
            }
        }

        // Ids of the selected propositions, the latest selection being replayed to new subscribers
        val computedResult = Observable
                .combineLatest(choiceSubjects) { array -> array.map { it as Boolean } }
                .map { buttonIsSelectedList ->
                    buttonIsSelectedList
                            .mapIndexedNotNull { index, isSelected -> if (isSelected) configuration.propositions[index].id else null }
                }
                .replay(1)
                .autoConnect()

        // combineLatest emits only once every button's subject has emitted. With ids [5, 9] and
        // selections [false, true] the list is [9], so this emits true.
        enableNextButtonObs = computedResult.map { it.isNotEmpty() }

        // andThen subscribes to computedResult only after validation, and replay(1) hands it the
        // selection made before then.
        observeChoices = validationCompletable
                .andThen(computedResult)
                .firstOrError()
    }
}
