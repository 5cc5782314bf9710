/*
 * Builds one survey question screen: it fills the progress, title and optional subtitle text,
 * creates the answer widget that matches the question's subtype, and constrains that widget below
 * the title or subtitle inside the container. configure sets question, choicesView and, for most
 * subtypes, enableNextButtonObs, so it has to run before observeAnswer or any read of those
 * lateinit fields. observeAnswer turns the widget's own answer stream into a SurveyResult.Answer,
 * picking the mapping by the widget's runtime type.
 */
package com.velnemex.sdk.features.survey.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.END
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.START
import androidx.constraintlayout.widget.ConstraintSet.TOP
import androidx.core.view.ViewCompat
import com.velnemex.sdk.R
import com.velnemex.sdk.extensions.fromDpToPx
import com.velnemex.sdk.extensions.updateConstraintSet
import com.velnemex.sdk.features.survey.model.SurveyData
import com.velnemex.sdk.features.survey.model.SurveyResult
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

class SurveyQuestionView : ConstraintLayout {

    /**
     * Margins are in dp and are only turned into pixels with fromDpToPx when constraints are set;
     * the DEFAULT set is used for a widget type that matches no other branch.
     */
    companion object {
        const val DEFAULT_HORIZONTAL_MARGIN_DP = 28
        const val DEFAULT_TOP_MARGIN_DP = 22
        const val DEFAULT_BOTTOM_MARGIN_DP = 20

        const val PROPOSITION_HORIZONTAL_MARGIN_DP = 28
        const val PROPOSITION_TOP_MARGIN_DP = 22
        const val PROPOSITION_BOTTOM_MARGIN_DP = 20

        const val RATING_HORIZONTAL_MARGIN_DP = 28
        const val RATING_TOP_MARGIN_DP = 30
        const val RATING_BOTTOM_MARGIN_DP = 30

        const val BINARY_HORIZONTAL_MARGIN_DP = 28
        const val BINARY_TOP_MARGIN_DP = 30
        const val BINARY_BOTTOM_MARGIN_DP = 30

        const val OPEN_HORIZONTAL_MARGIN_DP = 10
        const val OPEN_TOP_MARGIN_DP = 20
        const val OPEN_BOTTOM_MARGIN_DP = 10

    }

    //region init Constructors
    constructor(context: Context) : super(context) {
        // The inflated layout supplies the text views and the surveyQuestionContainer that
        // configure later looks up by id.
        inflate(context, R.layout.view_survey_question, this)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs) {
        inflate(context, R.layout.view_survey_question, this)
    }
    //endregion

    //region vars
    lateinit var question: SurveyData.Question
    /**
     * Set at the end of configure; observeAnswer dispatches on this view's runtime type, and one
     * SurveyOpenView serves both Open and Review questions.
     */
    lateinit var choicesView: View

    /**
     * Taken from the created widget for the Propositions, Open, Rating and Review branches of
     * configure.
     */
    lateinit var enableNextButtonObs: Observable<Boolean>
    //endregion

