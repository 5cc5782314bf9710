/*
 * A store offers gallery section header that adds no behaviour of its own. Each of its three
 * constructors passes straight to the matching top offers header constructor, so it draws and
 * binds exactly like that header.
 */
package com.obletix.ciapp.ui.content.gallery.couponcode.oldschool;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Section header for Stores Gallery that reuses the top offers section header.
 */
public class NCCouponCodeStoreOffersGalleryOldSchoolSectionHeader extends NCCouponCodeTopOffersGalleryOldSchoolSectionHeader {

	public NCCouponCodeStoreOffersGalleryOldSchoolSectionHeader(Context context) {
		super(context);
	}

	public NCCouponCodeStoreOffersGalleryOldSchoolSectionHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NCCouponCodeStoreOffersGalleryOldSchoolSectionHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
