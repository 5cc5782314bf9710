/*
 * Thin manager that forwards survey lookups to a SurveyServiceInterface, creating a new
 * SurveyService when the caller passes none.
 */
package com.velnemex.sdk.core.managers

import com.velnemex.sdk.core.services.SurveyService
import com.velnemex.sdk.core.services.SurveyServiceInterface
import com.velnemex.sdk.features.survey.model.Survey
import io.reactivex.Single

class SurveyManager(private val surveyService: SurveyServiceInterface = SurveyService()) {

    /**
     * Returns the service's Single unchanged, so its result and errors come from the injected
     * service.
     */
    fun getSurvey(surveyId: Int): Single<Survey> = surveyService.getSurvey(surveyId)
}
