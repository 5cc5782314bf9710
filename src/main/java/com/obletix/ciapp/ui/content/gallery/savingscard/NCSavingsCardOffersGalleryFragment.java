package com.obletix.ciapp.ui.content.gallery.savingscard;

import com.obletix.mobile.foundation.model.offer.LFOfferCategoryModel;
import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.templates.fragment.LUBaseErrorFragment;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;

import java.util.List;

/** Base fragment for the savings card offer gallery */
public abstract class NCSavingsCardOffersGalleryFragment extends LUBaseErrorFragment {

	// model
	private List<LFOfferCategoryModel> mOfferCategoryModels;

	// listener.
	private Listener mListener;

	/**
	 * Returns an instance of the configured offer gallery class.
	 * 
	 * @param offerCategoryModels the offer categories shown in the gallery.
	 * @return instance of the offer gallery.
	 */
	public static NCSavingsCardOffersGalleryFragment getInstance(List<LFOfferCategoryModel> offerCategoryModels) {
		// The concrete gallery class comes from this config key. The cast fails if the configured
		// class does not extend this one.
		final NCSavingsCardOffersGalleryFragment fragment = (NCSavingsCardOffersGalleryFragment) LMClassUtils
				.getClassInstanceFromConfigKey("mobile.ui.savingscard.gallery");
		fragment.setOfferCategoryModels(offerCategoryModels);
		return fragment;
	}

	// public interfaces
	// --------------------------------------------------------------------

	public Listener getListener() {
		return mListener;
	}

	/**
	 * Nothing in this class clears the listener. It stays set until setListener(null) is called.
	 */
	public void setListener(Listener listener) {
		mListener = listener;
	}

	public List<LFOfferCategoryModel> getOfferCategoryModels() {
		return mOfferCategoryModels;
	}

	public void setOfferCategoryModels(List<LFOfferCategoryModel> offerCategoryModels) {
		mOfferCategoryModels = offerCategoryModels;
	}

	/** Callbacks from the gallery to its host. */
	public interface Listener {

		/**
		 * Lets the gallery hand control back to its host. The host decides how to remove the
		 * gallery and what to show in its place.
		 */
		void dismissFragment(final NCSavingsCardOffersGalleryFragment caller, final LUBaseFragment takeMeHome);

		void setPrimaryTitle(final NCSavingsCardOffersGalleryFragment caller, final String primaryTitle);

		/**
		 * showLegend tells the host whether the legend should be visible after the scroll.
		 */
		void didScroll(NCSavingsCardOffersGalleryFragment caller, boolean showLegend);

		void showFragment(NCSavingsCardOffersGalleryFragment caller, LUBaseFragment fragment);

		/**
		 * rootFragment is the fragment the host should pop back to.
		 */
		void popToRoot(NCSavingsCardOffersGalleryFragment caller, LUBaseFragment rootFragment);
	}
}
