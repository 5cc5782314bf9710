/*
 * Receipt camera states: none, plus capture and preview, each with a gallery variant.
 */
package com.velnemex.sdk.core.model.receipt;

public enum ReceiptCameraState
{
    NONE,
    CAPTURE,
    GALLERY_CAPTURE,
    PREVIEW,
    GALLERY_PREVIEW
}
