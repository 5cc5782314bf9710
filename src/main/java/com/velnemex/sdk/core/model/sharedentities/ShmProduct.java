/*
 * Represents a product by its JSON id and barcode, plus a name that Gson skips but parcels keep.
 * toSubmissionProduct copies all three values into a SubmissionProduct. The Parcel constructor
 * reads the values back in the order writeToParcel writes them.
 */
package com.velnemex.sdk.core.model.sharedentities;

import android.os.Parcel;
import android.os.Parcelable;

import com.velnemex.sdk.core.model.submission.SubmissionProduct;

import com.google.gson.annotations.SerializedName;

public class ShmProduct implements Parcelable
{

	@SerializedName("id")
	public Long mId;
	@SerializedName("barcode")
	public String mBarcode;
	/**
	 * transient keeps the name out of Gson, so it is only set through the three-argument
	 * constructor or a parcel.
	 */
	public transient String mName;

	/**
	 * Builds a product from a barcode alone; id and name stay null.
	 */
	public ShmProduct(String barcode)
	{
		mBarcode = barcode;
	}

	public ShmProduct(Long id, String barcode, String name)
	{
		mId = id;
		mBarcode = barcode;
		mName = name;
	}

	public String getBarcode()
	{
		return mBarcode;
	}

	public Long getId()
	{
		return mId;
	}

	public String getName()
	{
		return mName;
	}

	public SubmissionProduct toSubmissionProduct()
	{
		return new SubmissionProduct(mId, mBarcode, mName);
	}



	/* Parcelable */

	@Override
	public int describeContents()
	{
		return 0;
	}

	public ShmProduct(Parcel in)
	{
		// readValue paired with writeValue lets a null id survive the round trip.
		mId = (Long) in.readValue(Long.class.getClassLoader());
		mBarcode = in.readString();
		mName = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeValue(mId);
		dest.writeString(mBarcode);
		dest.writeString(mName);
	}

	public static final Parcelable.Creator<ShmProduct> CREATOR = new Parcelable.Creator<ShmProduct>()
	{
		@Override
		public ShmProduct createFromParcel(Parcel in)
		{
			return new ShmProduct(in);
		}

		@Override
		public ShmProduct[] newArray(int size)
		{
			return new ShmProduct[size];
		}
	};
}
