/*
 * Holds the savings card that a delete-card screen works on, and the listener that is told when
 * the deletion is done. Concrete subclasses come from getInstance, which picks the class from a
 * configuration key and hands it the card. The card survives recreation: onSaveInstanceState
 * serializes it to a string under SAVE_KEY_CARD, and onCreate deserializes it.
 */
package com.obletix.ciapp.ui.content.settings.savingcard.deletecard;

import android.os.Bundle;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.savingscard.LFSavingsCardModel;
import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;

public abstract class NCDeleteCardFragment extends LUBaseFragment {

    protected static final String SAVE_KEY_CARD = "card";

    private LFSavingsCardModel mSavingsCardModel;
    private NCDeleteCardFragmentListener mListener;

    /**
     * Returns null when savingsCardModel is null. Otherwise the class configured under the
     * deletecard key is instantiated, cast to this type, and given the card before it is returned.
     */
    public static NCDeleteCardFragment getInstance(LFSavingsCardModel savingsCardModel) {
        NCDeleteCardFragment fragment = null;
        if (savingsCardModel == null) {
            LFLog.assertFail("NCSavingsCardOffersGallery", "savingsCardModel should not be null");
        } else {
            fragment = (NCDeleteCardFragment) LMClassUtils.getClassInstanceFromConfigKey("mobile.ui.savingscard.manage.deletecard");
            fragment.setSavingsCardModel(savingsCardModel);
        }

        return fragment;
    }

    protected NCDeleteCardFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The card is only restored when the fragment is being recreated; on first creation
        // getInstance has already set it.
        if (savedInstanceState != null) {
            String serializedCard = savedInstanceState.getString(SAVE_KEY_CARD);
            LFSavingsCardModel card = LFSavingsCardModel.deserialize(serializedCard, LFSavingsCardModel.class);
            setSavingsCardModel(card);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Writes the same key that onCreate reads back, so the card model must be set by the time
        // state is saved.
        String serializedCard = getSavingsCardModel().serialize();
        outState.putString(SAVE_KEY_CARD, serializedCard);
    }

    public LFSavingsCardModel getSavingsCardModel() {
        return mSavingsCardModel;
    }

    public void setSavingsCardModel(LFSavingsCardModel savingsCardModel) {
        this.mSavingsCardModel = savingsCardModel;
    }

    public NCDeleteCardFragmentListener getListener() {
        return mListener;
    }

    public void setListener(NCDeleteCardFragmentListener listener) {
        this.mListener = listener;
    }

    /**
     * Subclasses call this with themselves once the card has been removed.
     */
    public interface NCDeleteCardFragmentListener {
        void onDeleteCardFragmentComplete(NCDeleteCardFragment fragment);
    }

}
