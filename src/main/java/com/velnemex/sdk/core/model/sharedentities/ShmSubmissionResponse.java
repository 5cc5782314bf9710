/*
 * One entry of a batched reply: a numeric href, a status code, and a raw JSON body that is decoded
 * according to the status.
 */
package com.velnemex.sdk.core.model.sharedentities;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class ShmSubmissionResponse
{
	@SerializedName("href")
	public long mHref;
	@SerializedName("status")
	public int mStatus;
	@SerializedName("body")
	public JsonElement mBody;
}
