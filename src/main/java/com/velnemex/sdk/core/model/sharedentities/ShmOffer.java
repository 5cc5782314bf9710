/*
 * Holds one offer, filled from JSON by Gson through its SerializedName keys and passed between
 * Android components as a Parcelable. Most getters return fields directly. The derived ones look
 * into the submission settings' product selection configuration to build the rebate text, to
 * decide whether the offer is crescendo or remote-scanned, and to tell whether additional proof is
 * still owed in the current session. getCurrentRebate needs the shared application context to
 * format plural text, so that application instance must already exist when it is called. The
 * Parcel constructor and writeToParcel share one field order, and both must keep it.
 */
package com.velnemex.sdk.core.model.sharedentities;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.velnemex.sdk.R;
import com.velnemex.sdk.SharedApplication;
import com.velnemex.sdk.VelnemexSdk;
import com.velnemex.sdk.core.model.sharedentities.offer.ShmAdditionalStep;
import com.velnemex.sdk.core.model.sharedentities.offer.ShmOfferRefundStep;
import com.velnemex.sdk.core.model.sharedentities.offer.ShmSubmissionSettings;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class ShmOffer implements Parcelable
{
	/**
	 * Gson reads the identifier from either the "id" or the "ref" key and writes it back under
	 * "id".
	 */
	@SerializedName(alternate = "ref", value = "id")
	public ShmIdentifier mIdentifier;
	@SerializedName("title")
	public String mTitle;
	@SerializedName("description")
	public String mDescription;
	@SerializedName("image_url")
	public String mImageUrl;
	@SerializedName("rebate_summary")
	public String mRebateSummary;
	@SerializedName("fingerprint")
	public String fingerprint;

	public List<ShmProduct> mProducts;

	public ShmSubmissionSettings mSubmissionSettings;
	/**
	 * transient keeps Gson from reading or writing the clip date, but writeToParcel still carries
	 * it.
	 */
	public transient Date mClippedAt;
	@SerializedName("wallet")
	public ShmWallet mWallet;
	@SerializedName("limit_reached")
	public boolean mLimitReached;
	@SerializedName("usability_multiple")
	public boolean mUsabilityMultiple;
	/**
	 * isLocked treats the offer as locked only when this header and the message below are both
	 * set.
	 */
	public String mLockHeader;
	public String mLockMessage;

	/**
	 * A numeric identifier is wrapped as ShmIdentifier.Id and the String constructor below wraps a
	 * ShmIdentifier.Reference; every other field starts null or false.
	 */
	public ShmOffer(int identifier)
	{
		mIdentifier = new ShmIdentifier.Id(identifier);
	}

	public ShmOffer(String reference)
	{
		mIdentifier = new ShmIdentifier.Reference(reference);
	}

	/* Getter */

	public Date getClippedAt()
	{
		return mClippedAt;
	}

	/**
	 * Returns the value of the highest refund step whose from does not exceed productCount,
	 * formatted as plural text; otherwise it returns the rebate summary. Example: with steps from
	 * 1 "A" and from 3 "B", a productCount of 4 picks "B" because 3 beats 1, a count of 2 picks
	 * "A", and a count of 0 picks nothing and returns the summary. The order of the list does not
	 * matter, and among steps with the same from the first one wins. productCount is unboxed in
	 * the comparison, so a null count throws once any step exists.
	 */
	public String getCurrentRebate(Integer productCount)
	{
		Context context = SharedApplication.getInstance().getApplicationContext();
		String rebate = null;
		// The product selection configuration must be non-null whenever settings exist, since it
		// is dereferenced without a check. A null rebate summary skips the steps entirely and
		// returns null through the else branch.
		if (mSubmissionSettings != null && mSubmissionSettings.getProductSelectionConfiguration().getOfferRefundSteps() != null
				&& getRebateSummary() != null)
		{
			String rebateValue = null;
			int currentLevel = 0;
			for (ShmOfferRefundStep refundStep : mSubmissionSettings.getProductSelectionConfiguration().getOfferRefundSteps())
			{
				// currentLevel starts at 0, so a step whose "from" is 0 or below is never chosen.
				// If no step qualifies, rebateValue stays null and the rebate summary is returned.
				if (refundStep.getFrom() <= productCount && refundStep.getFrom() > currentLevel)
				{
					currentLevel = refundStep.getFrom();
					rebateValue = refundStep.getValue();
				}
			}
			// productCount picks the plural form, then fills the format arguments together with
			// the step value, in that order.
			rebate = rebateValue != null
					? context.getResources().getQuantityString(R.plurals.shm_scanned_list_item_rebate_n_product, productCount, productCount, rebateValue)
					: getRebateSummary();
		}
		else
		{
			rebate = getRebateSummary();
		}

		return rebate;
	}

	/**
	 * Returns the scan configuration's error message, or null when there are no settings or no
	 * scan block.
	 */
	public String getCustomScanErrorMessage()
	{
		String msg = null;
		if (mSubmissionSettings != null && mSubmissionSettings.getProductSelectionConfiguration().getScan() != null)
		{
			msg = mSubmissionSettings.getProductSelectionConfiguration().getScan().getErrorMessage();
		}

		return msg;
	}

	public String getDescription()
	{
		return mDescription;
	}

	public String getFingerprint()
	{
		return fingerprint;
	}

	public ShmIdentifier getIdentifier()
	{
		return mIdentifier;
	}

	public String getImageUrl()
	{
		return mImageUrl;
	}

	public String getLockHeader()
	{
		return mLockHeader;
	}

	public String getLockMessage()
	{
		return mLockMessage;
	}

	/**
	 * Linear search that returns the first product whose barcode equals the argument, or null when
	 * none matches. mProducts and barcode must both be non-null, or a NullPointerException
	 * follows.
	 */
	public ShmProduct getProduct(String barcode)
	{
		for (ShmProduct product : mProducts)
		{
			if (barcode.equals(product.getBarcode()))
			{
				return product;
			}
		}
		return null;
	}

	public List<ShmProduct> getProducts()
	{
		return mProducts;
	}

	public String getRebateSummary()
	{
		return mRebateSummary;
	}

	public ShmSubmissionSettings getSubmissionSettings()
	{
		return mSubmissionSettings;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public ShmWallet getWallet()
	{
		return mWallet;
	}

	/**
	 * Returns true as soon as one product has a non-null, non-empty barcode; a null or empty
	 * product list gives false.
	 */
	public boolean hasProductWithBarcode()
	{
		if (getProducts() != null)
		{
			for (ShmProduct product : getProducts())
			{
				if (product.getBarcode() != null && !product.getBarcode().isEmpty())
				{
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Returns true when any additional step in the settings has not yet been done according to the
	 * SDK's current session; no settings or no steps gives false.
	 */
	public boolean hasSpecificAdditionalProof()
	{
		if (getSubmissionSettings() != null && getSubmissionSettings().getAdditionalSteps() != null)
		{
			for (ShmAdditionalStep additionalStep : getSubmissionSettings().getAdditionalSteps())
			{
				if (!VelnemexSdk.getInstance().getSession().alreadyDidAdditionalStep(additionalStep))
				{
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Returns true when settings exist and either more than one item may be selected or the
	 * configuration is marked as continuity; for example, an item max of 2 is enough on its own.
	 */
	public boolean isCrescendo()
	{
		return (mSubmissionSettings != null
				&& mSubmissionSettings.getProductSelectionConfiguration().getItemMax() > 1) || (mSubmissionSettings != null && mSubmissionSettings
				.getProductSelectionConfiguration().isContinuity());
	}

	public boolean isLimitReached()
	{
		return mLimitReached;
	}

	public boolean isLocked()
	{
		return mLockMessage != null && mLockHeader != null;
	}

	/**
	 * Returns true only when the settings and the scan block are present and the scan's remote
	 * flag is set.
	 */
	public boolean isRemote()
	{
		return mSubmissionSettings != null && mSubmissionSettings.getProductSelectionConfiguration().getScan() != null
				&& mSubmissionSettings.getProductSelectionConfiguration().getScan().isRemote();
	}

	public boolean isUsabilityMultiple()
	{
		return mUsabilityMultiple;
	}

	/* Setter */

	public void setClippedAt(Date clippedAt)
	{
		mClippedAt = clippedAt;
	}

	public void setDescription(String description)
	{
		mDescription = description;
	}

	public void setFingerprint(String fingerprint)
	{
		this.fingerprint = fingerprint;
	}

	public void setImageUrl(String imageUrl)
	{
		mImageUrl = imageUrl;
	}

	public void setLimitReached(boolean limitReached)
	{
		mLimitReached = limitReached;
	}

	public void setLockHeader(String lockHeader)
	{
		mLockHeader = lockHeader;
	}

	public void setLockMessage(String lockMessage)
	{
		mLockMessage = lockMessage;
	}

	public void setProducts(List<ShmProduct> mProducts)
	{
		this.mProducts = mProducts;
	}

	public void setRebateSummary(String rebateSummary)
	{
		mRebateSummary = rebateSummary;
	}

	public void setSubmissionSettings(ShmSubmissionSettings mSubmissionSettings)
	{
		this.mSubmissionSettings = mSubmissionSettings;
	}

	public void setTitle(String title)
	{
		mTitle = title;
	}

	public void setUsabilityMultiple(boolean usabilityMultiple)
	{
		mUsabilityMultiple = usabilityMultiple;
	}

	public void setWallet(ShmWallet wallet)
	{
		mWallet = wallet;
	}

	/* Parcelable */

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. The clip date comes back
	 * through Java serialization, and each boolean comes from a single byte where non-zero means
	 * true.
	 */
	public ShmOffer(Parcel in)
	{
		mIdentifier = in.readParcelable(ShmOffer.class.getClassLoader());
		mTitle = in.readString();
		mDescription = in.readString();
		mImageUrl = in.readString();
		mRebateSummary = in.readString();
		mProducts = in.createTypedArrayList(ShmProduct.CREATOR);
		mSubmissionSettings = in.readParcelable(ShmSubmissionSettings.class.getClassLoader());
		mClippedAt = (Date) in.readSerializable();
		mWallet = in.readParcelable(ShmWallet.class.getClassLoader());
		mLimitReached = in.readByte() != 0;
		mUsabilityMultiple = in.readByte() != 0;
		mLockHeader = in.readString();
		mLockMessage = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeParcelable(mIdentifier, flags);
		dest.writeString(mTitle);
		dest.writeString(mDescription);
		dest.writeString(mImageUrl);
		dest.writeString(mRebateSummary);
		dest.writeTypedList(mProducts);
		dest.writeParcelable(mSubmissionSettings, flags);
		dest.writeSerializable(mClippedAt);
		dest.writeParcelable(mWallet, flags);
		dest.writeByte((byte) (mLimitReached ? 1 : 0));
		dest.writeByte((byte) (mUsabilityMultiple ? 1 : 0));
		dest.writeString(mLockHeader);
		dest.writeString(mLockMessage);
	}

	/**
	 * Android's parcel machinery looks up this public static CREATOR to rebuild offers and typed
	 * arrays of them.
	 */
	public static final Parcelable.Creator<ShmOffer> CREATOR = new Parcelable.Creator<ShmOffer>()
	{
		@Override
		public ShmOffer createFromParcel(Parcel in)
		{
			return new ShmOffer(in);
		}

		@Override
		public ShmOffer[] newArray(int size)
		{
			return new ShmOffer[size];
		}
	};
}
