/*
 * Base for the cart page fragment: getInstance builds whatever subclass the given configuration
 * key names and stores the activated offers, which subclasses read back through
 * getActivatedOffers.
 */
package com.obletix.ciapp.ui.content.gallery.savingscard;

import com.obletix.mobile.foundation.model.savingscard.LFSavingsCardOfferModel;
import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;

import java.util.List;

/** Fragment representing the cart page */
public abstract class NCSavingsCardOffersCartFragment extends LUBaseFragment {

	private List<LFSavingsCardOfferModel> mActivatedOffers;

	public static NCSavingsCardOffersCartFragment getInstance(String configKey,
			List<LFSavingsCardOfferModel> activatedOffers) {
		final NCSavingsCardOffersCartFragment fragment = (NCSavingsCardOffersCartFragment) LMClassUtils
				.getClassInstanceFromConfigKey(configKey);
		fragment.setActivatedOffers(activatedOffers);
		return fragment;
	}

	public List<LFSavingsCardOfferModel> getActivatedOffers() {
		return mActivatedOffers;
	}

	public void setActivatedOffers(List<LFSavingsCardOfferModel> activatedOffers) {
		// Keeps the list reference itself rather than a copy.
		mActivatedOffers = activatedOffers;
	}
}
