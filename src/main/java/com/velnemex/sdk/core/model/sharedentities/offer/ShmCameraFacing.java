/*
 * Gson maps the JSON strings front and back to FRONT and BACK, and UNKNOWN has no JSON name.
 */
package com.velnemex.sdk.core.model.sharedentities.offer;

import com.google.gson.annotations.SerializedName;

public enum ShmCameraFacing
{
	// region enum options
	@SerializedName(value = "front")
	FRONT,

	@SerializedName(value = "back")
	BACK,

	UNKNOWN
	// endregion
}
