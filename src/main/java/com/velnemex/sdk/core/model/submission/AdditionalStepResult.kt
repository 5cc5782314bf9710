/*
 * Result of one additional step: either the proof picture ids or a survey result.
 */
package com.velnemex.sdk.core.model.submission

import com.velnemex.sdk.features.survey.model.SurveyResult

sealed class AdditionalStepResult {
    data class Proof(val pictureIds: List<Long>) : AdditionalStepResult()
    data class Survey(val surveyResult: SurveyResult) : AdditionalStepResult()
}
