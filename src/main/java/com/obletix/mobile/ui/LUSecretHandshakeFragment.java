package com.obletix.mobile.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.codec.binary.Hex;
import com.obletix.mobile.ui.util.LUViewUtils;

/**
 * Shows a secret handshake view that allows for developer only access.
 *
 * Use #setPasswordHash(String) to plug the password hash into this Fragment.
 * This password hash is then verified against the user input.
 *
 * The password entry field is shown once the user has pressed buttons 1 to 4 in order.
 *
 * Authentication succeeds when the hash of the user input equals the password hash;
 * an empty input only matches a null password hash.
 *
 * Hash is generated using the following steps:
 * new String(Hex.encodeHex(DigestUtils.sha1(password)));
 *
 * Listeners can be registered to listen for when this Fragment has been dismissed or
 * if the user was considered to be authenticated.
 */
public class LUSecretHandshakeFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener {
    /** Save instance key for the current hint text. */
    private static final String SAVE_INSTANCE_KEY_HINT_TEXT = "hint_text";

    /** Save instance key for the created password hash. */
    private static final String SAVE_INSTANCE_KEY_PASSWORD_HASH = "SAVE_INSTANCE_KEY_HANDSHAKE_PROGRESS_NAME";

    /** Save instance key for the save state of the handshake's progress. */
    private static final String SAVE_INSTANCE_KEY_HANDSHAKE_PROGRESS_NAME = "handshake_progress_name";

    /** List of possible progresses, play-on-words on baseball stats. */
    private enum Progress {kAtBat, kSingle, kDouble, kTriple, kHomeRun}

    /** Listener interface for the Secret Handshake Fragment. */
    public interface OnSecretHandshakeListener {
        /** Invoked when the user was considered authenticated thanks to a match in password hash. */
        public void onSecretHandshakeAuthenticated();
        /** Invoked when the view was dismissed; true for the dismiss button, false for the continue-to-app button. */
        public void onSecretHandshakeDismissed(boolean explicitlyCanceled);
    }

    /** Listener. */
    private transient OnSecretHandshakeListener mListener;

    /** Hint text view. */
    private transient TextView mHintLabel;

    /** Hint text. */
    private transient String mHintText;

    /** Button. */
    private transient Button mButton1;

    /** Button. */
    private transient Button mButton2;

    /** Button. */
    private transient Button mButton3;

    /** Button. */
    private transient Button mButton4;

    /** Button. */
    private transient Button mContinueToAppButton;

    /** Button. */
    private transient Button mDismissButton;

    /** Text field. */
    private transient EditText mPasswordField;

    /** Password hash. */
    private transient String mPasswordHash;

    /**
     * Progress the user is in with the secret handshake.
     * Pressing button 2 or 3 out of order resets the attempt.
     */
    private Progress mHandshakeProgress;

    /**
     * Default constructor.
     */
    public LUSecretHandshakeFragment() {
        super();
        mHandshakeProgress = Progress.kAtBat;
    }

    /**
     * @return the OnSecretHandshakeListener
     */
    public OnSecretHandshakeListener getListener() {
        return mListener;
    }

    /**
     * Assigns a listener.
     * @param listener Listener
     */
    public void setOnSecretHandshakeListener(OnSecretHandshakeListener listener) {
        this.mListener = listener;
    }

    /**
     * @return the hint text rendered to the label and controlled by this Fragment.
     */
    public String getHintText() {
        return mHintText;
    }

    /**
     * Sets the hint text and updates UI if the UI has already been initialized.
     * @param hintText Hint text to render to the label managed by this fragment.
     */
    public void setHintText(String hintText) {
        this.mHintText = hintText;
        if (mHintLabel != null) {
            mHintLabel.setText(mHintText);
        }
    }

    /**
     * @return the internal password hash.
     * @see #setPasswordHash(String) for more details on what values to set here.
     */
    public String getPasswordHash() {
        return mPasswordHash;
    }

    /**
     * Sets the password hash used in verifying password entries in this fragment.
     *
     * #validatePassword() hashes the user's input and compares it with this hash.
     * It can be overridden for different hash schemes.
     *
     * @param passwordHash The SHA-1 hash of the password as a hex string.
     */
    public void setPasswordHash(String passwordHash) {
        this.mPasswordHash = passwordHash;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.lu_secret_handshake_view, container, false);

        // Input
        mPasswordField = (EditText) v.findViewById(R.id.password_edit_text);

        // Buttons
        mButton1 = (Button) v.findViewById(R.id.button1);
        mButton2 = (Button) v.findViewById(R.id.button2);
        mButton3 = (Button) v.findViewById(R.id.button3);
        mButton4 = (Button) v.findViewById(R.id.button4);
        mContinueToAppButton = (Button) v.findViewById(R.id.continue_to_app);
        mDismissButton = (Button) v.findViewById(R.id.dismiss);

        // Labels
        mHintLabel = (TextView) v.findViewById(R.id.textlabel);

