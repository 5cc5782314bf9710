/*
 * Holds the savings card offer shown on a detail page and carries it through Android
 * instance-state save and restore. getInstance builds the concrete subclass named by a
 * configuration key and hands it the offer. onSaveInstanceState writes the offer's serialized
 * string into the bundle and onCreate reads it back, so a recreated fragment gets its offer again
 * without the factory being called.
 */
package com.obletix.ciapp.ui.content.gallery.savingscard;

import android.os.Bundle;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.savingscard.LFSavingsCardOfferModel;
import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;

/** Base fragment for the offer detail page. */
public abstract class NCSavingsCardOfferDetailsFragment extends LUBaseFragment {

	/**
	 * Bundle key shared by onSaveInstanceState and onCreate; both must use the same key for the
	 * offer to come back after recreation.
	 */
	private static final String SAVE_STATE_KEY_OFFER = "offer";

	private LFSavingsCardOfferModel mOffer;

	public static NCSavingsCardOfferDetailsFragment getInstance(final LFSavingsCardOfferModel offer) {
		// The cast expects the configured class to extend this one; any other class fails here
		// with a ClassCastException.
		final NCSavingsCardOfferDetailsFragment fragment = (NCSavingsCardOfferDetailsFragment) LMClassUtils
				.getClassInstanceFromConfigKey("mobile.ui.savingscard.gallery.offer.details");
		fragment.setOffer(offer);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			String encodedOffer = savedInstanceState.getString(SAVE_STATE_KEY_OFFER);
			if (encodedOffer != null) {
				LFSavingsCardOfferModel offer = LFSavingsCardOfferModel.deserialize(encodedOffer,
						LFSavingsCardOfferModel.class);
				// A string that fails to deserialize is reported to the assertion log, and the
				// current offer is left as it is instead of being set to null.
				if (offer == null) {
					LFLog.assertFail("NCSavingsCardOffersGallery",
							"Cannot deserialize model: " + encodedOffer);
				} else {
					setOffer(offer);
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// With no offer, nothing is written, so onCreate later finds no string and skips the
		// restore.
		if (mOffer != null) {
			outState.putString(SAVE_STATE_KEY_OFFER, mOffer.serialize());
		}
	}

	public LFSavingsCardOfferModel getOffer() {
		return mOffer;
	}

	public void setOffer(LFSavingsCardOfferModel offer) {
		mOffer = offer;
	}
}
