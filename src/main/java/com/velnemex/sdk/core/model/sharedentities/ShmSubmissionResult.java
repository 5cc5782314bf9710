/*
 * Pairs an optional submission with an optional HTTP error. The response-array constructor decodes
 * each entry by its status: a 201 body becomes the submission, a 422 body adds its error objects
 * to a list, and any other status is ignored. hasErrors and hasCouponLevelError then read the
 * exception's error list.
 */
package com.velnemex.sdk.core.model.sharedentities;

import com.velnemex.sdk.core.errors.ApiErrorObject;
import com.velnemex.sdk.core.errors.exceptions.ShmFunctionalException;
import com.velnemex.sdk.core.errors.exceptions.ShmHttpException;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShmSubmissionResult
{
	public ShmSubmission mSubmission;
	public ShmHttpException exception;

	public ShmSubmissionResult(ShmSubmission shmSubmission, ShmHttpException exception)
	{
		this.mSubmission = shmSubmission;
		this.exception = exception;
	}

	public ShmSubmissionResult(ShmSubmission shmSubmission)
	{
		this.mSubmission = shmSubmission;
	}

	public ShmSubmissionResult(ShmHttpException exception)
	{
		this.exception = exception;
	}

	public ShmSubmissionResult(ShmSubmissionResponse[] responses, Gson gson)
	{
		List<ApiErrorObject> errorObjects = new ArrayList<>();
		for (ShmSubmissionResponse response : responses)
		{
			if (response.mStatus == 201)
			{
				// When several entries have status 201, the last one decoded overwrites the
				// earlier ones.
				mSubmission = gson.fromJson(response.mBody, ShmSubmission.class);
			}
			else if (response.mStatus == 422)
			{
				errorObjects.addAll(Arrays.asList(gson.fromJson(response.mBody, ApiErrorObject[].class)));
			}
		}

		ApiErrorObject[] errors = new ApiErrorObject[errorObjects.size()];
		// The exception is always created here with code 207, even when the list is empty, so
		// hasErrors checks the list length and not just null.
		exception = new ShmFunctionalException(errorObjects.toArray(errors), 207, gson.toJson(errorObjects));
	}

	public ShmHttpException getErrors()
	{
		return exception;
	}

	public ShmSubmission getSubmission()
	{
		return mSubmission;
	}

	public boolean hasAtLeastPartiallySucceeded()
	{
		return mSubmission != null;
	}

	/**
	 * An error counts as coupon-level when it carries a submission part key; the loop stops at the
	 * first such error.
	 */
	public boolean hasCouponLevelError()
	{
		boolean hasCouponLevelError = false;
		if (hasErrors())
		{
			ApiErrorObject[] errors = exception.getApiErrorObjectList();
			for (ApiErrorObject err : errors)
			{
				if (err.getSubmissionPartKey() != null)
				{
					hasCouponLevelError = true;
					break;
				}
			}
		}

		return hasCouponLevelError;
	}

	public boolean hasErrors()
	{
		return exception != null && exception.getApiErrorObjectList().length > 0;
	}
}
