/*
 * Holds scan settings for product selection, read by Gson from the remote, matching_method,
 * error_message and code_type keys, and moves them through Android Parcels. isRemote combines the
 * remote flag with the matching method, and getMatchingMethod turns a missing method into UNKNOWN.
 * The public constructor leaves the allowed barcode formats null until setBarcodeFormatsAllowed,
 * Gson or the parcel fills them.
 */
package com.velnemex.sdk.core.model.sharedentities.offer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ShmProductSelectionScanInformation implements Parcelable
{

	// region internal types

	public static final Creator<ShmProductSelectionScanInformation> CREATOR = new Creator<ShmProductSelectionScanInformation>()
	{
		@Override
		public ShmProductSelectionScanInformation createFromParcel(Parcel source)
		{
			return new ShmProductSelectionScanInformation(source);
		}

		@Override
		public ShmProductSelectionScanInformation[] newArray(int size)
		{
			return new ShmProductSelectionScanInformation[size];
		}
	};

	// endregion

	// region fields

	@SerializedName(value = "remote")
	public Boolean mRemote;

	@SerializedName(value = "matching_method")
	public ShmScanMatchingMethod mMatchingMethod;

	@SerializedName(value = "error_message")
	public String mErrorMessage;

	@SerializedName(value = "code_type")
	public List<String> mBarcodeFormatsAllowed;

	// endregion

	// region constructor

	public ShmProductSelectionScanInformation(String error_message, ShmScanMatchingMethod matching_method, Boolean remote) {
		this.mErrorMessage = error_message;
		this.mMatchingMethod = matching_method;
		this.mRemote = remote;
	}

	// endregion

	// region getters

	public List<String> getBarcodeFormatsAllowed() {
		return mBarcodeFormatsAllowed;
	}

	public String getErrorMessage()
	{
		return this.mErrorMessage;
	}

	public ShmScanMatchingMethod getMatchingMethod()
	{
		return this.mMatchingMethod == null ? ShmScanMatchingMethod.UNKNOWN : this.mMatchingMethod;
	}

	/**
	 * Returns the raw flag, which may be null. isRemote gives an answer that is never null.
	 */
	public Boolean getRemote()
	{
		return this.mRemote;
	}

	public boolean isRemote()
	{
		// True when remote is explicitly true or the matching method is PREFIX. For example,
		// remote false with PREFIX gives true, and remote null with EXACT gives false.
		return (this.mRemote != null && this.mRemote) || (this.mMatchingMethod == ShmScanMatchingMethod.PREFIX);
	}

	// endregion

	// region setters

	public void setBarcodeFormatsAllowed(List<String> barcodeFormatsAllowed) {
		this.mBarcodeFormatsAllowed = barcodeFormatsAllowed;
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
		dest.writeValue(this.mRemote);
		// The matching method is written as its ordinal, or -1 for null. The constant order in
		// ShmScanMatchingMethod must stay fixed for parcels to decode the same way.
		dest.writeInt(this.mMatchingMethod == null ? -1 : this.mMatchingMethod.ordinal());
		dest.writeString(this.mErrorMessage);
		dest.writeStringList(this.mBarcodeFormatsAllowed);
	}

	public ShmProductSelectionScanInformation()
	{
	}

	public ShmProductSelectionScanInformation(Parcel in)
	{
		// Read in the same order as written: remote flag, matching method, error message, then
		// formats.
		this.mRemote = (Boolean) in.readValue(Boolean.class.getClassLoader());
		int tmpMMatchingMethod = in.readInt();
		this.mMatchingMethod = tmpMMatchingMethod == -1 ? null : ShmScanMatchingMethod.values()[tmpMMatchingMethod];
		this.mErrorMessage = in.readString();
		// createStringArrayList reads back what writeStringList wrote. Unlike the refund steps
		// list in the configuration class, a null list here comes back null.
		this.mBarcodeFormatsAllowed = in.createStringArrayList();
	}

	// endregion
}
