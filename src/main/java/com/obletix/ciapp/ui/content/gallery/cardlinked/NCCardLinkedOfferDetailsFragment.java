/*
 * Holds the state shared by card-linked offer detail screens: the offer, an optional store offer,
 * and the active and inactive action colors. getInstance builds the concrete subclass named by a
 * config key and injects the models. Colors may be set before onCreate, which otherwise fills them
 * from color resources on first creation. onSaveInstanceState stores both models as serialized
 * strings along with both colors, so onCreate can rebuild them after recreation, and a Listener
 * lets the host react when the details are dismissed.
 */
package com.obletix.ciapp.ui.content.gallery.cardlinked;

import android.content.res.Resources;
import android.os.Bundle;

import com.obletix.ciapp.R;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.cardlinkedoffer.LFCardLinkedOfferModel;
import com.obletix.mobile.foundation.model.store.LFStoreOfferModel;
import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;

public abstract class NCCardLinkedOfferDetailsFragment extends LUBaseFragment {

    /**
     * These Bundle keys are shared by onSaveInstanceState and onCreate, so renaming one stops
     * state saved under the old key from being restored.
     */
    private static final String SAVE_STATE_KEY_OFFER = "offer";
    private static final String SAVE_STATE_KEY_STORE_OFFER = "store_offer";
    private static final String SAVE_STATE_KEY_ACTIVE_COLOR = "active_color";
    private static final String SAVE_STATE_KEY_INACTIVE_COLOR = "inactive_color";

    /**
     * Overload for offers without a store offer; the store offer stays null and is then never
     * written to the Bundle.
     */
    public static NCCardLinkedOfferDetailsFragment getInstance(
            final LFCardLinkedOfferModel offer) {
        return getInstance(offer, null);
    }

    public static NCCardLinkedOfferDetailsFragment getInstance(
            final LFCardLinkedOfferModel offer,
            final LFStoreOfferModel storeOfferModel) {

        NCCardLinkedOfferDetailsFragment fragment =
                (NCCardLinkedOfferDetailsFragment) LMClassUtils
                                .getClassInstanceFromConfigKey(
                                        "mobile.ui.cardlinked.gallery.offer.details");

        // The models are set right after construction and before the fragment is attached, so
        // onCreate already sees them; a later restore overwrites them from the saved Bundle.
        fragment.setOffer(offer);
        fragment.setStoreOffer(storeOfferModel);

        return fragment;
    }

    /**
     * interface for listening on callbacks for offer dismiss
     */
    public interface Listener {
        void onDismissDetailsFragment();
    }

    protected LFCardLinkedOfferModel mOfferModel;
    protected LFStoreOfferModel mStoreOfferModel;
    protected int mActiveColor;
    /**
     * Each flag records that setActiveColor or setInactiveColor ran, so onCreate on first creation
     * keeps that value instead of the resource default.
     */
    protected boolean mIsActiveColorSet = false;
    protected int mInactiveColor;
    protected boolean mIsInactiveColorSet = false;
    private Listener mListener;

    public NCCardLinkedOfferDetailsFragment() {
        super();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-null Bundle means the fragment is being recreated, so the models and colors come
        // from the values written by onSaveInstanceState.
        if (savedInstanceState != null) {
            final String serializedOffer =
                    savedInstanceState.getString(SAVE_STATE_KEY_OFFER);
            if (serializedOffer != null) {
                final LFCardLinkedOfferModel offerModel =
                        LFCardLinkedOfferModel
                                .deserialize(serializedOffer, LFCardLinkedOfferModel.class);
                if (offerModel == null) {
                    LFLog.assertFail("NCCardLinkedOfferDetails",
                            "cannot restore OfferModel from serialized String: " + serializedOffer);
                    // Returning here also skips restoring the store offer and both colors, which
                    // then keep their current field values.
                    return;
                }
                setOffer(offerModel);
            }

            final String serializedStoreOfferModel =
                    savedInstanceState.getString(SAVE_STATE_KEY_STORE_OFFER);
            if (serializedStoreOfferModel != null) {
                final LFStoreOfferModel storeOfferModel =
                        LFStoreOfferModel.deserialize(serializedStoreOfferModel,
                                LFStoreOfferModel.class);
                if (storeOfferModel == null) {
                    LFLog.assertFail("NCCardLinkedOfferDetails",
                            "cannot restore Store Offer Model from serialized String: " +
                                    serializedStoreOfferModel);
                    return;
                }
                setStoreOffer(storeOfferModel);
            }

            // Both keys are always written on save, so these reads return the saved colors;
            // Bundle.getInt would give 0 for an absent key. The set flags are not restored.
            mActiveColor = savedInstanceState.getInt(SAVE_STATE_KEY_ACTIVE_COLOR);
            mInactiveColor = savedInstanceState.getInt(SAVE_STATE_KEY_INACTIVE_COLOR);
        } else {
            Resources res = getResources();

            // Example: if setActiveColor(x) was called after getInstance, x stays in place while
            // the inactive color still falls back to its resource default.
            if (!mIsActiveColorSet) {
                mActiveColor = res.getColor(
                        R.color.nc_card_linked_offer_details_pod_action_color_default_active);
            }

            if (!mIsInactiveColorSet) {
                mInactiveColor = res.getColor(
                        R.color.nc_card_linked_offer_details_pod_action_color_default_inactive);
            }
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // A null model writes no key, and onCreate then leaves that model unset.
        if (mOfferModel != null) {
            final String modelString = mOfferModel.serialize();
            outState.putString(SAVE_STATE_KEY_OFFER, modelString);
        }

        if (mStoreOfferModel != null) {
            final String serializedStoreOfferModel = mStoreOfferModel.serialize();
            outState.putString(SAVE_STATE_KEY_STORE_OFFER, serializedStoreOfferModel);
        }

        outState.putInt(SAVE_STATE_KEY_ACTIVE_COLOR, mActiveColor);
        outState.putInt(SAVE_STATE_KEY_INACTIVE_COLOR, mInactiveColor);
    }

    public LFCardLinkedOfferModel getOffer() {
        return mOfferModel;
    }

    public void setOffer(final LFCardLinkedOfferModel offerModel) {
        mOfferModel = offerModel;
    }

    public LFStoreOfferModel getStoreOffer() {
        return mStoreOfferModel;
    }

    public void setStoreOffer(final LFStoreOfferModel storeOfferModel) {
        mStoreOfferModel = storeOfferModel;
    }

    public int getActiveColor() {
        return mActiveColor;
    }

    public void setActiveColor(int activeColor) {
        mActiveColor = activeColor;
        // The flag only matters if this runs before onCreate; a later call simply replaces the
        // color currently in use.
        mIsActiveColorSet = true;
    }

    public int getInactiveColor() {
        return mInactiveColor;
    }

    public void setInactiveColor(int inactiveColor) {
        mInactiveColor = inactiveColor;
        mIsInactiveColorSet = true;
    }

    public Listener getListener() {
        return mListener;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

}
