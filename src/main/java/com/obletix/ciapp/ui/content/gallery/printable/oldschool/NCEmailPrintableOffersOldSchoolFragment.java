package com.obletix.ciapp.ui.content.gallery.printable.oldschool;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obletix.ciapp.R;
import com.obletix.ciapp.manager.NCManagerFactory;
import com.obletix.ciapp.manager.favoriteoffer.NCFavoriteOffersManager;
import com.obletix.ciapp.manager.tracking.NCTrackingUtils;
import com.obletix.ciapp.ui.content.gallery.printable.NCEmailPrintableOffersFragment;
import com.obletix.mobile.businesslogic.LBUIUtils;
import com.obletix.mobile.businesslogic.manager.LBAnalyticsManager;
import com.obletix.mobile.businesslogic.manager.LBHasOfferManager;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.printableoffer.LFPrintableOfferModel;
import org.apache.commons.collections.CollectionUtils;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.account.LMAccountManager;
import com.obletix.mobile.manager.event.LMEventManager;
import com.obletix.mobile.manager.printableoffer.LMPrintableOfferManager;
import com.obletix.mobile.manager.reachability.LMReachabilityManager;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;
import com.obletix.mobile.ui.templates.fragment.LULegendFragment;
import com.obletix.mobile.ui.util.LUViewUtils;
import com.obletix.mobile.ui.widget.LUToast;

import java.util.List;
import java.util.Map;

/**
 * Surfaces UI for requesting to email a user a list of printable offers.
 */
