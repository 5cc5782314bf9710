/*
 * Holds two flags, read by Gson from the isClippable and isClipped JSON keys, and carries them
 * across Android Parcels. writeToParcel and the Parcel constructor must use the same order:
 * clippable first, then clipped.
 */
package com.velnemex.sdk.core.model.sharedentities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ShmWallet implements Parcelable
{

	// region internal types

	public static final Creator<ShmWallet> CREATOR = new Creator<ShmWallet>()
	{

		@Override
		public ShmWallet createFromParcel(Parcel source)
		{
			return new ShmWallet(source);
		}

		@Override
		public ShmWallet[] newArray(int size)
		{
			return new ShmWallet[size];
		}
	};

	// endregion

	// region fields

	@SerializedName(value = "isClippable")
	public boolean mClippable;

	@SerializedName(value = "isClipped")
	public boolean mClipped;

	// endregion

	// region constructors

	public ShmWallet(boolean clippable, boolean clipped)
	{
		mClippable = clippable;
		mClipped = clipped;
	}

	// endregion

	// region public API

	public boolean isClippable()
	{
		return mClippable;
	}

	public boolean isClipped()
	{
		return mClipped;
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
		// Each boolean is written as one byte, 1 for true and 0 for false, and the Parcel
		// constructor reads the bytes back in this same order.
		dest.writeByte(mClippable ? (byte) 1 : (byte) 0);
		dest.writeByte(mClipped ? (byte) 1 : (byte) 0);
	}

	public ShmWallet(Parcel in)
	{
		// Any nonzero byte reads back as true, so the byte 1 written for a true mClippable
		// restores true.
		this.mClippable = in.readByte() != 0;
		this.mClipped = in.readByte() != 0;
	}

	// endregion
}
