/*
 * Keeps only the first element of each pair and discards the second whatever its type; one shared
 * instance serves any stream of such pairs.
 */
package app.proof.receipt;

import androidx.core.util.Pair;

import com.velnemex.sdk.core.model.receipt.ReceiptDetection;

import io.reactivex.functions.Function;

public final class ReceiptDetectionExtractor implements Function<Pair<ReceiptDetection, ?>, ReceiptDetection> {
    public static final ReceiptDetectionExtractor INSTANCE = new ReceiptDetectionExtractor();

    private ReceiptDetectionExtractor() {}

    @Override
    public final ReceiptDetection apply(Pair<ReceiptDetection, ?> pair) {
        return pair.first;
    }
}
