/*
 * Converts survey models into the SurveyData form that the views use, and picks a random set of
 * questions to ask. The Survey.asSurveyData getter maps the survey's questions through the private
 * question and proposition getters below. pickRandomQuestions keeps every question whose id is not
 * in the answered list. Only when that gives fewer than number questions does it add randomly
 * chosen answered ones.
 */
package com.velnemex.sdk.extensions

import com.velnemex.sdk.features.survey.model.Survey
import com.velnemex.sdk.features.survey.model.SurveyData

internal val Survey.asSurveyData: SurveyData
    get() = SurveyData(
        id = this.id,
        title = this.title,
        questions = this.questions.map { question -> question.asSurveyData }
    )

// Picks unanswered questions first and fills up with answered ones when there are not enough.
internal fun pickRandomQuestions(
    allQuestions: List<Survey.Question>,
    answeredQuestionsId: List<Long>?,
    number: Int
): List<Survey.Question> {
    val pickedQuestions = mutableListOf<Survey.Question>()
    allQuestions.forEach { question ->
        if (answeredQuestionsId?.contains(question.id) != true) {
            pickedQuestions.add(question)
        }
    }
    // Example: five questions, ids 1 and 2 answered, number 4. Three are picked here, then one of
    // the two answered questions is added at random.
    if (pickedQuestions.size < number) {
        val unansweredQuestions = mutableListOf<Survey.Question>()
        allQuestions.forEach { question ->
            if (!pickedQuestions.contains(question)) {
                unansweredQuestions.add(question)
            }
        }
        unansweredQuestions.shuffle()
        // number - pickedQuestions.size is positive here, so take never gets a negative count.
        pickedQuestions.addAll(unansweredQuestions.take(number - pickedQuestions.size))
    }
    val toReturn = mutableListOf<Survey.Question>()
    // The shuffle runs after the add. The result is therefore in random order rather than
    // unanswered-first, and when more than number questions are unanswered, take returns a random
    // subset of them.
    toReturn.addAll(pickedQuestions).also { toReturn.shuffle() }
    return toReturn.take(number)
}

/**
 * Each question's text becomes the title. MultipleChoice maps to Propositions and carries
 * allowMultiple as isMultipleChoiceAllowed.
 */
private val Survey.Question.asSurveyData: SurveyData.Question
    get() = when (this) {
        is Survey.Question.Open -> SurveyData.Question.Open(
            id = this.id,
            title = this.text
        )
        is Survey.Question.Binary -> SurveyData.Question.Binary(
            id = this.id,
            title = this.text
        )
        is Survey.Question.MultipleChoice -> SurveyData.Question.Propositions(
            id = this.id,
            title = this.text,
            isMultipleChoiceAllowed = this.allowMultiple,
            propositions = this.propositions.map { it.asSurveyData }
        )
    }

private val Survey.Question.MultipleChoice.Proposition.asSurveyData: SurveyData.Question.Propositions.Proposition
    get() = SurveyData.Question.Propositions.Proposition(
        id = this.id,
        text = this.text
    )