    //region public api
    fun configure(question: SurveyData.Question, index: Int, count: Int, nextClickedCompletable: Completable? = null) {
        this.question = question

        findViewById<TextView>(R.id.surveyQuestionProgressTextView).apply{
            text = context.getString(R.string.shm_submission_survey_count_label, index, count)
        }

        findViewById<TextView>(R.id.surveyQuestionTitleTextView).apply {
            text = question.title
        }

        findViewById<TextView>(R.id.surveyQuestionSubtitleTextView).apply {
            // A null subtitle is set to GONE so it takes no space, and
            // addViewToQuestionChoicesContainer then anchors the widget to the title instead.
            if (question.subtitle != null) {
                visibility = View.VISIBLE
                text = question.subtitle
            } else {
                visibility = View.GONE
            }
        }

        // This local shadows the field; each when branch assigns it once, and it is copied to the
        // field before layout.
        val choicesView: View
        when (question) {
            is SurveyData.Question.Binary -> {
               choicesView = SurveyBinaryView(context).apply {
                    layoutParams = LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.WRAP_CONTENT)
                }
            }
            is SurveyData.Question.Propositions -> {
                choicesView = SurveyPropositionsView(context).apply{
                    layoutParams = LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.WRAP_CONTENT)
                    configure(
                        if (question.isMultipleChoiceAllowed) {
                            // Only multiple choice receives the next-click completable; unique
                            // choice is configured from the propositions alone.
                            SurveyPropositionsView.Configuration.MultipleChoice(question.propositions, nextClickedCompletable!!)
                        } else {
                            SurveyPropositionsView.Configuration.UniqueChoice(question.propositions)
                        }
                    )
                }
                enableNextButtonObs = choicesView.enableNextButtonObs
            }
            is SurveyData.Question.Open -> {
                choicesView = SurveyOpenView(context).apply{
                    val heightPx = resources.getDimensionPixelSize(R.dimen.shm_survey_open_field_height)
                    // Open fields get a fixed pixel height from resources rather than wrapping
                    // their content.
                    layoutParams = LayoutParams(LayoutParams.MATCH_CONSTRAINT, heightPx)
                    configure(nextClickedCompletable!!)
                }
                enableNextButtonObs = choicesView.enableNextButtonObs
            }
            is SurveyData.Question.Rating -> {
                choicesView = SurveyRatingView(context).apply {
                    layoutParams = LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.WRAP_CONTENT)
                    isModifiable = true
                    configure(nextClickedCompletable!!)
                }
                enableNextButtonObs = choicesView.enableNextButtonObs
            }
            is SurveyData.Question.Review -> {
                // Review reuses the open-text widget with allowEmpty set, and observeAnswer tells
                // the two apart by the question's type.
                choicesView = SurveyOpenView(context).apply{
                    val heightPx = resources.getDimensionPixelSize(R.dimen.shm_survey_open_field_height)
                    layoutParams = LayoutParams(LayoutParams.MATCH_CONSTRAINT, heightPx)
                    configure(nextClickedCompletable!!)
                    allowEmpty = true
                }
                enableNextButtonObs = choicesView.enableNextButtonObs
            }
        }

        this.choicesView = choicesView
        // This must follow the assignment of question, because the layout step reads
        // question.subtitle to choose its anchor.
        addViewToQuestionChoicesContainer(choicesView)
    }

    /**
     * Calling this before configure fails on the uninitialized lateinit fields. Rating and Review
     * answers carry only the value, while the other answers also carry question.id; any other view
     * type throws RuntimeException.
     */
    fun observeAnswer() : Single<SurveyResult.Answer> {
        return when {
            choicesView is SurveyPropositionsView -> (choicesView as SurveyPropositionsView).observeChoices!!.map { SurveyResult.Answer.Propositions(question.id, it) }
            // Only POSITIVE maps to true; every other Choice maps to false.
            choicesView is SurveyBinaryView -> (choicesView as SurveyBinaryView).observeChoice.map { SurveyResult.Answer.Binary(question.id, (it == SurveyBinaryView.Choice.POSITIVE)) }
            choicesView is SurveyOpenView -> (choicesView as SurveyOpenView).observeChoice!!.map { if (question is SurveyData.Question.Open) {SurveyResult.Answer.Open(question.id, it)} else {SurveyResult.Answer.Review(it)} }
            choicesView is SurveyRatingView -> (choicesView as SurveyRatingView).observeChoice!!.map { SurveyResult.Answer.Rating(it) }
            else -> throw RuntimeException("View not supported in SurveyQuestionView")
        }
    }
    //endregion

    //region private api
    private fun addViewToQuestionChoicesContainer(choiceView: View){
        // A generated id is needed so the constraint calls below can refer to the new view.
        choiceView.id = ViewCompat.generateViewId()
        val parent = findViewById<ConstraintLayout>(R.id.surveyQuestionContainer)

        val horizontalMargin: Int
        val anchorViewId: Int
        val topMargin: Int
        val bottomMargin: Int
        // Anchoring follows the subtitle's visibility rule in configure, so the widget never hangs
        // below a GONE view.
        if (question.subtitle == null) {
            anchorViewId = com.velnemex.sdk.R.id.surveyQuestionTitleTextView
        } else {
            anchorViewId = com.velnemex.sdk.R.id.surveyQuestionSubtitleTextView
        }

        // Margins are chosen per widget type, e.g. a rating gets 28dp on each side and 30dp above
        // and below, while an open field gets 10dp sides.
        when (choiceView) {
            is SurveyRatingView -> {
                horizontalMargin = RATING_HORIZONTAL_MARGIN_DP
                topMargin = RATING_TOP_MARGIN_DP
                bottomMargin = RATING_BOTTOM_MARGIN_DP
            }
            is SurveyPropositionsView -> {
                horizontalMargin = PROPOSITION_HORIZONTAL_MARGIN_DP
                topMargin = PROPOSITION_TOP_MARGIN_DP
                bottomMargin = PROPOSITION_BOTTOM_MARGIN_DP
            }
            is SurveyBinaryView -> {
                horizontalMargin = BINARY_HORIZONTAL_MARGIN_DP
                topMargin = BINARY_TOP_MARGIN_DP
                bottomMargin = BINARY_BOTTOM_MARGIN_DP
            }
            is SurveyOpenView -> {
                horizontalMargin = OPEN_HORIZONTAL_MARGIN_DP
                topMargin = OPEN_TOP_MARGIN_DP
                bottomMargin = OPEN_BOTTOM_MARGIN_DP
            }
            else -> {
                horizontalMargin = DEFAULT_HORIZONTAL_MARGIN_DP
                topMargin = DEFAULT_TOP_MARGIN_DP
                bottomMargin = DEFAULT_BOTTOM_MARGIN_DP
            }
        }

        // The view is added to the container first, so that the constraint update acts on it as a
        // child of that container.
        parent.addView(choiceView)

        parent.updateConstraintSet {
            // With MATCH_CONSTRAINT width, the equal start and end margins set how wide the widget
            // is, e.g. the container width minus 56dp for a rating view. The top is tied to the
            // anchor's bottom and the bottom to the parent's bottom.
            connect(choiceView.id, END, R.id.surveyQuestionContainer, END, horizontalMargin.fromDpToPx())
            connect(choiceView.id, START, R.id.surveyQuestionContainer, START, horizontalMargin.fromDpToPx())
            connect(choiceView.id, TOP, anchorViewId, BOTTOM, topMargin.fromDpToPx())
            connect(choiceView.id, BOTTOM, PARENT_ID, BOTTOM, bottomMargin.fromDpToPx())
        }
    }
    //endregion
}