        return v;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListeners();

        if (savedInstanceState != null) {
            String handshakeProgressName = savedInstanceState.getString(SAVE_INSTANCE_KEY_HANDSHAKE_PROGRESS_NAME);
            if (handshakeProgressName != null) {
               mHandshakeProgress = Progress.valueOf(handshakeProgressName);
            }
            mHintText = savedInstanceState.getString(SAVE_INSTANCE_KEY_HINT_TEXT);
            mPasswordHash = savedInstanceState.getString(SAVE_INSTANCE_KEY_PASSWORD_HASH);
        }

        // Assigns hint text
        mHintLabel.setText(mHintText);

        if (Progress.kHomeRun == mHandshakeProgress) {
            secretHandshakeDidOccur();
        } else {
            mPasswordField.setVisibility(View.INVISIBLE);
            mDismissButton.setVisibility(View.VISIBLE);
            mHintLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Anything short of a home run rolls back the progress
        Progress handshakeProgress = ((mHandshakeProgress == Progress.kHomeRun)) ? Progress.kHomeRun : Progress.kAtBat;
        outState.putString(SAVE_INSTANCE_KEY_HANDSHAKE_PROGRESS_NAME, handshakeProgress.name());
        outState.putString(SAVE_INSTANCE_KEY_HINT_TEXT, mHintText);
        outState.putString(SAVE_INSTANCE_KEY_PASSWORD_HASH, mPasswordHash);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View view) {
        if (mContinueToAppButton == view) {
            // Handle continue-to-app button
            handleContinueToAppButtonTap();
            return;
        } else if (mDismissButton == view) {
            // Handle dismiss button
            handleDismissButtonTap();
            return;
        } else if (mButton1 == view) {
            mHandshakeProgress = Progress.kSingle;
        } else if (mButton2 == view) {
            mHandshakeProgress = (Progress.kSingle == mHandshakeProgress) ? Progress.kDouble : Progress.kAtBat;
        } else if (mButton3 == view) {
            mHandshakeProgress = (Progress.kDouble == mHandshakeProgress) ? Progress.kTriple : Progress.kAtBat;
        } else if (mButton4 == view) {
            // This is the only possible place to reach the home run
            if (mHandshakeProgress == Progress.kTriple) {
                mHandshakeProgress = Progress.kHomeRun;
                secretHandshakeDidOccur();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (EditorInfo.IME_ACTION_GO == actionId) {
            if (validatePassword()) {
                userWasAuthenticated();
            } else {
                // When validation fails, use a shake animation to notify the user
                Animation shakeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
                mPasswordField.startAnimation(shakeAnimation);
                return true;
            }
        }

        return false;
    }

    /**
     * Sets listeners for this view.
     */
    private void setListeners() {
        mPasswordField.setOnEditorActionListener(this);
        mButton1.setOnClickListener(this);
        mButton2.setOnClickListener(this);
        mButton3.setOnClickListener(this);
        mButton4.setOnClickListener(this);
        mContinueToAppButton.setOnClickListener(this);
        mDismissButton.setOnClickListener(this);
    }

    /**
     * Handles a tap on the continue-to-app button.
     */
    private void handleContinueToAppButtonTap() {
        // Communicate the results of the authentication request
        // with the listener, activity holding the fragment
        if (mListener != null) {
            mListener.onSecretHandshakeDismissed(false);
        }
    }

    /**
     * Handles a tap on the dismiss button.
     */
    private void handleDismissButtonTap() {
        // Communicate the results of the authentication request
        // with the listener, activity holding the fragment
        if (mListener != null) {
            mListener.onSecretHandshakeDismissed(true);
        }
    }

    /**
     * Shows the password field and the soft keyboard.
     */
    private void secretHandshakeDidOccur() {
        mPasswordField.setVisibility(View.VISIBLE);
        mPasswordField.requestFocus();
        LUViewUtils.showSoftKeyboard(mPasswordField);
    }

    /**
     * Returns true if the entered password matches the password hash.
     * @return boolean validation result
     */
    protected boolean validatePassword() {
        // Hex encoder for validation
        String presetPasswordHash = getPasswordHash();
        String passwordString = getPassword();
        String userInputHash = null;
        if (!TextUtils.isEmpty(passwordString)) {
            userInputHash = new String(Hex.encodeHex(DigestUtils.sha1(passwordString)));
        }

        // Validates a password hash using simple string equality
        boolean equalsResult = (TextUtils.equals(presetPasswordHash, userInputHash));
        return equalsResult;
    }

    /**
     * Returns the password from the input field.
     * @return String the password string
     */
    protected String getPassword() {
        return this.mPasswordField.getText().toString();
    }

    /**
     * Internaly, notifies the listener about the authentication result.
     */
    private void userWasAuthenticated() {
        // Communicate the results of the authentication request
        // with the listener, activity holding the fragment
        if (mListener != null) {
            mListener.onSecretHandshakeAuthenticated();
        }
    }
}
