/*
 * Wraps each receipt contour in a ReceiptDetected carrying a flag fixed at construction, so one
 * mapper instance tags every contour in a stream with the same detected value.
 */
package app.proof.receipt;

import com.velnemex.sdk.core.model.receipt.ReceiptContour;
import com.velnemex.sdk.core.model.receipt.ReceiptDetected;

import io.reactivex.functions.Function;

public final class ReceiptDetectedMapper implements Function<ReceiptContour, ReceiptDetected> {

    private final boolean detected;

    public ReceiptDetectedMapper(boolean detected) {
        this.detected = detected;
    }

    @Override
    public final ReceiptDetected apply(ReceiptContour receiptContour) {
        return new ReceiptDetected(receiptContour, detected);
    }
}
