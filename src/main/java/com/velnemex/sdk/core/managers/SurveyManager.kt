package com.velnemex.sdk.core.managers

import com.velnemex.sdk.core.services.SurveyService
import com.velnemex.sdk.core.services.SurveyServiceInterface
import com.velnemex.sdk.features.survey.model.Survey
import y.b.w_2

class SurveyManager(private val surveyService: SurveyServiceInterface = SurveyService()) {

    fun getSurvey(surveyId: Int): w_2<Survey> = surveyService.getSurvey(surveyId)
}
