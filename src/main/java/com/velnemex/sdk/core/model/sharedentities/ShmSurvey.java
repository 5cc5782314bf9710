/*
 * Holds a survey's rating, review, the parts still available and an availability window, read from
 * JSON and passed as a Parcelable. isAvailable accepts the survey only while its flag is true and
 * the device clock is still before the deadline. Parcels write the deadline as epoch milliseconds,
 * with -1 for null. The reader must follow the writer's field order.
 */
package com.velnemex.sdk.core.model.sharedentities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ShmSurvey implements Parcelable
{
	@SerializedName("rating")
	public Integer mRating;
	@SerializedName("review")
	public String mReview;
	@SerializedName("available_parts")
	public List<String> mAvailableParts;
	@SerializedName("available")
	public Boolean mAvailable;
	@SerializedName("available_before")
	public Date mAvailableBefore;

	public ShmSurvey()
	{
	}

	/* Getter */

	public List<String> getAvailableParts()
	{
		return mAvailableParts;
	}

	public Integer getRating()
	{
		return mRating;
	}

	public String getReview()
	{
		return mReview;
	}

	/**
	 * A null flag or a null deadline gives false. For example, a true flag with a deadline a day
	 * ahead gives true, while a deadline already passed gives false.
	 */
	public boolean isAvailable()
	{
		if (mAvailable != null && mAvailableBefore != null)
		{
			Date now = Calendar.getInstance().getTime();
			return mAvailable && now.before(mAvailableBefore);
		}

		return false;
	}

	/* Parcelable */

	@Override
	public int describeContents()
	{
		return 0;
	}

	public ShmSurvey(Parcel in)
	{
		mRating = (Integer) in.readValue(Integer.class.getClassLoader());
		mReview = in.readString();
		// createStringArrayList pairs with writeStringList in writeToParcel.
		mAvailableParts = in.createStringArrayList();
		mAvailable = (Boolean) in.readValue(Boolean.class.getClassLoader());
		long tmpMAvailableBefore = in.readLong();
		// A read of -1 restores the null deadline that writeToParcel encoded as -1L.
		mAvailableBefore = tmpMAvailableBefore == -1 ? null : new Date(tmpMAvailableBefore);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeValue(mRating);
		dest.writeString(mReview);
		dest.writeStringList(mAvailableParts);
		dest.writeValue(mAvailable);
		dest.writeLong(mAvailableBefore != null ? mAvailableBefore.getTime() : -1L);
	}

	public static final Parcelable.Creator<ShmSurvey> CREATOR = new Parcelable.Creator<ShmSurvey>()
	{
		@Override
		public ShmSurvey createFromParcel(Parcel in)
		{
			return new ShmSurvey(in);
		}

		@Override
		public ShmSurvey[] newArray(int size)
		{
			return new ShmSurvey[size];
		}
	};
}
