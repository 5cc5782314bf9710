/*
 * Turns a SurveyResult into the request body that Gson sends with survey_id and a flat list of
 * choices.
 */
package com.velnemex.sdk.core.model.submission

import com.velnemex.sdk.features.survey.model.SurveyResult

import com.google.gson.annotations.SerializedName

data class PostSurveyAnswer(
    @SerializedName("survey_id")
    val surveyId: Long,
    @SerializedName("choices")
    val choices: List<Choice>
) {
    companion object {
        const val BINARY_TRUE_VALUE = "true"
        const val BINARY_FALSE_VALUE = "false"

        /**
         * A binary answer gives one choice with value "true" or "false", and an open answer gives
         * one choice with its text. A propositions answer gives one choice per selected id, so ids
         * 3 and 5 give two choices with the same question id. Rating and review answers give none.
         */
        fun from(surveyResult: SurveyResult): PostSurveyAnswer {
            val surveyChoices = surveyResult.answers.flatMap {
                when (it) {
                    is SurveyResult.Answer.Binary -> {
                        listOf(Choice(it.questionId, null, if (it.answer) BINARY_TRUE_VALUE else BINARY_FALSE_VALUE))
                    }
                    is SurveyResult.Answer.Propositions -> {
                        it.answers.map { propositionId ->
                            Choice(it.questionId, propositionId.toLong(), null)
                        }
                    }
                    is SurveyResult.Answer.Open -> {
                        listOf(Choice(it.questionId, null, it.answer))
                    }
                    is SurveyResult.Answer.Rating,
                    is SurveyResult.Answer.Review -> emptyList()
                }
            }
            return PostSurveyAnswer(surveyId = surveyResult.surveyId, choices = surveyChoices)
        }
    }

    /**
     * from sets exactly one of propositionId and value, and leaves the other null.
     */
    data class Choice(
        @SerializedName("question_id")
        val questionId: Long,
        @SerializedName("proposition_id")
        val propositionId: Long?,
        @SerializedName("value")
        val value: String?

    )
}
