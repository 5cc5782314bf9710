/*
 * Fetches the survey for an offer through SurveyApi without authentication, always sending the
 * asked_on value "submission".
 */
package com.velnemex.sdk.core.services

import com.velnemex.sdk.core.services.api.SurveyApi

open class SurveyService constructor(private val surveyApi: SurveyApi): SurveyServiceInterface
{

	constructor() : this(RestClient.createUnauthenticatedApi(SurveyApi::class.java, true))

	override fun getSurvey(offerId: Int) = surveyApi.getSurvey(offerId, "submission")
}
