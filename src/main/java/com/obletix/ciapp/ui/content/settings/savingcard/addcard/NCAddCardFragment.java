/*
 * An abstract base fragment for adding a card for a merchant. The static factory builds the
 * concrete subclass named by a configuration key and gives it the merchant. The merchant is saved
 * as a serialized string and restored when the fragment is re-created. Subclasses report
 * completion through an optional listener.
 */
package com.obletix.ciapp.ui.content.settings.savingcard.addcard;

import android.os.Bundle;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.retail.LFMerchantModel;
import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;

public abstract class NCAddCardFragment extends LUBaseFragment {
    protected static final String SAVE_KEY_MERCHANT = "merchant";

    public static NCAddCardFragment getInstance(LFMerchantModel merchantModel) {
        NCAddCardFragment dialog;
        // A null merchant logs an assertion failure and returns null instead of a fragment.
        if (merchantModel == null) {
            LFLog.assertFail("NCSavingsCardOffersGallery", "merchantModel cannot be null");
            dialog = null;
        } else {
            // The configured class must extend this one, or the cast throws ClassCastException.
            dialog = (NCAddCardFragment)LMClassUtils.getClassInstanceFromConfigKey(
                    "mobile.ui.savingscard.manage.addcard");
            dialog.setMerchant(merchantModel);
        }
        return dialog;
    }

    private LFMerchantModel mMerchant;
    /**
     * The listener is not saved with the instance state, so it must be set again after
     * re-creation.
     */
    private NCAddCardFragmentListener mListener;

    protected NCAddCardFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on re-creation; a new fragment relies on getInstance having set the merchant.
        if (savedInstanceState != null) {
            String serializedMerchant = savedInstanceState.getString(SAVE_KEY_MERCHANT);
            setMerchant(LFMerchantModel.deserialize(serializedMerchant, LFMerchantModel.class));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Needs a merchant to be set, or serialize() throws NullPointerException.
        String serializedMerchant = getMerchant().serialize();
        outState.putString(SAVE_KEY_MERCHANT, serializedMerchant);
    }

    public LFMerchantModel getMerchant() {
        return mMerchant;
    }

    public void setMerchant(LFMerchantModel merchant) {
        mMerchant = merchant;
    }

    public NCAddCardFragmentListener getListener() {
        return mListener;
    }

    public void setListener(NCAddCardFragmentListener listener) {
        mListener = listener;
    }

    public static interface NCAddCardFragmentListener {
        public void onAddCardFragmentComplete(NCAddCardFragment fragment);
    }
}
