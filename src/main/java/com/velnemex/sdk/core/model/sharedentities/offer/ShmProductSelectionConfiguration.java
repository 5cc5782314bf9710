/*
 * Describes how products are selected for an offer: the selection method, optional scan settings,
 * item counts, refund steps and a continuity flag. These come from snake_case JSON keys through
 * Gson, from the public constructor, or from the Parcel constructor. The public constructor leaves
 * the scan settings null, so only JSON, the parcel or setScan supplies them. writeToParcel and the
 * Parcel constructor must keep the same field order.
 */
package com.velnemex.sdk.core.model.sharedentities.offer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ShmProductSelectionConfiguration implements Parcelable
{

	// region internal types

	public static final Creator<ShmProductSelectionConfiguration> CREATOR = new Creator<ShmProductSelectionConfiguration>()
	{
		@Override
		public ShmProductSelectionConfiguration createFromParcel(Parcel source)
		{
			return new ShmProductSelectionConfiguration(source);
		}

		@Override
		public ShmProductSelectionConfiguration[] newArray(int size)
		{
			return new ShmProductSelectionConfiguration[size];
		}
	};

	// endregion

	// region fields

	@SerializedName(value = "method")
	public ShmProductSelectionMethod mMethod;

	@SerializedName(value = "scan")
	public ShmProductSelectionScanInformation mScan;

	@SerializedName(value = "item_min")
	public Integer mItemMin;

	@SerializedName(value = "item_max")
	public Integer mItemMax;

	@SerializedName(value = "remaining_items")
	public Integer mRemainingItems;

	@SerializedName(value = "refund_steps")
	public List<ShmOfferRefundStep> mOfferRefundSteps;

	@SerializedName(value = "is_continuity")
	public boolean mIsContinuity;

	// endregion

	// region constructors

	public ShmProductSelectionConfiguration(ShmProductSelectionMethod method, Integer itemMin, Integer itemMax, Integer remainingItems, List<ShmOfferRefundStep> offerRefundSteps, boolean isContinuity) {
		this.mItemMax = itemMax;
		this.mItemMin = itemMin;
		this.mRemainingItems = remainingItems;
		this.mMethod = method;
		this.mOfferRefundSteps = offerRefundSteps;
		this.mIsContinuity = isContinuity;
	}

	// endregion

	// region getters

	public Integer getItemMax()
	{
		return this.mItemMax;
	}

	public Integer getItemMin()
	{
		return this.mItemMin;
	}

	public ShmProductSelectionMethod getMethod()
	{
		// A null method, for example when the JSON has no method key, is reported as UNKNOWN so
		// callers can switch on the result without a null check.
		return this.mMethod == null ? ShmProductSelectionMethod.UNKNOWN : this.mMethod;
	}

	public List<ShmOfferRefundStep> getOfferRefundSteps()
	{
		// Returns the held list itself, which may be null after the public constructor or Gson. An
		// instance rebuilt from a parcel always holds a list.
		return mOfferRefundSteps;
	}

	public Integer getRemainingItems()
	{
		return this.mRemainingItems;
	}

	public ShmProductSelectionScanInformation getScan()
	{
		return this.mScan;
	}

	public boolean isContinuity(){
		return mIsContinuity;
	}

	// endregion

	// region setters

	public void setScan(ShmProductSelectionScanInformation scan)
	{
		this.mScan = scan;
	}

	public void setIsContinuity(boolean isContinuity)
	{
		this.mIsContinuity = isContinuity;
	}

	// endregion

	// region Parcelable implementation

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The method is written as its ordinal, with -1 for null, so SCAN writes 0. Reordering the
		// ShmProductSelectionMethod constants would change how already parcelled values decode.
		dest.writeInt(this.mMethod == null ? -1 : this.mMethod.ordinal());
		dest.writeParcelable(this.mScan, flags);
		dest.writeValue(this.mItemMin);
		dest.writeValue(this.mItemMax);
		dest.writeValue(this.mRemainingItems);
		dest.writeList(this.mOfferRefundSteps);
		// The continuity flag is written as an int, 1 for true and 0 for false, and read back as
		// true only when it equals 1.
		dest.writeInt(this.mIsContinuity ? 1 : 0);
	}

	public ShmProductSelectionConfiguration()
	{
	}

	public ShmProductSelectionConfiguration(Parcel in)
	{
		int tmpMMethod = in.readInt();
		// Reverses the ordinal encoding: -1 restores null, and any other value indexes values().
		this.mMethod = tmpMMethod == -1 ? null : ShmProductSelectionMethod.values()[tmpMMethod];
		this.mScan = in.readParcelable(ShmProductSelectionScanInformation.class.getClassLoader());
		this.mItemMin = (Integer) in.readValue(Integer.class.getClassLoader());
		this.mItemMax = (Integer) in.readValue(Integer.class.getClassLoader());
		this.mRemainingItems = (Integer) in.readValue(Integer.class.getClassLoader());
		// readList fills an existing list, so a fresh ArrayList is created first. A null list
		// written by writeList comes back as this empty list, not as null.
		this.mOfferRefundSteps = new ArrayList<ShmOfferRefundStep>();
		in.readList(this.mOfferRefundSteps, ShmOfferRefundStep.class.getClassLoader());
		this.mIsContinuity = in.readInt() == 1;
	}


	// endregion
}
