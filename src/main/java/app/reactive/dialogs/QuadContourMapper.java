/*
 * Function that builds a ReceiptContour from each Point array by calling
 * ImgProcHelper.convertPointsToReceiptContour with the stored width, height and rotation, which
 * never change after construction and apply to all inputs.
 */
package app.reactive.dialogs;

import android.graphics.Point;

import com.velnemex.sdk.core.model.receipt.ReceiptContour;
import com.velnemex.sdk.helpers.ImgProcHelper;

import io.reactivex.functions.Function;

public final class QuadContourMapper implements Function<Point[], ReceiptContour> {
    private final int width;
    private final int height;
    private final int rotation;

    public QuadContourMapper(int width, int height, int rotation) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    @Override
    public final ReceiptContour apply(Point[] points) {
        return ImgProcHelper.convertPointsToReceiptContour(points, width, height, rotation);
    }
}
