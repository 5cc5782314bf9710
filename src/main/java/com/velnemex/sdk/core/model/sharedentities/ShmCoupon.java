/*
 * Coupon received from the API through Gson and passed between Android components as a Parcelable.
 * Gson fills the public fields by their serialized names. Parcel reading is purely positional, so
 * writeToParcel and the Parcel constructor must keep the same field order and encodings. Nullable
 * boxed values travel through writeValue and readValue. The date and the status enum use a -1
 * sentinel for null instead.
 */
package com.velnemex.sdk.core.model.sharedentities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ShmCoupon implements Parcelable {

    @SerializedName("id")
    public Integer mId;
    @SerializedName("created_at")
    public Date mCreatedAt;
    @SerializedName("submission_id")
    public String mSubmissionId;
    @SerializedName("coupon_status")
    public ShmCouponStatus mCouponStatus;
    @SerializedName("amount")
    public Float mAmount;
    @SerializedName("currency")
    public String mCurrency;
    @SerializedName("status_reason")
    public String mStatusReason;
    @SerializedName("highlight")
    public ShmCouponHighlight mCouponHighlight;
    @SerializedName("offer")
    public ShmOffer mOffer;
    @SerializedName("survey")
    public ShmSurvey mSurvey;
    @SerializedName("status_title")
    public String mStatusTitle;
    @SerializedName("items_count")
    public Integer mItemsCount;
    @SerializedName("abandonable")
    public Boolean abandonable;

    public ShmCoupon() {
    }

    public ShmCoupon(ShmCouponStatus couponStatus) {
        mCouponStatus = couponStatus;
    }

    public Float getAmount() {
        return mAmount;
    }

    public ShmCouponHighlight getCouponHighlight() {
        return mCouponHighlight;
    }

    public ShmCouponStatus getCouponStatus() {
        // A null status reads as UNKNOWN. The field is null when the key is absent from the JSON,
        // when Gson meets a string no constant is named for, or when -1 comes back from a parcel.
        return mCouponStatus == null ? ShmCouponStatus.UNKNOWN : mCouponStatus;
    }

    @Deprecated
    public String getCouponStatusString() {
        // Unlike getCouponStatus, this reads the field directly, so a null status throws
        // NullPointerException. A set status gives its lowercase constant name; for example,
        // ADMIN_PAID gives admin_paid, which is also its JSON name.
        return mCouponStatus.name().toLowerCase();
    }

    public Date getCreatedAt() {
        return mCreatedAt;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public Integer getId() {
        return mId;
    }

    public Integer getItemsCount() {
        return mItemsCount;
    }

    public ShmOffer getOffer() {
        return mOffer;
    }

    public String getStatusReason() {
        return mStatusReason;
    }

    public String getStatusTitle() {
        return mStatusTitle;
    }

    public String getSubmissionId() {
        return mSubmissionId;
    }

    public ShmSurvey getSurvey() {
        return mSurvey;
    }

    public boolean isAbandonable() {
        // A missing value, such as an absent abandonable key, counts as false.
        return abandonable != null && abandonable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.mId);
        // A null date is written as -1 and read back as null. A Date at exactly -1 ms epoch time
        // would also come back as null.
        dest.writeLong(this.mCreatedAt != null ? this.mCreatedAt.getTime() : -1);
        dest.writeString(this.mSubmissionId);
        // The status travels as its ordinal, with -1 for null. Writer and reader must therefore
        // share the same ShmCouponStatus constant order.
        dest.writeInt(this.mCouponStatus == null ? -1 : this.mCouponStatus.ordinal());
        dest.writeValue(this.mAmount);
        dest.writeString(this.mCurrency);
        dest.writeString(this.mStatusReason);
        // Nested parcelables are written with the same flags and read back using their own class
        // loaders.
        dest.writeParcelable(this.mCouponHighlight, flags);
        dest.writeParcelable(this.mOffer, flags);
        dest.writeParcelable(this.mSurvey, flags);
        dest.writeString(this.mStatusTitle);
        dest.writeValue(this.mItemsCount);
        dest.writeValue(this.abandonable);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. A new field must be added at
     * the same position in both methods.
     */
    public ShmCoupon(Parcel in) {
        this.mId = (Integer) in.readValue(Integer.class.getClassLoader());
        long tmpMCreatedAt = in.readLong();
        this.mCreatedAt = tmpMCreatedAt == -1 ? null : new Date(tmpMCreatedAt);
        this.mSubmissionId = in.readString();
        int tmpMCouponStatus = in.readInt();
        // Any value other than -1 indexes values() directly. For example, 3 gives ADMIN_PAID.
        this.mCouponStatus = tmpMCouponStatus == -1 ? null : ShmCouponStatus.values()[tmpMCouponStatus];
        this.mAmount = (Float) in.readValue(Float.class.getClassLoader());
        this.mCurrency = in.readString();
        this.mStatusReason = in.readString();
        this.mCouponHighlight = in.readParcelable(ShmCouponHighlight.class.getClassLoader());
        this.mOffer = in.readParcelable(ShmOffer.class.getClassLoader());
        this.mSurvey = in.readParcelable(ShmSurvey.class.getClassLoader());
        this.mStatusTitle = in.readString();
        this.mItemsCount = (Integer) in.readValue(Integer.class.getClassLoader());
        this.abandonable = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    /**
     * Creator that Android uses to rebuild coupons, and arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<ShmCoupon> CREATOR = new Parcelable.Creator<ShmCoupon>() {
        @Override
        public ShmCoupon createFromParcel(Parcel source) {
            return new ShmCoupon(source);
        }

        @Override
        public ShmCoupon[] newArray(int size) {
            return new ShmCoupon[size];
        }
    };
}
