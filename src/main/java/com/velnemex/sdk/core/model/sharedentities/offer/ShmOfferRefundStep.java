/*
 * Holds one refund step, read by Gson from the from, to and value keys, and moves it through
 * Android Parcels. The from and to bounds are boxed Integers, so either can be null. writeToParcel
 * and the Parcel constructor must keep the order from, to, value.
 */
package com.velnemex.sdk.core.model.sharedentities.offer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ShmOfferRefundStep implements Parcelable
{

	// region internal types

	public static final Creator<ShmOfferRefundStep> CREATOR = new Creator<ShmOfferRefundStep>()
	{

		@Override
		public ShmOfferRefundStep createFromParcel(Parcel source)
		{
			return new ShmOfferRefundStep(source);
		}

		@Override
		public ShmOfferRefundStep[] newArray(int size)
		{
			return new ShmOfferRefundStep[size];
		}
	};

	// endregion

	// region fields

	@SerializedName(value = "from")
	public Integer mFrom;

	@SerializedName(value = "to")
	public Integer mTo;

	@SerializedName(value = "value")
	public String mValue;

	// endregion

	// region constructor

	public ShmOfferRefundStep(Integer mFrom, Integer mTo, String mValue) {
		this.mFrom = mFrom;
		this.mTo = mTo;
		this.mValue = mValue;
	}

	// endregion

	// region getters

	public Integer getFrom() {
		return mFrom;
	}

	public Integer getTo()
	{
		return this.mTo;
	}

	public String getValue()
	{
		return this.mValue;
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
		// writeValue tags each Integer with its type, so a null bound survives the round trip as
		// null instead of turning into zero.
		dest.writeValue(this.mFrom);
		dest.writeValue(this.mTo);
		dest.writeString(this.mValue);
	}

	public ShmOfferRefundStep()
	{
	}

	public ShmOfferRefundStep(Parcel in)
	{
		// Reads the fields back in write order. The cast expects each tagged value to be an
		// Integer or null.
		this.mFrom = (Integer) in.readValue(Integer.class.getClassLoader());
		this.mTo = (Integer) in.readValue(Integer.class.getClassLoader());
		this.mValue = in.readString();
	}

	// endregion
}
