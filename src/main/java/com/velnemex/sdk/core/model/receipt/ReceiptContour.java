/*
 * Holds an outline as a list of Android points, the size of the picture it was found in, and a
 * flag for the winding of the points. Callers can scale the points and the picture size together,
 * reverse the winding of a four-point outline, and take a deep copy so that moving one copy's
 * points leaves the other unchanged.
 */
package com.velnemex.sdk.core.model.receipt;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReceiptContour
{
    public List<Point> mContour;
    /**
     * Starts false and changes only in switchDirection, so it counts reversals rather than
     * measuring orientation.
     */
    public boolean mClockwise;

    public int mPictureWidth;
    public int mPictureHeight;

    public ReceiptContour(List<Point> contour, int pictureWidth, int pictureHeight)
    {
        mContour = contour;
        mClockwise = false;
        mPictureWidth = pictureWidth;
        mPictureHeight = pictureHeight;
    }

    public List<Point> getContour()
    {
        return mContour;
    }

    public int getPictureHeight()
    {
        return mPictureHeight;
    }

    public int getPictureWidth()
    {
        return mPictureWidth;
    }

    public boolean isClockwise()
    {
        return mClockwise;
    }

    public boolean isEmpty()
    {
        return mContour == null || mContour.isEmpty();
    }

    /**
     * Changes points in place. The int fields truncate, so x = 101 scaled by 0.5 becomes 50. A
     * null contour throws here.
     */
    public void scale(double scaleFactor)
    {
        for (Point point : mContour)
        {
            point.x *= scaleFactor;
            point.y *= scaleFactor;
        }

        mPictureHeight *= scaleFactor;
        mPictureWidth *= scaleFactor;
    }

    public void switchDirection()
    {
        // Keeps the first point and reverses the rest, so [A,B,C,D] becomes [A,D,C,B]. Needs at
        // least four points, and any past the fourth are dropped.
        List<Point> newContour = new ArrayList<>(4);
        Collections.addAll(newContour, mContour.get(0), mContour.get(3), mContour.get(2), mContour.get(1));

        mContour = newContour;
        mClockwise = !mClockwise;
    }

    @Override
    public ReceiptContour clone()
    {
        ReceiptContour clone;

        List<Point> clonePoints = new ArrayList<>();
        for (Point point : mContour)
        {
            // Copies each point so the clone's coordinates don't depend on this object's.
            clonePoints.add(new Point(point));
        }

        try
        {
            clone = (ReceiptContour) super.clone();
            clone.mContour = clonePoints;
        }
        catch (CloneNotSupportedException e)
        {
            // Fallback builds an equal object by hand and carries over the winding flag, which the
            // constructor would otherwise reset.
            clone = new ReceiptContour(clonePoints, mPictureWidth, mPictureHeight);
            clone.mClockwise = mClockwise;
        }
        return clone;
    }
}
