/*
 * Extends the upload picture with a receipt outline and a banner flag, and overrides how it
 * becomes an upload payload. With an outline, toPostProof reports the picture size, forces
 * clockwise winding and sends the corners twice. The raw copy is sent as is. The cropping copy is
 * clamped below the banner when the picture was taken with the banner showing. Without an outline
 * it defers to the base class.
 */
package com.velnemex.sdk.core.model.receipt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.velnemex.sdk.R;
import com.velnemex.sdk.SharedApplication;
import com.velnemex.sdk.core.model.upload.Picture;
import com.velnemex.sdk.helpers.DeviceHelper;

import java.util.ArrayList;
import java.util.List;

public class ReceiptPicture extends Picture
{
    public ReceiptContour mContour;
    public boolean mTakenWithBanner;

    public ReceiptPicture(Bitmap original, String purpose, Integer stepId, String groupKey, boolean requiresRecognition, ReceiptContour contour)
    {
        super(original, purpose, stepId, groupKey, requiresRecognition, false);
        mContour = contour;
        mTakenWithBanner = false;
    }

    public ReceiptContour getContour()
    {
        return mContour;
    }

    public boolean isTakenWithBanner()
    {
        return mTakenWithBanner;
    }

    public void setTakenWithBanner(boolean takenWithBanner)
    {
        mTakenWithBanner = takenWithBanner;
    }

    @Override
    public PostProof toPostProof()
    {
        Context context = SharedApplication.getInstance().getApplicationContext();
        // Banner height in screen pixels from the app resources, used only on the banner path
        // below.
        int pixelBanner = context.getResources().getDimensionPixelOffset(R.dimen.shm_proof_capture_previous_image_height);

        ReceiptContour contour = getContour();

        if (contour.isEmpty())
        {
            return super.toPostProof();
        }

        int pictureWidth = contour.getPictureWidth();
        int pictureHeight = contour.getPictureHeight();

        List<Integer> pictureSize = new ArrayList<>(2);
        pictureSize.add(pictureWidth);
        pictureSize.add(pictureHeight);

        // Changes the stored contour itself, so once switched it stays clockwise and later calls
        // skip this step.
        if (!contour.isClockwise()) contour.switchDirection();

        List<List<Integer>> rawCroppingMaskPoints = new ArrayList<>(4);

        for (Point pt : contour.getContour())
        {
            List<Integer> ptPos = new ArrayList<>(2);
            ptPos.add(pt.x);
            ptPos.add(pt.y);

            rawCroppingMaskPoints.add(ptPos);
        }

        List<List<Integer>> croppingMaskPoints = new ArrayList<>(4);

        if (!isTakenWithBanner())
        {
            // Without the banner, both masks are the same list object.
            croppingMaskPoints = rawCroppingMaskPoints;
        }
        else
        {
            // Maps the banner height from screen to picture pixels, treating the picture as shown
            // at full screen width. For a 200 px banner, a 1000x2000 picture and a 1080 px screen,
            // the shown height is 2160, and 200 / 2160 * 2000 gives about 185.
            int previousImageHeight = (int) ((float) pixelBanner / ((float) pictureHeight / (float) pictureWidth * (float) DeviceHelper.getScreenWidth()) * (float) pictureHeight);

            for (Point pt : contour.getContour())
            {
                List<Integer> ptPos = new ArrayList<>(2);
                ptPos.add(pt.x);
                // Only y is clamped, so no corner sits above the banner's lower edge. x stays raw.
                ptPos.add(Math.max(pt.y, previousImageHeight));

                croppingMaskPoints.add(ptPos);
            }
        }

        return new PostProof(
                getPurpose(),
                getInfo().getReference(),
                getStepId(),
                getGroupKey(),
                croppingMaskPoints,
                pictureSize,
                rawCroppingMaskPoints);
    }


}
