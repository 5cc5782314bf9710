package com.velnemex.sdk.core.model.sharedentities.offer;

public enum ShmProductSelectionMethod
{
	// region enum options

	SCAN,
	LIST,
	NONE,
	UNKNOWN;

	// endregion
}
