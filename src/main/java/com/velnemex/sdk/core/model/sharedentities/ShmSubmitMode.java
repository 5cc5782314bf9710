/*
 * Chooses the receipt camera's starting state: GALLERY starts in gallery capture, and the other
 * two modes start in plain capture.
 */
package com.velnemex.sdk.core.model.sharedentities;

import com.velnemex.sdk.core.model.receipt.ReceiptCameraState;

public enum ShmSubmitMode
{
	CAMERA, GALLERY, CAMERA_GALLERY;

	public ReceiptCameraState getCaptureState()
	{
		return (this == GALLERY) ? ReceiptCameraState.GALLERY_CAPTURE : ReceiptCameraState.CAPTURE;
	}
}
