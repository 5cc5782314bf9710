package com.velnemex.sdk.core.model.sharedentities.offer;

public enum ShmSubmissionOverlay
{
	// region enum options

	RECEIPT,
	SCENE,
	NONE,
	UNKNOWN;

	// endregion
}
