/*
 * Declares survey lookup by offer id; SurveyService implements it.
 */
package com.velnemex.sdk.core.services

import com.velnemex.sdk.features.survey.model.Survey
import io.reactivex.Single

interface SurveyServiceInterface
{
	fun getSurvey(offerId: Int): Single<Survey>
}
