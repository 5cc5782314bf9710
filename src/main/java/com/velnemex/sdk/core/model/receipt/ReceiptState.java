/*
 * States a receipt detection can report, each with a transition delay and a contour colour.
 */
package com.velnemex.sdk.core.model.receipt;

import com.velnemex.sdk.R;

public enum ReceiptState
{
    DISABLED,
    NO_RECEIPT,
    WRONG_PERSPECTIVE,
    WRONG_ANGLE,
    TOO_FAR,
    RECEIPT_OK,
    RECEIPT_OK_CAPTURE,
    RECEIPT_OK_TAKEN;

    /**
     * Delay before moving to the given state, checked in order: any move to DISABLED is 0, any
     * move out of NO_RECEIPT is 600, OK to OK_CAPTURE is 1000, OK_CAPTURE back to OK is 0, and
     * everything else is 300. NO_RECEIPT to DISABLED gives 0 because the DISABLED check comes
     * first.
     */
    public long durationTo(ReceiptState state)
    {
        if (state == DISABLED)
        {
            return 0;
        }
        else if (this == NO_RECEIPT)
        {
            return 600;
        }
        else if (this == RECEIPT_OK && state == RECEIPT_OK_CAPTURE)
        {
            return 1000;
        }
        else if (this == RECEIPT_OK_CAPTURE && state == RECEIPT_OK)
        {
            return 0;
        }
        else
        {
            return 300;
        }
    }

    /**
     * OK and OK_CAPTURE share one colour. DISABLED, NO_RECEIPT and RECEIPT_OK_TAKEN fall through
     * to transparent.
     */
    public int getColorRes()
    {
        switch (this)
        {
            case WRONG_PERSPECTIVE:
                return R.color.shm_receipt_capture_contour_wrong_perspective;
            case TOO_FAR:
                return R.color.shm_receipt_capture_contour_too_far;
            case WRONG_ANGLE:
                return R.color.shm_receipt_capture_contour_wrong_angle;
            case RECEIPT_OK:
            case RECEIPT_OK_CAPTURE:
                return R.color.shm_receipt_capture_contour_ok;
            default:
                return android.R.color.transparent;
        }
    }
}
