/*
 * Classifies one detected receipt outline for capture feedback. The constructor deep-copies the
 * contour, orders its four corners and measures the top and bottom edge widths. It then picks a
 * state: wrong perspective when the two widths differ too much, too far when both edges are narrow
 * next to the picture width, otherwise OK. isSimilar compares corners with another detection to
 * tell whether the outline stayed in place, and isValid rejects an outline that has a zero-width
 * edge.
 */
package com.velnemex.sdk.core.model.receipt;

import android.graphics.Point;

import com.velnemex.sdk.helpers.ImgProcHelper;

import java.util.List;

public class ReceiptDetected
{
    /**
     * Largest allowed ratio between the two widths, checked both ways. Widths 100 and 170 give 1.7
     * and fail.
     */
    public static final double MAX_RATIO_TOP_BOTTOM = 1.6;
    /**
     * Fraction of the picture width an edge must reach when resolution is good. The stricter 0.6
     * applies otherwise.
     */
    public static final double MIN_WIDTH_PERCENT_GOOD_RESOLUTION = 0.4;
    public static final double MIN_WIDTH_PERCENT_BAD_RESOLUTION = 0.6;

    public ReceiptContour mReceiptContour;
    public Point mTopLeft;
    public Point mTopRight;
    public Point mBottomLeft;
    public Point mBottomRight;
    public int mTopWidth;
    public int mBottomWidth;
    public boolean mGoodResolution;
    public ReceiptState mState;

    public ReceiptDetected(ReceiptContour contour, boolean goodResolution)
    {
        mReceiptContour = contour.clone();
        if (contour.getContour().size() == 4)
        {
            // Corners come from the caller's list after sorting, not from the clone, so they share
            // Point objects with the contour that was passed in.
            List<Point> receiptPoints = contour.getContour();
            ImgProcHelper.sortRectPoints(receiptPoints);
            mBottomLeft = receiptPoints.get(0);
            mBottomRight = receiptPoints.get(1);
            mTopRight = receiptPoints.get(2);
            mTopLeft = receiptPoints.get(3);
        }
        else
        {
            // Any outline without exactly four points gets one shared origin point for all
            // corners, so both widths are 0.
            mTopLeft = mTopRight = mBottomLeft = mBottomRight = new Point(0, 0);
        }

        mTopWidth = mTopRight.x - mTopLeft.x;
        mBottomWidth = mBottomRight.x - mBottomLeft.x;
        mGoodResolution = goodResolution;

        // Perspective is checked before distance, so a receipt that is both skewed and distant
        // reports WRONG_PERSPECTIVE.
        if (hasWrongPerspective())
        {
            mState = ReceiptState.WRONG_PERSPECTIVE;
        }
        else if (isTooFar())
        {
            mState = ReceiptState.TOO_FAR;
        }
        else
        {
            mState = ReceiptState.RECEIPT_OK;
        }
    }

    private double distance(Point a, Point b)
    {
        return Math.sqrt(
                Math.pow((double) a.x - b.x, 2) +
                        Math.pow((double) a.y - b.y, 2)
        );
    }

    private boolean hasWrongAngle()
    {
        //TODO: detect if there is a wrong angle
        return false;
    }

    private boolean hasWrongPerspective()
    {
        // Bottom 150 over top 100 gives 1.5 and passes. A top of 60 gives 2.5 and is flagged. If
        // both widths are 0 the ratio is NaN, both tests are false, and the case falls through to
        // the distance check.
        double ratioWidth = mBottomWidth / (double) mTopWidth;
        return ratioWidth > MAX_RATIO_TOP_BOTTOM || (1 / ratioWidth) > MAX_RATIO_TOP_BOTTOM;
    }

    private boolean isTooFar()
    {
        double minWidthPercent = mGoodResolution ? MIN_WIDTH_PERCENT_GOOD_RESOLUTION : MIN_WIDTH_PERCENT_BAD_RESOLUTION;
        // The receipt counts as too far only when both edges are short. With a 1000 px picture and
        // good resolution, either edge reaching 400 px is enough to pass.
        return mTopWidth < (mReceiptContour.getPictureWidth() * minWidthPercent) && mBottomWidth < (mReceiptContour.getPictureWidth() * minWidthPercent);
    }

    public Point getBottomLeft()
    {
        return mBottomLeft;
    }

    public Point getBottomRight()
    {
        return mBottomRight;
    }

    public ReceiptContour getReceiptContour()
    {
        return mReceiptContour;
    }

    public ReceiptState getState()
    {
        return mState;
    }

    public Point getTopLeft()
    {
        return mTopLeft;
    }

    public Point getTopRight()
    {
        return mTopRight;
    }

    public boolean isGoodResolution()
    {
        return mGoodResolution;
    }

    public boolean isSimilar(ReceiptDetected otherReceiptDetected)
    {
        if (otherReceiptDetected == null)
        {
            return false;
        }
        else if (this == otherReceiptDetected)
        {
            return true;
        }
        else
        {
            // The tolerance is 4% of this picture's width, so 40 px at 1000 px. All four corners
            // must lie within it by straight-line distance.
            double maxPixelDelta = mReceiptContour.getPictureWidth() * 0.04;
            return distance(mTopLeft, otherReceiptDetected.mTopLeft) <= maxPixelDelta &&
                    distance(mTopRight, otherReceiptDetected.mTopRight) <= maxPixelDelta &&
                    distance(mBottomLeft, otherReceiptDetected.mBottomLeft) <= maxPixelDelta &&
                    distance(mBottomRight, otherReceiptDetected.mBottomRight) <= maxPixelDelta;
        }
    }

    public boolean isValid()
    {
        // The placeholder corners from a non-four-point outline always fail here.
        return mTopWidth != 0 && mBottomWidth != 0;
    }
}
