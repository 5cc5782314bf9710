/*
 * Retrofit declaration of the survey endpoint: offerId fills the {id} path segment and askedOn is
 * sent as the asked_on query parameter.
 */
package com.velnemex.sdk.core.services.api

import com.velnemex.sdk.features.survey.model.Survey
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

	interface SurveyApi
	{
		@GET("offers/{id}/survey")
		fun getSurvey(@Path("id") offerId: Int, @Query("asked_on") askedOn: String): Single<Survey>
	}
