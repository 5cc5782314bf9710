/*
 * Base for the card removal screen: getInstance creates the configured subclass and hands it the
 * card to remove. The subclass reports a successful removal through Listener, passing itself so
 * the host can read the card back with getCardModel. Across recreation the card travels as a
 * serialized string under one Bundle key, written by onSaveInstanceState and read back in
 * onCreate.
 */
package com.obletix.ciapp.ui.content.gallery.cardlinked;

import android.os.Bundle;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.LFModel;
import com.obletix.mobile.foundation.model.cardlinkedoffer.LFCardLinkedCardModel;
import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.templates.fragment.LUBaseErrorFragment;

public abstract class NCCardLinkedOffersDeleteCardFragment extends LUBaseErrorFragment {

    private static final String SAVE_STATE_KEY_CARD_MODEL = "cardModel";

    /**
     * interface for listening on callbacks which get thrown by card removal
     */
    public interface Listener {
        void onSuccessRemoveCard(NCCardLinkedOffersDeleteCardFragment fragment);
    }

    public static NCCardLinkedOffersDeleteCardFragment getInstance(final LFCardLinkedCardModel cardModel) {
        NCCardLinkedOffersDeleteCardFragment fragment =
                (NCCardLinkedOffersDeleteCardFragment) LMClassUtils.getClassInstanceFromConfigKey(
                                "mobile.ui.cardlinked.offers.delete.card");

        // The card is set before attachment, so the subclass already has it when onCreate runs.
        fragment.setCardModel(cardModel);

        return fragment;
    }

    protected LFCardLinkedCardModel mCardModel = null;
    private Listener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            final String cardModelString = savedInstanceState.getString(SAVE_STATE_KEY_CARD_MODEL);
            if (cardModelString != null) {
                final LFCardLinkedCardModel cardModel = LFModel.deserialize(cardModelString,
                        LFCardLinkedCardModel.class);
                // A failed deserialization only logs; onCreate continues and mCardModel keeps its
                // current value.
                if (cardModel == null) {
                    LFLog.assertFail("NCCardLinkedOffersGallery",
                            "cannot restore CardModel from serialized String: " + cardModelString);
                } else {
                    setCardModel(cardModel);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // With no card nothing is saved; onCreate then finds no key and leaves the card unset.
        if (mCardModel != null) {
            final String serializedCardModel = mCardModel.serialize();
            outState.putString(SAVE_STATE_KEY_CARD_MODEL, serializedCardModel);
        }
    }

    public Listener getListener() {
        return mListener;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public LFCardLinkedCardModel getCardModel() {
        return mCardModel;
    }

    public void setCardModel(final LFCardLinkedCardModel cardModel) {
        mCardModel = cardModel;
    }
}
