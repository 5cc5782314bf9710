/*
 * Closed set of browser screen values that can be written to and read from Android parcels. Custom
 * carries a url string, and every other subclass is a singleton object that writes only the int 1.
 * Each subclass has its own static CREATOR, so Android rebuilds the concrete type named in the
 * parcel. The objects' creators return the existing singleton rather than a new instance. Each
 * creator must read exactly what the matching writeToParcel wrote.
 */
package com.obletix.ciapp.common.reporting

import android.os.Parcel
import android.os.Parcelable

/**
 * Sealed, so when expressions over it can be exhaustive without an else branch.
 */
sealed class BrowserScreen : Parcelable {
    /**
     * The only subclass with data; as a data class, two Custom values with the same url are equal.
     */
    data class Custom(val url: String) : BrowserScreen() {
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Custom> = object : Parcelable.Creator<Custom> {
                override fun newArray(size: Int): Array<Custom?> = arrayOfNulls(size)
                // Reads back the single string written by writeToParcel; the !! throws if the
                // parcel holds null at that position.
                override fun createFromParcel(source: Parcel): Custom = Custom(source.readString()!!)
            }
        }

        /**
         * url is a non-null String, so the value written here does not trip the !! on read.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(url)
        override fun describeContents() = 0
    }

    /**
     * Singleton whose parcel form is just a marker int.
     */
    object TutorialStart : BrowserScreen() {
        @JvmField
        val CREATOR: Parcelable.Creator<TutorialStart?> = object : Parcelable.Creator<TutorialStart?> {
            // The array starts filled with nulls, which the nullable element type allows.
            override fun newArray(size: Int): Array<TutorialStart?> = arrayOfNulls(size)
            // A marker of 0 yields null and any other int yields the singleton. writeToParcel
            // writes 1, so a round trip gives back the same instance and === checks still hold.
            override fun createFromParcel(source: Parcel): TutorialStart? = when (source.readInt()) {
                0 -> null
                else -> TutorialStart
            }
        }

        /**
         * Only the marker is written, since the object has no state to save.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(1)
        override fun describeContents() = 0
    }

    /**
     * Same marker layout as TutorialStart: writes 1 and reads any non-zero int back as this
     * instance.
     */
    object FAQ : BrowserScreen() {
        @JvmField
        val CREATOR: Parcelable.Creator<FAQ?> = object : Parcelable.Creator<FAQ?> {
            override fun newArray(size: Int): Array<FAQ?> = arrayOfNulls(size)
            override fun createFromParcel(source: Parcel): FAQ? = when (source.readInt()) {
                0 -> null
                else -> FAQ
            }
        }

        override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(1)
        override fun describeContents() = 0
    }

    object ContactUs : BrowserScreen() {
        @JvmField
        val CREATOR: Parcelable.Creator<ContactUs?> = object : Parcelable.Creator<ContactUs?> {
            override fun newArray(size: Int): Array<ContactUs?> = arrayOfNulls(size)
            override fun createFromParcel(source: Parcel): ContactUs? = when (source.readInt()) {
                0 -> null
                else -> ContactUs
            }
        }

        override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(1)
        override fun describeContents() = 0
    }

    object TermsOfUse : BrowserScreen() {
        @JvmField
        val CREATOR: Parcelable.Creator<TermsOfUse?> = object : Parcelable.Creator<TermsOfUse?> {
            override fun newArray(size: Int): Array<TermsOfUse?> = arrayOfNulls(size)
            override fun createFromParcel(source: Parcel): TermsOfUse? = when (source.readInt()) {
                0 -> null
                else -> TermsOfUse
            }
        }

        override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(1)
        override fun describeContents() = 0
    }

    object PrivacyPolicy : BrowserScreen() {
        @JvmField
        val CREATOR: Parcelable.Creator<PrivacyPolicy?> = object : Parcelable.Creator<PrivacyPolicy?> {
            override fun newArray(size: Int): Array<PrivacyPolicy?> = arrayOfNulls(size)
            override fun createFromParcel(source: Parcel): PrivacyPolicy? = when (source.readInt()) {
                0 -> null
                else -> PrivacyPolicy
            }
        }

        override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(1)
        override fun describeContents() = 0
    }

    /**
     * If this object wrote 0 instead of 1, its own creator would read it back as null.
     */
    object DontSellInfo : BrowserScreen() {
        @JvmField
        val CREATOR: Parcelable.Creator<DontSellInfo?> = object : Parcelable.Creator<DontSellInfo?> {
            override fun newArray(size: Int): Array<DontSellInfo?> = arrayOfNulls(size)
            override fun createFromParcel(source: Parcel): DontSellInfo? = when (source.readInt()) {
                0 -> null
                else -> DontSellInfo
            }
        }

        override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(1)
        override fun describeContents() = 0
    }

    object StoreCoupons : BrowserScreen() {
        @JvmField
        val CREATOR: Parcelable.Creator<StoreCoupons?> = object : Parcelable.Creator<StoreCoupons?> {
            override fun newArray(size: Int): Array<StoreCoupons?> = arrayOfNulls(size)
            override fun createFromParcel(source: Parcel): StoreCoupons? = when (source.readInt()) {
                0 -> null
                else -> StoreCoupons
            }
        }

        override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(1)
        override fun describeContents() = 0
    }

    object CouponCodes : BrowserScreen() {
        @JvmField
        val CREATOR: Parcelable.Creator<CouponCodes?> = object : Parcelable.Creator<CouponCodes?> {
            override fun newArray(size: Int): Array<CouponCodes?> = arrayOfNulls(size)
            override fun createFromParcel(source: Parcel): CouponCodes? = when (source.readInt()) {
                0 -> null
                else -> CouponCodes
            }
        }

        override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(1)
        override fun describeContents() = 0
    }

    object BrandPages : BrowserScreen() {
        @JvmField
        val CREATOR: Parcelable.Creator<BrandPages?> = object : Parcelable.Creator<BrandPages?> {
            override fun newArray(size: Int): Array<BrandPages?> = arrayOfNulls(size)
            override fun createFromParcel(source: Parcel): BrandPages? = when (source.readInt()) {
                0 -> null
                else -> BrandPages
            }
        }

        override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(1)
        override fun describeContents() = 0
    }

    /**
     * A subclass added after this one needs its own CREATOR and a writer and reader that match to
     * be parcelable.
     */
    object Apple : BrowserScreen() {
        @JvmField
        val CREATOR: Parcelable.Creator<Apple?> = object : Parcelable.Creator<Apple?> {
            override fun newArray(size: Int): Array<Apple?> = arrayOfNulls(size)
            override fun createFromParcel(source: Parcel): Apple? = when (source.readInt()) {
                0 -> null
                else -> Apple
            }
        }

        override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(1)
        override fun describeContents() = 0
    }
}
