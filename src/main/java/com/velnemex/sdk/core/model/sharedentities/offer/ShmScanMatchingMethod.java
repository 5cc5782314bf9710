package com.velnemex.sdk.core.model.sharedentities.offer;

/**
 * Ordinals are stored in parcels, and PREFIX forces isRemote to true. Keep the declaration order.
 */
public enum ShmScanMatchingMethod
{
	// region enum options

	EXACT,
	PREFIX,
	NONE,
	UNKNOWN;

	// endregion
}
