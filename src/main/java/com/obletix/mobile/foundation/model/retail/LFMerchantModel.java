/*
 * Holds one merchant as read from JSON keys such as "MerchantId" and "SavingsCardProgram", and
 * lets Android pass it between components as a Parcelable. Jackson fills the annotated fields and
 * skips unknown keys. writeToParcel and the private Parcel constructor copy the same eight fields
 * in one fixed order, so the two must change together. equals and hashCode compare all eight
 * fields, which is what deduplicates merchants held in sets such as the one on a savings card
 * offer.
 */
package com.obletix.mobile.foundation.model.retail;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.obletix.mobile.foundation.model.LFModel;
import com.obletix.mobile.foundation.model.savingscard.LFSavingsCardProgramModel;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Models a merchant.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LFMerchantModel
        extends LFModel
        implements Parcelable {

    @JsonProperty("MerchantId")
    private String mMerchantId;

    @JsonProperty("MerchantName")
    private String mMerchantName;

    /**
     * A missing "PromotionCount" key leaves this int at 0.
     */
    @JsonProperty("PromotionCount")
    private int mPromotionCount;

    @JsonProperty("ImageUrlLarge")
    private String mImageUrlLarge;

    @JsonProperty("ImageUrl")
    private String mImageUrl;

    @JsonProperty("MerchantWebsite")
    private String mMerchantWebsite;

    @JsonProperty("MerchantEmailAddress")
    private String mMerchantEmailAddress;

    @JsonProperty("SavingsCardProgram")
    private LFSavingsCardProgramModel mSavingsCardProgram;

    /**
     * Starts the name as an empty string rather than null.
     */
    public LFMerchantModel() {
        mMerchantName = "";
    }

    public void setMerchantId(String id) {
        mMerchantId = id;
    }

    public String getMerchantId() {
        return mMerchantId;
    }

    /**
     * Maps null to an empty string, so a name set here never reads back as null.
     */
    public void setMerchantName(String merchantName) {
        mMerchantName = merchantName == null ? "" : merchantName;
    }

    public String getMerchantName() {
        return mMerchantName;
    }

    public void setPromotionCount(int promotionCount) {
        mPromotionCount = promotionCount;
    }

    public int getPromotionCount() {
        return mPromotionCount;
    }

    public String getImageUrlLarge() {
        return mImageUrlLarge;
    }

    public void setImageUrlLarge(String imageUrlLarge) {
        mImageUrlLarge = imageUrlLarge;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public LFSavingsCardProgramModel getSavingsCardProgram() {
        return mSavingsCardProgram;
    }

    public void setSavingsCardProgram(LFSavingsCardProgramModel savingsCardProgram) {
        mSavingsCardProgram = savingsCardProgram;
    }

    public String getMerchantWebsite() {
        return mMerchantWebsite;
    }

    public void setMerchantWebsite(String merchantWebsite) {
        mMerchantWebsite = merchantWebsite;
    }

    public String getMerchantEmailAddress() {
        return mMerchantEmailAddress;
    }

    public void setMerchantEmailAddress(String merchantEmailAddress) {
        mMerchantEmailAddress = merchantEmailAddress;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        LFMerchantModel that = (LFMerchantModel) o;

        // TextUtils.equals treats two null ids as equal, and a null id and a non-null id as
        // different.
        if (!TextUtils.equals(mMerchantId, that.mMerchantId)) {
            return false;
        }
        if (mPromotionCount != that.mPromotionCount) {
            return false;
        }
        if (mImageUrlLarge != null ? !mImageUrlLarge.equals(that.mImageUrlLarge)
                : that.mImageUrlLarge != null) {
            return false;
        }
        if (mImageUrl != null ? !mImageUrl.equals(that.mImageUrl) : that.mImageUrl != null) {
            return false;
        }
        if (mMerchantName != null ? !mMerchantName.equals(that.mMerchantName)
                                  : that.mMerchantName != null) {
            return false;
        }
        if (mMerchantWebsite != null ? !mMerchantWebsite.equals(that.mMerchantWebsite)
                : that.mMerchantWebsite != null) {
            return false;
        }
        if (mMerchantEmailAddress != null ? !mMerchantEmailAddress.equals(that.mMerchantEmailAddress)
                : that.mMerchantEmailAddress != null) {
            return false;
        }
        // Delegates to the program model's own equals, which compares its image URL, password type
        // and validator regex.
        return mSavingsCardProgram != null ? mSavingsCardProgram.equals(that.mSavingsCardProgram)
                : that.mSavingsCardProgram == null;
    }

    @Override
    public int hashCode() {
        // Seeds the hash with the id's hash times 31, or 0 when the id is null. Each later field
        // multiplies the running value by 31 and adds its own hash, so when every field is null or
        // 0 the result is 0. It uses the same fields as equals, so equal merchants always get
        // equal hashes.
        int result = (mMerchantId != null ? mMerchantId.hashCode() : 0) * 31;
        result = 31 * result + (mMerchantName != null ? mMerchantName.hashCode() : 0);
        result = 31 * result + mPromotionCount;
        result = 31 * result + (mImageUrlLarge != null ? mImageUrlLarge.hashCode() : 0);
        result = 31 * result + (mImageUrl != null ? mImageUrl.hashCode() : 0);
        result = 31 * result + (mMerchantWebsite != null ? mMerchantWebsite.hashCode() : 0);
        result = 31 * result + (mMerchantEmailAddress != null ? mMerchantEmailAddress.hashCode() : 0);
        result = 31 * result + (mSavingsCardProgram != null ? mSavingsCardProgram.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "LFMerchantModel{" +
                "mMerchantId=" + mMerchantId +
                ", mMerchantName='" + mMerchantName + '\'' +
                ", mPromotionCount=" + mPromotionCount +
                ", mImageUrlLarge='" + mImageUrlLarge + '\'' +
                ", mImageUrl='" + mImageUrl + '\'' +
                ", mMerchantWebsite='" + mMerchantWebsite + '\'' +
                ", mMerchantEmailAddress='" + mMerchantEmailAddress + '\'' +
                ", mSavingsCardProgram='" + mSavingsCardProgram + '\'' +
                '}';
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in the exact order the Parcel constructor reads them. writeString and
     * writeValue both accept null, and writeValue can carry the program object because that object
     * is Serializable.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mMerchantId);
        out.writeString(mMerchantName);
        out.writeInt(mPromotionCount);
        out.writeString(mImageUrlLarge);
        out.writeString(mImageUrl);
        out.writeString(mMerchantWebsite);
        out.writeString(mMerchantEmailAddress);
        out.writeValue(mSavingsCardProgram);
    }

    /**
     * Reads the fields back in the order writeToParcel wrote them; reordering either side would
     * shift every later value into the wrong field. The name is assigned directly, so the setter's
     * null-to-empty mapping is not applied here.
     */
    private LFMerchantModel(Parcel in) {
        mMerchantId = in.readString();
        mMerchantName = in.readString();
        mPromotionCount = in.readInt();
        mImageUrlLarge = in.readString();
        mImageUrl = in.readString();
        mMerchantWebsite = in.readString();
        mMerchantEmailAddress = in.readString();
        // readValue needs the program model's class loader to rebuild that object from its
        // serialized form.
        mSavingsCardProgram = (LFSavingsCardProgramModel) in.readValue(
                LFSavingsCardProgramModel.class.getClassLoader());
    }

    /**
     * Android uses this Creator to rebuild single merchants and merchant arrays from a Parcel.
     */
    public static final Creator<LFMerchantModel> CREATOR
            = new Creator<LFMerchantModel>() {
        @Override
        public LFMerchantModel createFromParcel(Parcel in) {
            return new LFMerchantModel(in);
        }
        @Override
        public LFMerchantModel[] newArray(int size) {
            return new LFMerchantModel[size];
        }
    };
}
