/*
 * Holds one submission as read from JSON: its coupons, timestamps, resubmission window, chain
 * alias, total with currency, and a receipt grouping key. isResubmittable checks the server's flag
 * against the resubmission deadline, using the device clock. In parcels, boxed fields go through
 * writeValue and readValue so that nulls survive, and each Date is written as epoch milliseconds,
 * with -1 standing for null. The Parcel constructor must read fields in the same order
 * writeToParcel writes them.
 */
package com.velnemex.sdk.core.model.sharedentities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ShmSubmission implements Parcelable
{
	@SerializedName("id")
	public Integer mId;
	@SerializedName("coupons")
	public List<ShmCoupon> mCoupons;
	@SerializedName("created_at")
	public Date mCreatedAt;
	@SerializedName("updated_at")
	public Date mUpdatedAt;
	/**
	 * Server's resubmittable flag. isResubmittable also needs the deadline below, so the two can
	 * disagree.
	 */
	@SerializedName("resubmittable")
	public Boolean mIsResubmittable;
	@SerializedName("resubmittable_before")
	public Date mResubmittableBefore;
	@SerializedName("submitted_at")
	public Date mSubmittedAt;
	@SerializedName("given_chain_alias")
	public String mGivenChainAlias;
	@SerializedName("total_amount")
	public Float mTotalAmount;
	@SerializedName("currency")
	public String mCurrency;
	@SerializedName("reuse_receipt_grouping_key")
	public String mReuseReceiptGroupingKey;

	/**
	 * Gson can build instances through this no-argument constructor; every field starts null.
	 */
	public ShmSubmission()
	{
	}

	/* Getter */

	public List<ShmCoupon> getCoupons()
	{
		return mCoupons;
	}

	public Date getCreatedAt()
	{
		return mCreatedAt;
	}

	public String getCurrency()
	{
		return mCurrency;
	}

	public String getGivenChainAlias()
	{
		return mGivenChainAlias;
	}

	public Integer getId()
	{
		return mId;
	}

	public Date getResubmittableBefore()
	{
		return mResubmittableBefore;
	}

	public String getReuseReceiptGroupingKey()
	{
		return mReuseReceiptGroupingKey;
	}

	public Date getSubmittedAt()
	{
		return mSubmittedAt;
	}

	public Float getTotalAmount()
	{
		return mTotalAmount;
	}

	public Date getUpdatedAt()
	{
		return mUpdatedAt;
	}

	/**
	 * Returns true only when the flag is true and the current device time is strictly before the
	 * deadline; a null flag or a null deadline gives false. Example: a true flag with a deadline
	 * one hour ahead gives true, while the same flag with a deadline already passed gives false.
	 */
	public boolean isResubmittable()
	{
		if (mIsResubmittable != null && mResubmittableBefore != null)
		{
			Date now = Calendar.getInstance().getTime();
			return mIsResubmittable && now.before(mResubmittableBefore);
		}

		return false;
	}

	/* Setter */

	public void setCoupons(List<ShmCoupon> coupons)
	{
		mCoupons = coupons;
	}

	public void setCreatedAt(Date createdAt)
	{
		mCreatedAt = createdAt;
	}

	public void setGivenChainAlias(String givenChainAlias)
	{
		mGivenChainAlias = givenChainAlias;
	}

	public void setId(Integer id)
	{
		mId = id;
	}

	public void setIsResubmittable(Boolean isResubmittable)
	{
		mIsResubmittable = isResubmittable;
	}

	public void setResubmittableBefore(Date resubmittableBefore)
	{
		mResubmittableBefore = resubmittableBefore;
	}

	public void setReuseReceiptGroupingKey(String reuseReceiptGroupingKey)
	{
		mReuseReceiptGroupingKey = reuseReceiptGroupingKey;
	}

	public void setSubmittedAt(Date submittedAt)
	{
		mSubmittedAt = submittedAt;
	}

	public void setUpdatedAt(Date updatedAt)
	{
		mUpdatedAt = updatedAt;
	}

	/* Parcelable */

	@Override
	public int describeContents()
	{
		return 0;
	}

	public ShmSubmission(Parcel in)
	{
		mId = (Integer) in.readValue(Integer.class.getClassLoader());
		mCoupons = in.createTypedArrayList(ShmCoupon.CREATOR);
		// Each timestamp is read as a long, and -1 turns back into null, matching the -1L written
		// for a null Date.
		long tmpMCreatedAt = in.readLong();
		mCreatedAt = tmpMCreatedAt == -1 ? null : new Date(tmpMCreatedAt);
		long tmpMUpdatedAt = in.readLong();
		mUpdatedAt = tmpMUpdatedAt == -1 ? null : new Date(tmpMUpdatedAt);
		// The boxed Boolean is read by value, so null, true and false each come back as written.
		mIsResubmittable = (Boolean) in.readValue(Boolean.class.getClassLoader());
		long tmpMResubmittableBefore = in.readLong();
		mResubmittableBefore = tmpMResubmittableBefore == -1 ? null : new Date(tmpMResubmittableBefore);
		long tmpMSubmittedAt = in.readLong();
		mSubmittedAt = tmpMSubmittedAt == -1 ? null : new Date(tmpMSubmittedAt);
		mGivenChainAlias = in.readString();
		mTotalAmount = (Float) in.readValue(Float.class.getClassLoader());
		mCurrency = in.readString();
		mReuseReceiptGroupingKey = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeValue(mId);
		dest.writeTypedList(mCoupons);
		// Null dates are written as -1L so the reader can tell them apart from a real time, which
		// means -1 is reserved.
		dest.writeLong(mCreatedAt != null ? mCreatedAt.getTime() : -1L);
		dest.writeLong(mUpdatedAt != null ? mUpdatedAt.getTime() : -1L);
		dest.writeValue(mIsResubmittable);
		dest.writeLong(mResubmittableBefore != null ? mResubmittableBefore.getTime() : -1L);
		dest.writeLong(mSubmittedAt != null ? mSubmittedAt.getTime() : -1L);
		dest.writeString(mGivenChainAlias);
		dest.writeValue(mTotalAmount);
		dest.writeString(mCurrency);
		dest.writeString(mReuseReceiptGroupingKey);
	}

	/**
	 * Android's parcel machinery uses this CREATOR to rebuild submissions and arrays of them.
	 */
	public static final Parcelable.Creator<ShmSubmission> CREATOR = new Parcelable.Creator<ShmSubmission>()
	{
		@Override
		public ShmSubmission createFromParcel(Parcel in)
		{
			return new ShmSubmission(in);
		}

		@Override
		public ShmSubmission[] newArray(int size)
		{
			return new ShmSubmission[size];
		}
	};
}
