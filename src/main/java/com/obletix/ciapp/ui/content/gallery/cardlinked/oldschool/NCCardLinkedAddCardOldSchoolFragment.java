/*
 * Runs the screen where the user links a payment card to the account. It collects a card number,
 * which can be typed or scanned with card.io, the SMS and email notification choices with a
 * three-part phone number, and acceptance of the terms. The Link button runs addCard, which calls
 * validateData, checks the network, and then either asks the LBCardLinkedOffersDataBroker to open
 * a session (onSessionStatusChanged then runs addCard again) or calls addCreditCard directly. The
 * broker replies through onUserCardChanged or onUserCardNotChanged, which hide progress and either
 * notify the host listener or show an error dialog. The isAddingCard flag and the mErrorDialog
 * reference are shared by these steps and decide which callbacks act.
 */
package com.obletix.ciapp.ui.content.gallery.cardlinked.oldschool;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.obletix.ciapp.R;
import com.obletix.ciapp.manager.tracking.NCTrackingUtils;
import com.obletix.ciapp.ui.content.gallery.cardlinked.NCCardLinkedAddCardFragment;
import com.obletix.mobile.businesslogic.LBCardLinkedOffersDataBroker;
import com.obletix.mobile.businesslogic.LBCardLinkedOffersReason;
import com.obletix.mobile.businesslogic.LBUIUtils;
import com.obletix.mobile.businesslogic.manager.LBAnalyticsManager;
import com.obletix.mobile.businesslogic.manager.LBHasOfferManager;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.account.LFUserAccountModel;
import com.obletix.mobile.foundation.model.cardlinkedoffer.LFCardLinkedCardModel;
import com.obletix.mobile.foundation.util.LFCardUtils;
import com.obletix.mobile.foundation.util.LFReflectionUtils;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.account.LMAccountManager;
import com.obletix.mobile.manager.cardlinked.LMCardLinkedNotificationType;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.event.LMEventManager;
import com.obletix.mobile.manager.reachability.LMReachabilityManager;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;
import com.obletix.mobile.ui.templates.fragment.LULegendFragment;
import com.obletix.mobile.ui.util.LUViewUtils;
import com.obletix.mobile.ui.widget.MaxLengthTextWatcher;
import com.obletix.mobile.ui.widget.TouchableLinkMovementMethod;
import com.obletix.mobile.ui.widget.TouchableSpan;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NCCardLinkedAddCardOldSchoolFragment extends NCCardLinkedAddCardFragment implements LBCardLinkedOffersDataBroker.LBCardLinkedOffersDataBrokerListener, DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
    /**
     * Sent as the card.io app token extra each time scanCard builds its intent.
     */
    private static String CARD_IO_APP_TOKEN = "YOUR_CARD_IO_APP_TOKEN";
    private EditText mCardNumberEdittext;
    private TextView mEmailTextview;
    private Button mLinkCardButton;
    private EditText mPhoneAreaCodeEdittext;
    private EditText mPhoneExchangeNumberEdittext;
    private EditText mPhoneSubscriberNumberEdittext;
    private Button mScanCardButton;
    private TextView mSecurityDisclaimerTextView;
    private TextView mTermsTextView;
    private CheckBox mEmailCheckbox;
    private CheckBox mTosAgreeCheckbox;
    private CheckBox mSmsCheckbox;
    private UserLoginSuccessEventListener mUserLoginSuccessEventListener;
    private UserLogoutSuccessEventListener mUserLogoutSuccessEventListener;
    /**
     * Set to true once addCard passes validation and the network check, and set back to false on
     * every success, failure or refusal path. onSessionStatusChanged resumes the add only while it
     * is true, so a session change that this screen did not start is ignored.
     */
    private boolean isAddingCard = false;
    /**
     * Request code passed to the hosting activity's startActivityForResult when the scanner is
     * launched.
     */
    private int CARD_IO_SCAN_REQUEST_CODE = 1000;
    /**
     * Non-null from the moment showErrorDialog creates a dialog until cleanupErrorDialog clears
     * it. isErrorDialogShown checks whether the reference is null, not whether the dialog is
     * visible, so at most one error dialog exists at a time.
     */
    protected Dialog mErrorDialog;
    /**
     * Created in onSetupModel with this fragment as its listener. onDestroyView detaches the
     * listener and drops the broker.
     */
    protected LBCardLinkedOffersDataBroker mDataBroker;
    /**
     * The terms fragment most recently pushed by showToULinkFragment or restored from the legend
     * stack. Popping to the top and destroying the view both clear it.
     */
    protected NCCardLinkedToUOldSchoolFragment mTouFragment;
    /**
     * Held so that a second incorrect-password dialog is not stacked on a visible one, and so that
     * teardown can detach its dismiss listener.
     */
    private AlertDialog mIncorrectPasswordAlertDialog;

    /**
     * When the legend stack is rebuilt with a terms fragment on top, that fragment is kept, so
     * mTouFragment matches what is shown. The instanceof test already excludes null.
     */
    @Override
    public void onRestoreLegendStack(LULegendFragment fragment, LUBaseFragment restoringLegendStackTopFragment) {
        if(restoringLegendStackTopFragment != null && restoringLegendStackTopFragment instanceof NCCardLinkedToUOldSchoolFragment) {
            mTouFragment = (NCCardLinkedToUOldSchoolFragment) restoringLegendStackTopFragment;
        }
    }

    /**
     * The title is set only when this fragment is on top, so a terms fragment pushed above it
     * keeps its own title.
     */
    @Override
    public void onSetupLegend(LULegendFragment legend, LUBaseFragment topLegendStackFragment) {
        if (topLegendStackFragment == this) {
            legend.setPrimaryTitle( getString(R.string.nc_cardlinked_add_card_oldschool_fragment_title) );
        }
    }

    /**
     * Only inflates the layout and caches its views. Text, spans and listeners are attached later
     * in onSetupUI.
     */
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.nc_cardlinked_add_card_oldschool_fragment, container, false);
        mSecurityDisclaimerTextView = (TextView) v.findViewById(R.id.security_disclaimer);
        mTermsTextView = (TextView) v.findViewById(R.id.terms_text);
        mCardNumberEdittext = (EditText) v.findViewById(R.id.card_number_edittext);
        mPhoneAreaCodeEdittext = (EditText) v.findViewById(R.id.phone_number_area_code);
        mPhoneExchangeNumberEdittext = (EditText) v.findViewById(R.id.phone_number_exchange_number);
        mPhoneSubscriberNumberEdittext = (EditText) v.findViewById(R.id.phone_number_subscriber_number);
        mSmsCheckbox = (CheckBox)v.findViewById(R.id.checkbox_sms);
        mEmailTextview = (TextView)v.findViewById(R.id.email);
        mEmailCheckbox = (CheckBox)v.findViewById(R.id.checkbox_email);
        mLinkCardButton = (Button)v.findViewById(R.id.link_card_button);
        mTosAgreeCheckbox = (CheckBox)v.findViewById(R.id.checkbox_terms);
        mScanCardButton = (Button)v.findViewById(R.id.scan_card_button);

        return v;
    }

    /**
     * Creates the broker and registers this fragment as its listener. setupSessionStatus prepares
     * the status that addCard later reads with getSessionStatus to decide whether a session must
     * be opened first.
     */
    @Override
    protected void onSetupModel() {
        mDataBroker = new LBCardLinkedOffersDataBroker();
        mDataBroker.setListener(this);
        mDataBroker.setupSessionStatus();
    }

    @Override
    protected void onSetupUI() {
        // The account model supplies both the stored phone number to prefill and the email address
        // that is displayed.
        LFUserAccountModel account = getUserAccountModel();

        String userPhoneNumber = account.getUserPhoneNumber();
        if(!TextUtils.isEmpty(userPhoneNumber)) {
            // The stored number is split into the configured pattern's three groups. If it does
            // not match, the three fields stay empty.
            String regex = getConfigValueString("config.card.linked.manager.regex.valid.phone");
            Pattern p = Pattern.compile(regex);
            Matcher matcher = p.matcher(userPhoneNumber);
            if(matcher.find()) {
                String areaCode = matcher.group(1);
                String exchangeNumber = matcher.group(2);
                String subcriberNumber = matcher.group(3);

                mPhoneAreaCodeEdittext.setText(areaCode);
                mPhoneExchangeNumberEdittext.setText(exchangeNumber);
                mPhoneSubscriberNumberEdittext.setText(subcriberNumber);
            }
        }

        // The three watchers chain focus. Reaching 3 characters in the area code moves focus to
        // the exchange field, and 3 there moves it to the subscriber field. Reaching 4 in the
        // subscriber field runs PhoneSubscriberInputMaxLengthTextWatcherListener.
        mPhoneAreaCodeEdittext.addTextChangedListener(new MaxLengthTextWatcher(3, new MaxLengthToNextInputTextWatcherListener(mPhoneExchangeNumberEdittext)));
        mPhoneExchangeNumberEdittext.addTextChangedListener(new MaxLengthTextWatcher(3, new MaxLengthToNextInputTextWatcherListener(mPhoneSubscriberNumberEdittext)));
        mPhoneSubscriberNumberEdittext.addTextChangedListener(new MaxLengthTextWatcher(4, new PhoneSubscriberInputMaxLengthTextWatcherListener()));
        // Display only. getEmailIfSelected reads the address from the account model again, not
        // from this view.
        mEmailTextview.setText(account.getUserEmail());
        // The Link button's enabled state follows the terms checkbox. This code sets no initial
        // state, so before the first check change the layout decides it.
        mTosAgreeCheckbox.setOnCheckedChangeListener(new OnTosCheckedChangeListener());
        mLinkCardButton.setOnClickListener(new OnLinkCardButtonClickListener());
        mScanCardButton.setOnClickListener(new OnScanCardButtonClickListener());

        // Each update rebuilds the text that the layout put in the view, adding bold or link spans
        // over matching phrases. For this reason these calls must run after onCreateContentView
        // has cached the views.
        updateSmsTitleTextView();
        updateSecurityDisclaimerTextView();
        updateTermsTextView();

        // The keyboard opens on the card number field, and the visit is tracked and recorded each
        // time onSetupUI runs.
        LUViewUtils.showSoftKeyboard(mCardNumberEdittext);
        NCTrackingUtils.trackViewShowed(NCTrackingUtils.ViewSource.CARDLINKED_ADD_CARD);

        LBAnalyticsManager.getInstance().recordEvent("cliq.Visit.addCard");
    }

    /**
     * Checked on every resume because camera support can change between visits. INVISIBLE hides
     * the button but keeps its space in the layout.
     */
    @Override
    public void onResume(){
        super.onResume();
        if (CardIOActivity.canReadCardWithCamera()){
            mScanCardButton.setVisibility(View.VISIBLE);
        } else {
            mScanCardButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A result carrying the card.io scan extra replaces the card number field with the scanned
     * number. Any other result, including a null intent such as a cancelled scan, is only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(data != null && data.hasExtra("io.card.payment.scanResult")){
            CreditCard scanResult = data.getParcelableExtra("io.card.payment.scanResult");
            mCardNumberEdittext.setText(scanResult.cardNumber);
        } else {
            LFLog.e("LFCardLinked", "Scan result did not have a card number");
        }
    }

    @Override
    protected void onRestoreFragmentState(Bundle savedInstanceState) {
    }

    /**
     * The listener instances are kept in fields so that onUnregisterEvents can unregister the very
     * same objects under the same event keys.
     */
    @Override
    protected void onRegisterEvents() {
        LMEventManager eventManager = LMManagerFactory.getInstance().getEventManager();
        mUserLoginSuccessEventListener = new UserLoginSuccessEventListener();
        mUserLogoutSuccessEventListener = new UserLogoutSuccessEventListener();
        eventManager.register("event.account.user.login", mUserLoginSuccessEventListener);
        eventManager.register("event.account.user.logout.completed", mUserLogoutSuccessEventListener);
    }

    @Override
    protected void onSetupCompleted() {
    }

    /**
     * Unregisters with the same keys and instances that onRegisterEvents used, then drops the
     * references.
     */
    @Override
    protected void onUnregisterEvents() {
        LMEventManager eventManager = LMManagerFactory.getInstance()
                .getEventManager();
        eventManager.unregister("event.account.user.login",
                mUserLoginSuccessEventListener);
        eventManager.unregister("event.account.user.logout.completed",
                mUserLogoutSuccessEventListener);
        mUserLoginSuccessEventListener = null;
        mUserLogoutSuccessEventListener = null;
    }

    /**
     * After a pop to the top the terms fragment is no longer on the stack, so the reference is
     * cleared.
     */
    @Override
    public void onPopToTopByLegend(LULegendFragment fragment) {
        mTouFragment = null;
    }

    /**
     * Order matters in this teardown. The incorrect-password dialog's dismiss listener is removed
     * before cleanupErrorDialog dismisses that dialog, so teardown does not report add-card
     * completion to the host. The broker listener is detached so that later broker callbacks no
     * longer reach this fragment.
     */
    @Override
    public void onDestroyView() {
        LBUIUtils.dismissProgressView();
        LUViewUtils.hideSoftKeyboard(this.getActivity());
        if(mIncorrectPasswordAlertDialog != null) {
            mIncorrectPasswordAlertDialog.setOnDismissListener(null);
        }
        mDataBroker.setListener(null);
        mDataBroker = null;
        mTouFragment = null;
        cleanupErrorDialog();
        super.onDestroyView();
    }

    /**
     * Read fresh on each call, so the broker callbacks compare against whatever the field holds
     * when the result arrives, not at submit time.
     */
    private String getCardNumber(){
        return LUViewUtils.getText(mCardNumberEdittext);
    }
    /**
     * Returns null when the email box is unticked. This null is what addCreditCard passes to the
     * broker.
     */
    private String getEmailIfSelected(){
        return isEmailNotificationSelected() ? getUserAccountModel().getUserEmail() : null;
    }

    /**
     * Joins the three parts with no separators, for example "555", "123", "4567" gives
     * "5551234567". Null parts are skipped. Returns null when SMS is not ticked.
     */
    private String getPhoneNumberIfSelected() {
        String number = null;
        if(isSmsNotificationSelected()) {
            StringBuilder sb = new StringBuilder();
            String areaCode = LUViewUtils.getText(mPhoneAreaCodeEdittext);
            if(areaCode != null) {
                sb.append(areaCode);
            }
            String exchangeNumber = LUViewUtils.getText(mPhoneExchangeNumberEdittext);
            if(exchangeNumber != null) {
                sb.append(exchangeNumber);
            }
            String subscriberNumber = LUViewUtils.getText(mPhoneSubscriberNumberEdittext);
            if(subscriberNumber != null) {
                sb.append(subscriberNumber);
            }
            number = sb.toString();
        }

        return number;
    }

    /**
     * Maps the two checkboxes: both ticked gives BOTH, SMS only gives SMS, email only gives EMAIL,
     * and neither gives UNKNOWN. validateData rejects the neither case before addCreditCard can
     * send it.
     */
    private LMCardLinkedNotificationType getNotificationType() {
        LMCardLinkedNotificationType type;
        boolean sms = isSmsNotificationSelected();
        boolean email = isEmailNotificationSelected();
        if(email && sms) {
            type = LMCardLinkedNotificationType.BOTH;
        } else if(!email && sms) {
            type = LMCardLinkedNotificationType.SMS;
        } else if(email && !sms) {
            type = LMCardLinkedNotificationType.EMAIL;
        } else {
            type = LMCardLinkedNotificationType.UNKNOWN;
        }
        return type;
    }

    private boolean isSmsNotificationSelected() {
        return mSmsCheckbox.isChecked();
    }
    private boolean isEmailNotificationSelected() {
        return mEmailCheckbox.isChecked();
    }
    private boolean isToUAccepted() {
        return mTosAgreeCheckbox.isChecked();
    }

    private boolean isErrorDialogShown(){
        return mErrorDialog != null;
    }

    /**
     * The dialog is shown only if no error dialog exists and this fragment is on top. Otherwise
     * the message is dropped without notice. The OK button and the dismissal both come back to
     * this fragment's onClick and onDismiss, which clear mErrorDialog so the next error can be
     * shown. An empty title is left off.
     */
    private void showErrorDialog(String dialogTitle, String errorMessage) {
        if(!isErrorDialogShown() && isTopFragment()) {
            Context context = getContext();
            AlertDialog.Builder builder  = new AlertDialog.Builder(context);
            if(!TextUtils.isEmpty(dialogTitle)) {
                builder.setTitle(dialogTitle);
            }
            builder.setMessage(errorMessage);
            builder.setNegativeButton(R.string.lu_dialog_button_ok, this);
            mErrorDialog = builder.create();
            mErrorDialog.setOnDismissListener(this);
            mErrorDialog.show();
        }
    }

    /**
     * Shows the dialog unless one is already visible or this fragment is not on top, and returns
     * true on every path. One listener handles both the OK button and the dismissal, and the
     * dismissal reports completion to the host.
     */
    protected boolean showIncorrectPasswordDialog() {
        if((mIncorrectPasswordAlertDialog == null || !mIncorrectPasswordAlertDialog.isShowing()) && isTopFragment()) {

            IncorrectPasswordAlertDialogListener listener = new IncorrectPasswordAlertDialogListener();

            mIncorrectPasswordAlertDialog = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.nc_cardlinked_offers_delete_card_oldschool_fragment_alert_title)
                    .setMessage(R.string.nc_cardlinked_offers_delete_card_oldschool_fragment_msg_incorrect_password)
                    .setNeutralButton(R.string.lu_dialog_button_ok, listener)
                    .create();

            mIncorrectPasswordAlertDialog.setOnDismissListener(listener);

            mIncorrectPasswordAlertDialog.show();
        }
        return true;
    }

    /**
     * Dismisses and forgets both dialogs. Dismissing the incorrect-password dialog here still runs
     * its dismiss listener unless that listener was removed first, as onDestroyView does.
     */
    private void cleanupErrorDialog() {
        if(mErrorDialog != null)
        {
            if(mErrorDialog.isShowing()) {
                mErrorDialog.dismiss();
            }

        }

        mErrorDialog = null;

        if(mIncorrectPasswordAlertDialog != null) {
            if(mIncorrectPasswordAlertDialog.isShowing()) {
                mIncorrectPasswordAlertDialog.dismiss();
            }

        }
        mIncorrectPasswordAlertDialog = null;
    }

    /**
     * A new terms fragment is created for each tap. An analytics event is recorded only when the
     * link equals one of the three configured legal URLs, and any other link is pushed without
     * one.
     */
    private void showToULinkFragment(String title, String link) {

        mTouFragment = NCCardLinkedToUOldSchoolFragment.getInstance(title, link);
        if(TextUtils.equals(link, getConfigValueString("servers.card.linked.tos.url"))) {
            LBAnalyticsManager.getInstance().recordEvent("legal.Visit.cliqTerms");
        }
        if(TextUtils.equals(link, getConfigValueString("mobile.license.agreement.url"))) {
            LBAnalyticsManager.getInstance().recordEvent("legal.Visit.eula");
        }
        if(TextUtils.equals(link, getConfigValueString("mobile.privacy.policy.url"))) {
            LBAnalyticsManager.getInstance().recordEvent("legal.Visit.privacy");
        }

        getLegendFragment().pushFragment(mTouFragment, true, false);
    }

    /**
     * Bolds each occurrence of the text-message phrase inside the SMS checkbox label.
     */
    private void updateSmsTitleTextView() {
        CharSequence fullText = mSmsCheckbox.getText();
        SpannableStringBuilder builder = new SpannableStringBuilder(fullText);

        String messages = getString(R.string.nc_cardlinked_add_card_oldschool_fragment_text_message);
        addBoldSpans(builder, messages);

        mSmsCheckbox.setText(builder, TextView.BufferType.SPANNABLE);
    }

    /**
     * The link movement method must be set for the spans to receive touches. The PCI phrase serves
     * as both the match pattern and the title of the terms fragment it opens.
     */
    private void updateSecurityDisclaimerTextView() {
        mSecurityDisclaimerTextView.setMovementMethod(new TouchableLinkMovementMethod());
        CharSequence fullText = mSecurityDisclaimerTextView.getText();
        SpannableStringBuilder builder = new SpannableStringBuilder(fullText);

        String pci = getString(R.string.nc_cardlinked_add_card_oldschool_fragment_clickable_span_pci);
        String pciLink = getConfigValueString("servers.card.linked.pci.url");
        addTouchableLinkSpans(builder, pci, pci, pciLink);

        mSecurityDisclaimerTextView.setText(builder, TextView.BufferType.SPANNABLE);
    }

    /**
     * Each of the three phrases is linked to its configured URL. The phrase text doubles as the
     * title that the terms fragment shows.
     */
    private void updateTermsTextView() {
        mTermsTextView.setMovementMethod(new TouchableLinkMovementMethod());
        CharSequence fullText = mTermsTextView.getText();
        SpannableStringBuilder builder = new SpannableStringBuilder(fullText);

        String cliqTos = getString(R.string.nc_cardlinked_add_card_oldschool_fragment_clickable_span_cliq_terms_of_use);
        String touTerms = getString(R.string.nc_cardlinked_add_card_oldschool_fragment_clickable_span_terms_of_use);
        String privacyPolicy = getString(R.string.nc_cardlinked_add_card_oldschool_fragment_clickable_span_privacy_policy);


        String cliqTosLink = getConfigValueString("servers.card.linked.tos.url");
        String touTermsLink = getConfigValueString("mobile.license.agreement.url");
        String privacyPolicyLink = getConfigValueString("mobile.privacy.policy.url");

        addTouchableLinkSpans(builder, cliqTos, cliqTos, cliqTosLink);
        addTouchableLinkSpans(builder, touTerms, touTerms, touTermsLink);
        addTouchableLinkSpans(builder, privacyPolicy, privacyPolicy, privacyPolicyLink);

        mTermsTextView.setText(builder, TextView.BufferType.SPANNABLE);
    }

    /**
     * The string is compiled as a regular expression, so any regex syntax in the resource text is
     * treated as a pattern. Each match gets its own LinkSpannable, which keeps the pressed state
     * separate for each span. The inclusive flags make the span grow if text is inserted at either
     * edge.
     */
    private void addTouchableLinkSpans(SpannableStringBuilder addToSpannableString, String regex, String title, String link) {

        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(addToSpannableString);
        while (m.find()) {
            LinkSpannable span1 = new LinkSpannable(title, link);
            int start = m.start();
            int end = m.end();
            addToSpannableString.setSpan(span1, start, end,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }

    /**
     * Same matching as addTouchableLinkSpans, except each match gets a bold StyleSpan instead of a
     * link.
     */
    private void addBoldSpans(SpannableStringBuilder addToSpannableString, String regex){
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(addToSpannableString);
        while (m.find()) {
            StyleSpan span1 = new StyleSpan(Typeface.BOLD);
            int start = m.start();
            int end = m.end();
            addToSpannableString.setSpan(span1, start, end,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }

    /**
     * Returns false without checking anything while an error dialog exists. Otherwise the first
     * failing check in this order picks the single message: empty number, Discover/JCB/Diners,
     * number failing isCreditCard, no notification chosen, terms not accepted, SMS chosen with an
     * incomplete phone. For example, an empty number with terms unticked shows only the
     * empty-number message. Returns true only when no check fails.
     */
    private boolean validateData() {
        if(!isErrorDialogShown()){

            String cardNumber = getCardNumber();
            // The default title. It is switched to the incomplete-information title only for an
            // empty or invalid card number.
            String title = getString(R.string.nc_cardlinked_add_card_oldschool_fragment_link_card);

            String message = null;
            if(TextUtils.isEmpty(cardNumber)){
                title = getString(R.string.nc_cardlinked_add_card_oldschool_fragment_incomplete_information_title);
                message = getString(R.string.nc_cardlinked_add_card_oldschool_fragment_error_no_card_number);
            } else if(LFCardUtils.isDiscoverCard(cardNumber) || LFCardUtils.isJCBCard(cardNumber) || LFCardUtils.isDinersCard(cardNumber)){
                message = getString(R.string.nc_cardlinked_add_card_oldschool_fragment_error_unsupported_card);
            } else if(!LFCardUtils.isCreditCard(cardNumber)){
                title = getString(R.string.nc_cardlinked_add_card_oldschool_fragment_incomplete_information_title);
                message = getString(R.string.nc_cardlinked_add_card_oldschool_fragment_error_not_valid_card);
            } else if(!isSmsNotificationSelected() && !isEmailNotificationSelected()) {
                message = getString(R.string.nc_cardlinked_add_card_oldschool_fragment_error_no_notification);
            } else if(!isToUAccepted()){
                message = getString(R.string.nc_cardlinked_add_card_oldschool_fragment_error_accept_tos);
            } else if(isSmsNotificationSelected() && !isPhoneNumberFieldsValid()){
                message = getString(R.string.nc_cardlinked_add_card_oldschool_fragment_error_no_phone);
            }

            boolean hasError = message != null;
            if(hasError){
                showErrorDialog(title, message);
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * All three parts must have exactly 3, 3 and 4 characters. For example "55", "123", "4567"
     * fails on the area code. The characters themselves are not checked here.
     */
    protected boolean isPhoneNumberFieldsValid() {

        String areaCode = LUViewUtils.getText(mPhoneAreaCodeEdittext);
        String exchangeNumber = LUViewUtils.getText(mPhoneExchangeNumberEdittext);
        String subscriberNumber = LUViewUtils.getText(mPhoneSubscriberNumberEdittext);

        return isPhoneNumberValid(areaCode, 3)
                && isPhoneNumberValid(exchangeNumber, 3)
                && isPhoneNumberValid(subscriberNumber, 4);
    }

    /**
     * Despite the parameter name, the length must equal maxLength exactly. Both a shorter and a
     * longer value fail.
     */
    private boolean isPhoneNumberValid(String number, int maxLength) {
        return !TextUtils.isEmpty(number) && number.length() == maxLength;

    }

    /**
     * The extras ask card.io for the card number only, with no expiry, CVV or postal code, and
     * they suppress the confirmation screen and manual entry. The scanner is started from the
     * hosting activity.
     */
    private void scanCard()
    {
        Intent scanCardIntent = new Intent(getContext(), CardIOActivity.class);

        scanCardIntent.putExtra("io.card.payment.appToken", CARD_IO_APP_TOKEN);
        scanCardIntent.putExtra("io.card.payment.requireExpiry", false);
        scanCardIntent.putExtra("io.card.payment.requireCVV", false);
        scanCardIntent.putExtra("io.card.payment.requirePostalCode", false);
        scanCardIntent.putExtra("io.card.payment.suppressConfirmation", true);
        scanCardIntent.putExtra("io.card.payment.useCardIOLogo", true);
        scanCardIntent.putExtra("io.card.payment.suppressManual", true);

        getActivity().startActivityForResult(scanCardIntent, CARD_IO_SCAN_REQUEST_CODE);
    }

    /**
     * isAddingCard is set before the session check so that onSessionStatusChanged can resume the
     * flow once a session is opened. If no session exists, a session is requested and progress is
     * shown, and the card is sent later. If the session request cannot start, the flag is reset
     * and the unable-to-add dialog is shown. With a session already present, addCreditCard runs at
     * once.
     */
    private void addCard(){
        if(validateData()){
            LMReachabilityManager reachabilityManager = LMManagerFactory.getInstance().getReachabilityManager();
            if(!reachabilityManager.isActiveNetworkReachable()){
                String title = getString(R.string.nc_cardlinked_add_card_oldschool_fragment_link_card);
                String message = getString(R.string.nc_cardlinked_add_card_oldschool_fragment_error_no_network);
                showErrorDialog(title, message);
            } else {
                isAddingCard = true;
                if(mDataBroker.getSessionStatus() == LBCardLinkedOffersDataBroker.SessionStatus.NO_SESSION){
                    if(!mDataBroker.startEstablishSession()){
                        isAddingCard = false;
                        showUnableToAddCardDialog();
                    } else {
                        String progressMessage = getString(R.string.nc_cardlinked_add_card_oldschool_fragment_adding_credit_card);
                        LBUIUtils.showProgressView(progressMessage, getActivity());
                    }

                } else {
                    addCreditCard();
                }
            }
        }
    }

    /**
     * Shared by both refusal paths and by the session-failure callback.
     */
    private void showUnableToAddCardDialog() {
        String title = getString(R.string.nc_cardlinked_add_card_oldschool_fragment_link_card);
        String message = getString(R.string.nc_cardlinked_add_card_oldschool_fragment_error_unable_add_card);
        showErrorDialog(title, message);
    }
    /**
     * The model carries only the number. Email and phone are null when their option is unticked.
     * Progress is shown only if the broker accepted the request; if it refused, the flag is reset
     * and an error is shown instead.
     */
    private void addCreditCard(){
        String cardNumber = getCardNumber();
        String email = getEmailIfSelected();
        String phone = getPhoneNumberIfSelected();
        boolean touAccepted = isToUAccepted();
        LMCardLinkedNotificationType notificationType = getNotificationType();

        LFCardLinkedCardModel cardModel = new LFCardLinkedCardModel();
        cardModel.setNumber(cardNumber);
        boolean startedAddCreditCard = mDataBroker.addCreditCard(cardModel, touAccepted, notificationType, email, phone);
        if(!startedAddCreditCard){
            isAddingCard = false;
            showUnableToAddCardDialog();
        } else {
            String progressMessage = getString(R.string.nc_cardlinked_add_card_oldschool_fragment_adding_credit_card);
            LBUIUtils.showProgressView(progressMessage, getActivity());
        }
    }

    private LMAccountManager getAccountManager() {
        return LMManagerFactory.getInstance().getAccountManager();
    }

    private LFUserAccountModel getUserAccountModel()
    {
        return getAccountManager().getUserAccountModel();
    }

    /**
     * Looked up through the configuration manager on every call. Nothing is cached in this
     * fragment.
     */
    private String getConfigValueString(String key) {
        LMConfigurationManager configManager = getConfigManager();
        return configManager.getStringValueForKey(key);
    }

    private LMConfigurationManager getConfigManager() {
        return LMManagerFactory.getInstance().getConfigurationManager();
    }

    @Override
    public void onOffersChanged(LBCardLinkedOffersDataBroker dataBroker, LBCardLinkedOffersReason reason, LBCardLinkedOffersDataBroker.ListenerPayload payload) {

    }

    @Override
    public void onOffersNotChanged(LBCardLinkedOffersDataBroker dataBroker, LBCardLinkedOffersReason reason, LBCardLinkedOffersDataBroker.ListenerPayload payload) {

    }

    @Override
    public void onRedeemedOffersChanged(LBCardLinkedOffersDataBroker dataBroker, LBCardLinkedOffersReason reason, LBCardLinkedOffersDataBroker.ListenerPayload payload) {

    }

    @Override
    public void onRedeemedOffersNotChanged(LBCardLinkedOffersDataBroker dataBroker, LBCardLinkedOffersReason reason, LBCardLinkedOffersDataBroker.ListenerPayload payload) {

    }

    /**
     * Acts only on ADD_CARD_SUCCESS. When the payload is a card model, its last four digits must
     * match the last four characters currently in the field. For example, "4111111111111111" gives
     * index 12 and "1111". A field shorter than 4 characters or a mismatch returns early, leaving
     * isAddingCard and the progress view unchanged. A payload that is not a card skips tracking
     * but still finishes the flow below.
     */
    @Override
    public void onUserCardChanged(LBCardLinkedOffersDataBroker dataBroker, LBCardLinkedOffersReason reason, LBCardLinkedOffersDataBroker.ListenerPayload payload) {
        if(LFLog.isLogging( 2 )) {
            LFLog.v( "NCCardLinkedAddCardGallery", LFReflectionUtils.getQualifiedCallingMethodName(this) + ": reason=" + reason );
        }
        if(reason == LBCardLinkedOffersReason.ADD_CARD_SUCCESS){
            if(payload != null && payload.payload != null && payload.payload instanceof LFCardLinkedCardModel) {
                LFCardLinkedCardModel card = (LFCardLinkedCardModel)payload.payload;

                int last4DigitIndex = getCardNumber().length() - 4;
                if (last4DigitIndex < 0) {
                    LFLog.v( "NCCardLinkedAddCardGallery", "The credit card has less than 4 characters" );
                    return;
                }
                String last4Entered = getCardNumber().substring(last4DigitIndex);
                if (!TextUtils.equals(last4Entered, card.getLastFourNumber())) {
                    // result is for a card other than the one entered
                    return;
                }

                NCTrackingUtils.trackCardLinkedAddCard(card);
                LBHasOfferManager.getInstance().userAddedCardLinkedCard();

                Map<String, String> details = new HashMap<>();
                details.put("cardBrand", card.getBrand());
                LBAnalyticsManager.getInstance().recordEvent("cliq.Act.addCard", details, "cardBrand");
            }
            isAddingCard = false;
            // Progress is hidden only when the broker has no other network work running, so a
            // concurrent request keeps its indicator.
            if(!mDataBroker.isBrokerNetworkActivityInProgress()) {
                LBUIUtils.dismissProgressView();
            }

            // Tells the host that the card was added.
            NCCardLinkedAddCardListener listener = getListener();
            if(listener != null) {
                listener.onCardLinkedAddCardComplete(this);
            }
        }
    }

    /**
     * Acts only while resumed. Otherwise the failure is dropped and isAddingCard stays true. The
     * message starts as the payload's errorMessage, or "" if there is none. The switch below may
     * replace it. A card payload whose last four digits do not match the field returns before any
     * flag reset, progress change or dialog.
     */
    @Override
    public void onUserCardNotChanged(LBCardLinkedOffersDataBroker dataBroker, LBCardLinkedOffersReason reason, LBCardLinkedOffersDataBroker.ListenerPayload payload) {
        if(LFLog.isLogging( 2 )) {
            LFLog.v( "NCCardLinkedAddCardGallery", LFReflectionUtils.getQualifiedCallingMethodName(this) + ": reason=" + reason );
        }

        if(isResumed()) {
            String message = "";
            if(payload != null) {
                if(payload.payload != null && payload.payload instanceof LFCardLinkedCardModel) {
                    LFCardLinkedCardModel card = (LFCardLinkedCardModel)payload.payload;

                    int last4DigitIndex = getCardNumber().length() - 4;
                    if (last4DigitIndex < 0) {
                        LFLog.v( "NCCardLinkedAddCardGallery", "The credit card has less than 4 characters" );
                        return;
                    }
                    String last4Entered = getCardNumber().substring(last4DigitIndex);
                    if (!TextUtils.equals(last4Entered, card.getLastFourNumber())) {
                        // result is for a card other than the one entered
                        return;
                    }

                    NCTrackingUtils.trackCardLinkedAddCardFailed(card);
                }
                if(payload.errorMessage != null) {
                    message = payload.errorMessage;
                }
            }


            isAddingCard = false;
            if(!mDataBroker.isBrokerNetworkActivityInProgress()) {
                LBUIUtils.dismissProgressView();
            }

            String title = getString(R.string.nc_cardlinked_add_card_oldschool_fragment_link_card);



            // Known failure reasons replace the message with a local string, and only the
            // other-account reason changes the title. ADD_CARD_FAILED_UNKNOWN keeps a non-empty
            // server message. Reasons not listed keep the payload message, which may be "".
            if(reason != null) {
                switch(reason) {
                    case ADD_CARD_FAILED_INVALID_CARD_NUMBER: {
                        message = getString(R.string.nc_cardlinked_add_card_oldschool_fragment_error_invalid_card_number);
                        break;
                    }
                    case ADD_CARD_FAILED_CARD_ALREADY_REGISTERED: {
                        message = getString(R.string.nc_cardlinked_add_card_oldschool_fragment_error_already_registered);
                        break;
                    }
                    case ADD_CARD_FAILED_MAX_CARD_LIMIT_REACHED: {
                        message = getString(R.string.nc_cardlinked_add_card_oldschool_fragment_error_max_card_limit_reached);
                        break;
                    }
                    case ADD_CARD_FAILED_CARD_LINKED_TO_OTHER_ACCOUNT: {
                        title = getString(R.string.nc_cardlinked_add_card_oldschool_fragment_we_have_a_problem_title);
                        message = getString(R.string.nc_cardlinked_add_card_oldschool_fragment_error_number_registered_to_another_account);
                        break;
                    }
                    case ADD_CARD_FAILED_SERVER_ERROR: {
                        message = getString(R.string.nc_cardlinked_add_card_oldschool_fragment_error_internal_server);
                        break;
                    }
                    case ADD_CARD_FAILED_UNKNOWN: {
                        if(TextUtils.isEmpty(message)) {
                            message = getString(R.string.nc_cardlinked_add_card_oldschool_fragment_error_internal_server);
                        }
                        break;
                    }

                }
            }

            // Dropped if an error dialog already exists or this fragment is not on top.
            showErrorDialog(title, message);
        }

    }

    /**
     * Acts only while an add is pending and the session was opened. The status is re-read, the
     * flag is cleared, and addCard runs again, which revalidates the input and can now reach
     * addCreditCard. If that pass ended without a pending request, because validation, the network
     * check or the broker failed, the flag is still false and progress is hidden here.
     */
    @Override
    public void onSessionStatusChanged(LBCardLinkedOffersDataBroker dataBroker, LBCardLinkedOffersReason reason, LFUserAccountModel userAccount) {
        if(LFLog.isLogging( 2 )) {
            LFLog.v( "NCCardLinkedAddCardGallery", LFReflectionUtils.getQualifiedCallingMethodName(this) + ": reason=" + reason );
        }
        if(isAddingCard) {
            if(reason == LBCardLinkedOffersReason.ESTABLISH_SESSION_SUCCESS) {
                mDataBroker.setupSessionStatus();

                isAddingCard = false;
                addCard();
                if(!isAddingCard && !mDataBroker.isBrokerNetworkActivityInProgress()) {
                    LBUIUtils.dismissProgressView();
                }
            }
        }
    }

    /**
     * Acts only while resumed. An incorrect password shows a dialog whose dismissal reports
     * completion to the host. Every other reason shows the unable-to-add dialog. Progress is then
     * hidden if the broker is idle, and the pending-add flag is cleared.
     */
    @Override
    public void onSessionStatusNotChanged(LBCardLinkedOffersDataBroker dataBroker, LBCardLinkedOffersReason reason, String errorMessage) {
        if(LFLog.isLogging( 2 )) {
            LFLog.v( "NCCardLinkedAddCardGallery", LFReflectionUtils.getQualifiedCallingMethodName(this) + ": reason=" + reason );
        }

        if(isResumed()) {
            switch(reason) {
                case ESTABLISH_SESSION_FAILED_INCORRECT_PASSWORD: {
                    showIncorrectPasswordDialog();
                    break;
                }
                case ESTABLISH_SESSION_FAILED: {
                    showUnableToAddCardDialog();
                    break;
                }
                default: {
                    LFLog.assertFail( "NCCardLinkedDeleteCardGallery", "Unexpected reason" );
                    showUnableToAddCardDialog();
                    break;
                }
            }

            if(!mDataBroker.isBrokerNetworkActivityInProgress()) {
                LBUIUtils.dismissProgressView();
            }

            isAddingCard = false;
        }
    }

    @Override
    public void onTOSUpdate(LBCardLinkedOffersDataBroker dataBroker, LBCardLinkedOffersReason reason, LBCardLinkedOffersDataBroker.ListenerPayload payload) {

    }

    @Override
    public void onTOSUpdateFailed(LBCardLinkedOffersDataBroker dataBroker, LBCardLinkedOffersReason reason, LBCardLinkedOffersDataBroker.ListenerPayload payload) {

    }

    class UserLogoutSuccessEventListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent( String event, Map<String, Object> eventData ) {
        }
    }

    class UserLoginSuccessEventListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent( String event, Map<String, Object> eventData ) {
        }
    }

    private class OnLinkCardButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            addCard();
        }
    }

    private class OnScanCardButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            scanCard();
        }
    }

    /**
     * A touchable link over a phrase in the disclaimer or terms text. It tracks whether it is
     * pressed, highlights while pressed, and opens the terms fragment on release.
     */
    private class LinkSpannable extends TouchableSpan {
        String title;
        String url;
        boolean isTouching = false;

        private LinkSpannable(String title, String url) {
            this.title = title;
            this.url = url;
        }

        /**
         * ACTION_DOWN marks the span as pressed. Any other action clears the mark, so moving the
         * finger also removes the highlight, and only ACTION_UP opens the link. invalidate redraws
         * the widget so that updateDrawState applies the new state.
         */
        @Override
        public void onTouch(View widget, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                isTouching = true;
            } else {
                isTouching = false;
                if(action == MotionEvent.ACTION_UP) {
                    showToULinkFragment(title, url);
                }
            }
            widget.invalidate();
        }

        @Override
        public void onCancel(View widget, MotionEvent event) {
            isTouching = false;
            widget.invalidate();
        }

        /**
         * Red is applied only while pressed. Otherwise the drawing state set by TouchableSpan is
         * kept.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            if(isTouching) {
                ds.setColor(Color.RED);
            }
        }
    }

    /**
     * Ties the Link button's enabled state to the terms checkbox.
     */
    private class OnTosCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            mLinkCardButton.setEnabled(isChecked);
        }
    }

    /**
     * Handles both the OK button and the dismissal of the incorrect-password dialog.
     */
    private class IncorrectPasswordAlertDialogListener implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if(mIncorrectPasswordAlertDialog != null) {
                mIncorrectPasswordAlertDialog.dismiss();
            }

            mIncorrectPasswordAlertDialog = null;

            // Dismissing triggers onDismiss, which ends this screen's flow through the listener.
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Reports completion to the host even though no card was added, so the
            // incorrect-password path ends the add-card flow.
            mIncorrectPasswordAlertDialog = null;

            NCCardLinkedAddCardListener listener = getListener();
            if(listener != null) {
                listener.onCardLinkedAddCardComplete(NCCardLinkedAddCardOldSchoolFragment.this);
            }
        }
    }

    /**
     * Moves focus to the next phone field once the watched field reaches its length.
     */
    protected class MaxLengthToNextInputTextWatcherListener implements MaxLengthTextWatcher.Listener {

        EditText mNextInput;

        public MaxLengthToNextInputTextWatcherListener(EditText mNextInput) {
            this.mNextInput = mNextInput;
        }

        @Override
        public void onMaxLengthTextReached(MaxLengthTextWatcher textWatcher, Editable editedText) {
            this.mNextInput.requestFocus();
        }
    }

    /**
     * After the last phone part is filled, this listener clears focus, hides the keyboard and
     * ticks the SMS checkbox, so entering a full number opts the user into SMS.
     */
    protected class PhoneSubscriberInputMaxLengthTextWatcherListener implements MaxLengthTextWatcher.Listener {

        @Override
        public void onMaxLengthTextReached(MaxLengthTextWatcher textWatcher, Editable editedText) {
            mPhoneSubscriberNumberEdittext.clearFocus();
            LUViewUtils.hideSoftKeyboard(getActivity());
            mSmsCheckbox.setChecked(true);
        }

    }

    /**
     * This fragment is the OK-button listener of mErrorDialog. Clearing the dialog state lets the
     * next error be shown.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        cleanupErrorDialog();
    }

    /**
     * The dismiss listener of mErrorDialog. It runs cleanup too, so a dialog closed with back or
     * by tapping outside also releases the single-dialog guard.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        cleanupErrorDialog();
    }
}
