/*
 * Sends submission requests to AuthenticatedApi and returns each as an RxJava Single. Most methods
 * pass their arguments straight to the API. submit first tries to read the device location and
 * attach it to the submission, then sends the submission. It then turns the HTTP status into a
 * ShmSubmissionResult: a single submission on 201, per-item responses on 207, or a wrapped
 * functional error on 422.
 */
package com.velnemex.sdk.core.services

import com.velnemex.sdk.SharedApplication
import com.velnemex.sdk.core.errors.ApiErrorObject
import com.velnemex.sdk.core.errors.exceptions.ShmFunctionalException
import com.velnemex.sdk.core.model.receipt.PostProof
import com.velnemex.sdk.core.model.sharedentities.ShmSubmission
import com.velnemex.sdk.core.model.sharedentities.ShmSubmissionResponse
import com.velnemex.sdk.core.model.sharedentities.ShmSubmissionResult
import com.velnemex.sdk.core.model.submission.AbandonSubmission
import com.velnemex.sdk.core.model.submission.Location
import com.velnemex.sdk.core.model.submission.PostSubmission
import com.velnemex.sdk.core.model.submission.PutSubmission
import com.velnemex.sdk.core.services.api.AuthenticatedApi
import com.velnemex.sdk.helpers.GeolocationHelper
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.IOException
import java.net.HttpURLConnection
import java.util.Date

open class SubmissionService constructor(private val authenticatedApi: AuthenticatedApi){

	/**
	 * The no-argument constructor builds the API through RestClient. The primary constructor lets
	 * callers supply their own AuthenticatedApi.
	 */
	constructor() : this(RestClient.createAuthenticatedApi(AuthenticatedApi::class.java, false))

	/**
	 * The coupon ids travel as the AbandonSubmission request body.
	 */
	fun abandonSubmission(submissionId: Int, couponIds: List<Int>): Single<ShmSubmission>
	{
		return authenticatedApi.abandonSubmission(submissionId, AbandonSubmission(couponIds))
	}

	fun getSubmission(submissionId: Int): Single<ShmSubmission>
	{
		return authenticatedApi.getSubmission(submissionId)
	}

	/**
	 * Every filter is nullable and is forwarded to the API exactly as given.
	 */
	fun getSubmissions(userId: Long?, offerId: Int?, retailerId: Int?, status: String?, submittedAfter: Date?, submittedBefore: Date?): Single<List<ShmSubmission>>
	{
		return authenticatedApi.getSubmissions(userId, offerId, retailerId, status, submittedAfter, submittedBefore)
	}

	/**
	 * The new proofs are wrapped in a PutSubmission body for the submission with this id.
	 */
	fun resubmit(submissionId: Int, proofs: List<PostProof>): Single<ShmSubmission>
	{
		return authenticatedApi.updateSubmission(PutSubmission(proofs), submissionId)
	}

	fun submit(postSubmission: PostSubmission): Single<ShmSubmissionResult>
	{
		// The location lookup is subscribed on the io scheduler. Its result is written into
		// postSubmission with apply, so the caller's own object is changed. Accuracy is cut to an
		// Int, so 12.7 metres becomes 12.
		return	GeolocationHelper().getCurrentUserLocation()
				.subscribeOn(Schedulers.io())
				.map { location: android.location.Location ->
					(Location(location.latitude, location.longitude, location.accuracy.toInt())) }
				.map { currentLocation: Location -> postSubmission.apply { location = currentLocation } }
				// Without a location the submission is sent unchanged
				.toSingle(postSubmission)
				.flatMap { authenticatedApi.sendSubmission(it) }
				.map { response: Response<ResponseBody> ->
					val gson = SharedApplication.getInstance().gson
					// Reading response.body() or errorBody() as a string can throw IOException, so
					// this try covers the body reads.
					try {
						when (response.code()) {
							HttpURLConnection.HTTP_CREATED -> // 201
							{
								return@map ShmSubmissionResult(gson.fromJson<ShmSubmission>(response.body()?.string(), ShmSubmission::class.java))
							}
							// On a 207 multi-status reply the body is an array of per-item
							// responses. gson is passed on so the result can do further parsing.
							207 ->
							{
								return@map ShmSubmissionResult(gson.fromJson(response.body()?.string(), Array<ShmSubmissionResponse>::class.java), gson)
							}
							422 ->
							{
								// On 422 the details come from errorBody, not body. The raw JSON
								// is kept alongside the parsed error array.
								val errorJson = response.errorBody()?.string()
								val errors = gson.fromJson(errorJson, Array<ApiErrorObject>::class.java)
								return@map ShmSubmissionResult(ShmFunctionalException(errors, response.code(), errorJson))
							}
						}
					} catch (e: IOException) {
						// The exception is printed, then rethrown so the stream ends with the
						// original error.
						e.printStackTrace()
						throw e
					}
					// Reached for any code other than 201, 207 or 422. It ends the stream with
					// an error instead of a result.
					throw RuntimeException("Unknown code : " + response.code())
				}
	}
}
