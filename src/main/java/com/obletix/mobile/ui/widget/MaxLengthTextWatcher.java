package com.obletix.mobile.ui.widget;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Tells its listener when the watched text reaches the given length, so that a full field can,
 * for example, hand the focus on to the next input.
 */
public class MaxLengthTextWatcher implements TextWatcher {

    public interface Listener {
        void onMaxLengthTextReached(MaxLengthTextWatcher textWatcher, Editable editedText);
    }

    private final int mMaxLength;
    private final Listener mListener;

    public MaxLengthTextWatcher(int maxLength, Listener listener) {
        mMaxLength = maxLength;
        mListener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editedText) {
        if (editedText.length() >= mMaxLength && mListener != null) {
            mListener.onMaxLengthTextReached(this, editedText);
        }
    }
}
