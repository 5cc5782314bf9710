/*
 * Gson payload describing one proof picture: its purpose, reference, step, group, capture mode and
 * version, and optionally the picture size plus two cropping masks held as lists of [x, y] pairs.
 * The shorter constructor fills the identity fields. The longer one chains to it with AUTO mode
 * and then adds the geometry.
 */
package com.velnemex.sdk.core.model.receipt;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PostProof
{
    @SerializedName("purpose")
    public String mPurpose;

    @SerializedName("reference")
    public String mReference;

    @SerializedName("step_id")
    public Integer mStepId;

    @SerializedName("group_key")
    public String mGroupKey;

    @SerializedName("capture_version")
    public Integer mCaptureVersion;

    @SerializedName("picture_size")
    public List<Integer> mPictureSize;

    @SerializedName("capture_mode")
    public CaptureMode mCaptureMode;

    @SerializedName("raw_cropping_mask")
    public List<List<Integer>> mRawCroppingMask;

    @SerializedName("cropping_mask")
    public List<List<Integer>> mCroppingMask;

    /**
     * The lists are stored as given, not copied, so later changes to the caller's lists show up
     * here.
     */
    public PostProof(String purpose, String reference, Integer stepId, String groupKey, List<List<Integer>> croppingMask, List<Integer> pictureSize, List<List<Integer>> rawCroppingMask)
    {
        this(purpose, reference, stepId, groupKey, CaptureMode.AUTO);
        mPictureSize = pictureSize;
        mRawCroppingMask = rawCroppingMask;
        mCroppingMask = croppingMask;
    }

    public PostProof(String purpose, String reference, Integer stepId, String groupKey, CaptureMode captureMode)
    {
        super();
        mPurpose = purpose;
        mReference = reference;
        mStepId = stepId;
        mGroupKey = groupKey;
        mCaptureMode = captureMode;
        // Every instance starts at capture version 1, since neither constructor takes a version.
        mCaptureVersion = 1;
    }
}
