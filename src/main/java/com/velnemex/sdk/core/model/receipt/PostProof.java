package com.velnemex.sdk.core.model.receipt;

import f.n.e.y.c;

import java.util.List;

/**
 * Upload description of one proof picture; crop masks are lists of [x, y] pairs.
 */
public class PostProof
{
    @c("purpose")
    public String mPurpose;

    @c("reference")
    public String mReference;

    @c("step_id")
    public Integer mStepId;

    @c("group_key")
    public String mGroupKey;

    @c("capture_version")
    public Integer mCaptureVersion;

    @c("picture_size")
    public List<Integer> mPictureSize;

    @c("capture_mode")
    public CaptureMode mCaptureMode;

    @c("raw_cropping_mask")
    public List<List<Integer>> mRawCroppingMask;

    @c("cropping_mask")
    public List<List<Integer>> mCroppingMask;

    /**
     * Always records AUTO capture mode; masks and size are set after delegating.
     */
    public PostProof(String purpose, String reference, Integer stepId, String groupKey, List<List<Integer>> croppingMask, List<Integer> pictureSize, List<List<Integer>> rawCroppingMask)
    {
        this(purpose, reference, stepId, groupKey, CaptureMode.AUTO);
        mPictureSize = pictureSize;
        mRawCroppingMask = rawCroppingMask;
        mCroppingMask = croppingMask;
    }

    /**
     * Leaves picture size and both masks null; capture version is always 1.
     */
    public PostProof(String purpose, String reference, Integer stepId, String groupKey, CaptureMode captureMode)
    {
        super();
        mPurpose = purpose;
        mReference = reference;
        mStepId = stepId;
        mGroupKey = groupKey;
        mCaptureMode = captureMode;
        mCaptureVersion = 1;
    }
}