public class NCEmailPrintableOffersOldSchoolFragment
        extends NCEmailPrintableOffersFragment
        implements View.OnClickListener, TextView.OnEditorActionListener {

    ////////////////////////////////// Factory Methods //////////////////////////////////

    /*
     * Some instantiation methods are defined in the abstract superclass NCEmailPrintableOffersFragment
     */

    // region Lifecycle Methods

    /**
     * {@inheritDoc}
     */
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // retrieve the view for this fragment
        View view = inflater.inflate(R.layout.nc_email_printable_offers_oldschool_fragment, container, false);

        // retrieve View objects
        mEmailEditText = (EditText)view.findViewById(R.id.edit);
        mSendButton = (Button)view.findViewById(R.id.button);

        // return view
        return view;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onSetupModel() {
        // nothing to do
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onSetupUI() {

        mSendButton.setOnClickListener(this);
        mEmailEditText.setOnEditorActionListener(this);
        mEmailEditText.addTextChangedListener(new TextChangedListener());

        // set email address, if the user is logged in
        LMManagerFactory managerFactory = LMManagerFactory.getInstance();
        LMAccountManager am = managerFactory.getAccountManager();
        // The field is prefilled only for a logged-in user. Otherwise mOriginalEmail stays null,
        // and any entered address later counts as changed.
        if (am.isLoggedIn()) {
            mOriginalEmail = am.getUserAccountModel().getUserEmail();
            mEmailEditText.setText(mOriginalEmail);
        }

        // show keyboard
        LUViewUtils.showSoftKeyboard(mEmailEditText);

        // since the text is not being modified we need to manually enable/disable the send button
        // here.
        updateSendEmailButton(mEmailEditText.getText());

        // track email visit
        LBAnalyticsManager.getInstance().recordEvent("pah.Visit.email");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onRestoreFragmentState(Bundle savedInstanceState) {

        // The success event can arrive while the fragment is not resumed. onSendEmailSucceeded
        // then only sets this flag. Clearing it before notifying makes the toast and listener fire
        // once.
        if (mIsSendEmailSucceededInBackground) {
            // reset the flag
            mIsSendEmailSucceededInBackground = false;
            notifySendEmailSucceededListener();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onRegisterEvents() {
        // currently not needed
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onSetupCompleted() {
        // nothing to do
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPopToTopByLegend(LULegendFragment legendFragment) {
        // nothing to do
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroyView() {
        // hide softkeyboard and progress view if present
        LUViewUtils.hideSoftKeyboard(getActivity());
        LBUIUtils.dismissProgressView();

        // unregister event listener if the fragment is destroyed
        unregisterEventListeners();

        // The progress view is dismissed and listeners unregistered before the view goes away. A
        // result arriving after this is not handled.
        super.onDestroyView();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onUnregisterEvents() {
        // currently not needed
    }

    // endregion

    ///////////////////////////////// Legend Methods ///////////////////////////////

    // region Legend Methods


    @Override
    public void onSetupLegend(LULegendFragment legendFragment, LUBaseFragment topFragment) {
        // Only the fragment on top of the legend stack sets the title.
        if (topFragment == this) {
            legendFragment.setPrimaryTitle(
                    getString(R.string.nc_email_printable_offers_oldschool_fragment_title));
        }
    }

    @Override
    public void onRestoreLegendStack(LULegendFragment legendFragment, LUBaseFragment fragmentAboveInLegendStack) {
        // nothing to do.
    }

    // endregion

    ///////////////////////////////// Protected Methods ///////////////////////////////

    // region Protected Methods

    /**
     * Updates the Send Email button based on the text in the email field.
     *
     * @param email the email address
     */
    protected void updateSendEmailButton(CharSequence email) {
        LMManagerFactory managerFactory = LMManagerFactory.getInstance();
        LMAccountManager am = managerFactory.getAccountManager();
        // The Send button's enabled state follows the account manager's email check and is
        // rechecked on every text change.
        mSendButton.setEnabled(am.isValidEmail(email.toString()));
    }

    /**
     * Kicks off a request to email a user the offers specified in the Factory method.
     */
    protected void requestEmailOffers() {

        List<LFPrintableOfferModel> offers = getOffers();

        // A null or empty offer list logs an assertion, and no request, listener registration or
        // progress view follows.
        if (CollectionUtils.isEmpty(offers)) {
            LFLog.assertFail("NCPrintableOffersGallery", "Offers is null or empty");
            return;
        }

        String email = mEmailEditText.getText().toString();
        if (TextUtils.isEmpty(email)) {
            LFLog.assertFail("NCPrintableOffersGallery", "Email address is null or empty");
            return;
        }

        // register
        registerEventListeners();

        // make the request only if the network is reachable
        LMManagerFactory managerFactory = LMManagerFactory.getInstance();
        // Listeners are registered before this check, so the result event already has a handler
        // when emailOffers() runs. With no network they stay registered until onDestroyView.
        LMReachabilityManager rm = managerFactory.getReachabilityManager();
        if (rm.isActiveNetworkReachable()) {
            LMPrintableOfferManager cm = LMManagerFactory.getInstance().getPrintableOfferManager();
            // A false return means the request was not started, so the failure path runs at once.
            // The progress view is shown only when the request started.
            if (cm.emailOffers(offers, email)){
                LBUIUtils.showProgressView(
                        getString(R.string.nc_email_printable_offers_oldschool_fragment_progress_title),
                        getActivity());

            } else {
                onSendEmailFailed();
            }
        } else {
            // Without a network only a toast is shown; no request is made and no progress view
            // appears.
            LUToast.makeText(getContext(),
                    R.string.nc_email_printable_offers_oldschool_fragment_msg_no_network,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Registers event listeners.
     */
    protected void registerEventListeners() {
        LMManagerFactory managerFactory = LMManagerFactory.getInstance();
        LMEventManager em = managerFactory.getEventManager();

        // The null check keeps registration single. Repeated taps do not add a second listener, so
        // one result event is handled once.
        if (mSendEmailListener == null) {
            mSendEmailListener = new SendEmailListener();
            em.register("event.pah.offers.emailed", mSendEmailListener);
            em.register("event.pah.email.offers.failed", mSendEmailListener);
        }
    }

    /**
     * Unregisters event listeners.
     */
    protected void unregisterEventListeners() {
        LMManagerFactory managerFactory = LMManagerFactory.getInstance();
        LMEventManager em = managerFactory.getEventManager();

        if (mSendEmailListener != null) {
            em.unregister("event.pah.offers.emailed", mSendEmailListener);
            em.unregister("event.pah.email.offers.failed", mSendEmailListener);
            // Clearing the field lets the next request register again.
            mSendEmailListener = null;
        }
    }

    /**
     * Gets called when the request to email the offers returns a success response.
     */
    protected void onSendEmailSucceeded() {

        List<LFPrintableOfferModel> clippedCoupons = getOffers();

        // input sanitation
        if (CollectionUtils.isEmpty(clippedCoupons)) {
            // Without offers nothing is removed, tracked or dismissed, and the progress view stays
            // up.
            LFLog.assertFail("NCPrintableOffersGallery", "Clipped coupons is null or empty");
            return;
        }

        NCFavoriteOffersManager favoriteOffersManager = NCManagerFactory.getInstance().getFavoriteOffersManager();

        // remove the emailed coupons from the favorites
        favoriteOffersManager.removePrintable(clippedCoupons);

        // track the email
        if (!TextUtils.equals(mEmailEditText.getText().toString(), mOriginalEmail)) {
            // TextUtils.equals treats a null original and any text as different, so a logged-out
            // send always records an address change.
            NCTrackingUtils.trackCouponCartEmailAddressChanged();
        }
        NCTrackingUtils.trackCouponCartEmailed(clippedCoupons);

        // record the email in analytics
        LBAnalyticsManager.getInstance().recordEvent("pah.Act.email");
        // This reads the field at result time, not the value passed to emailOffers(). If the text
        // was edited during the request, that edited text is recorded.
        LBHasOfferManager.getInstance().emailedGroceryOffers(
                clippedCoupons.size(), mEmailEditText.getText().toString());

        // dismiss progress view
        LBUIUtils.dismissProgressView();

        // When the fragment is not resumed, the toast and listener wait for
        // onRestoreFragmentState.
        if (isResumed()) {
            notifySendEmailSucceededListener();
        } else {
            mIsSendEmailSucceededInBackground = true;
        }
    }

    /**
     * Notifies the listener send email succeeded and shows toast.
     */
    protected void notifySendEmailSucceededListener() {
        // notify user
        LUToast.makeText(this.getContext(),
                R.string.nc_email_printable_offers_oldschool_fragment_msg_email_sent,
                TOAST_DURATION_MILLIS).show();

        // notify the listener
        Listener listener = getListener();
        if (listener == null) {
            // A missing listener only logs an assertion; the success toast has already been shown.
            LFLog.assertFail("NCPrintableOffersGallery", "Listener is null");
        } else {
            listener.onOffersSent();
        }
    }

    /**
     * Gets called when the request to email the offers returns a failure response.
     */
    protected void onSendEmailFailed() {

        LFLog.d("NCPrintableOffersGallery", "Sending email failed.");

        // dismiss progress view
        LBUIUtils.dismissProgressView();

        // notify user about error
        LUToast.makeText(this.getContext(),
                R.string.nc_email_printable_offers_oldschool_fragment_msg_email_error,
                TOAST_DURATION_MILLIS).show();
    }

    // endregion

    ///////////////////////////////// Implemented Interfaces //////////////////////////

    // region OnClickListener implementation

    /**
     * Requests emailing the offers when the Send button is pressed.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button:
                // kick out soft keyboard and send the offers.
                LUViewUtils.hideSoftKeyboard(getActivity());
                requestEmailOffers();
                break;

            default:
                // nothing to do
        }
    }

    // endregion

    // region OnEditorActionListener implementation

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        boolean consumed = false;

        // event is null for soft-keyboard actions. For a hardware Enter the down and up events
        // both arrive, and only ACTION_DOWN acts, so one press sends once.
        if ((event == null) || (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // A disabled button means the address failed validation, so the user gets a toast
            // instead of a send.
            if (mSendButton.isEnabled()) {
                LUViewUtils.callOnClick(mSendButton);
            } else {
                // notify user that the email is not valid and we cannot go to the next screen.
                LUToast.makeText(getContext(), R.string.nc_email_printable_offers_oldschool_fragment_invalid_email_message,
                        Toast.LENGTH_SHORT).show();
            }
            consumed = true;
        }
        return consumed;
    }

    // endregion

    ///////////////////////////////// Interface Objects ///////////////////////////////

    // region Object

    /**
     * Toast duration in millis.
     */
    private static final int TOAST_DURATION_MILLIS = 7000;

    /**
     * Text field for user to enter their email address.
     */
    private EditText mEmailEditText;

    /**
     * Button that when pressed sends the offers to the specified email.
     */
    private Button mSendButton;

    /**
     * Object to handle event manager events.
     */
    private SendEmailListener mSendEmailListener;

    /**
     * The original logged in user email.
     */
    private String mOriginalEmail;

    /**
     * flag indicates that sending email succeeded event was fired while the fragment was in the background.
     */
    private boolean mIsSendEmailSucceededInBackground;

    // endregion

    ///////////////////////////////// Private Inner Classes ///////////////////////////

    // region SendEmailListener Inner Classes

    /**
     * Handles event manager events.
     */
    protected class SendEmailListener implements LMEventManager.LMEventListener {

        /**
         * Listeners are unregistered first, so only the first result is handled. Any event other
         * than "event.pah.offers.emailed" is treated as failure.
         */
        @Override
        public void onEvent(String eventType, Map<String, Object> eventData) {
            // unregister the event listener
            unregisterEventListeners();

            // check the result of the request
            if (TextUtils.equals(eventType, "event.pah.offers.emailed")) {
                onSendEmailSucceeded();
            } else {
                onSendEmailFailed();
            }
        }
    }

    // endregion

    // region TextChangedListener Inner Classes

    /**
     * Enables the send button if a valid email is entered
     */
    protected class TextChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // nothing to do
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Revalidating on each keystroke keeps the Send button in step with the field.
            updateSendEmailButton(s);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // nothing to do
        }
    }

    // endregion

}
