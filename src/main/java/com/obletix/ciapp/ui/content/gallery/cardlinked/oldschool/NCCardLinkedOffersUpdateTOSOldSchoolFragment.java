/*
 * A terms-of-service acceptance screen: the checkbox enables the accept button only while checked,
 * and tapping the button records acceptance through the data broker, then notifies the listener.
 * onSetupUI also lays a tappable span over each match of the link string in the terms text.
 * Releasing a touch on a span pushes a NCCardLinkedToUOldSchoolFragment for the configured terms
 * URL onto the legend stack and records an analytics event. onSetupUI relies on the views found in
 * onCreateContentView, and onClick relies on the broker created in onSetupModel.
 */
package com.obletix.ciapp.ui.content.gallery.cardlinked.oldschool;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obletix.ciapp.R;
import com.obletix.ciapp.ui.content.gallery.cardlinked.NCCardLinkedOffersUpdateTOSFragment;
import com.obletix.mobile.businesslogic.LBCardLinkedOffersDataBroker;
import com.obletix.mobile.businesslogic.manager.LBAnalyticsManager;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;
import com.obletix.mobile.ui.templates.fragment.LULegendFragment;
import com.obletix.mobile.ui.widget.TouchableLinkMovementMethod;
import com.obletix.mobile.ui.widget.TouchableSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NCCardLinkedOffersUpdateTOSOldSchoolFragment extends
        NCCardLinkedOffersUpdateTOSFragment implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener {
    private CheckBox                           mAcceptTOSCheckBox;
    private Button                              mAcceptTOSButton;
    private TextView                           mAcceptTOSTextView;
    private LBCardLinkedOffersDataBroker       mDataBroker;
    protected NCCardLinkedToUOldSchoolFragment mTouFragment;

    @Override
    public void onSetupLegend(LULegendFragment legendFragment, LUBaseFragment topFragmentInLegendStack) {

        // The title is set only while this fragment is on top, so the terms page pushed above it
        // keeps its own title.
        if (topFragmentInLegendStack == this) {
            legendFragment.setPrimaryTitle(getString(R.string.nc_cardlinked_offers_update_tos_oldschool_fragment_title));
        }
    }

    @Override
    public void onRestoreLegendStack(LULegendFragment legendFragment, LUBaseFragment fragmentAboveInLegendStack) {

    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.nc_cardlinked_offers_update_tos_oldschool_fragment, container, false);

        this.mAcceptTOSCheckBox = (CheckBox) rootView.findViewById(R.id.tosAcceptCheckbox);
        this.mAcceptTOSButton = (Button) rootView.findViewById(R.id.tosAcceptButton);
        this.mAcceptTOSTextView = (TextView) rootView.findViewById(R.id.tosTextView);

        return rootView;
    }

    @Override
    protected void onSetupModel() {
        this.mDataBroker = new LBCardLinkedOffersDataBroker();
    }

    @Override
    protected void onRestoreFragmentState(Bundle savedInstanceState) {

    }

    @Override
    protected void onSetupUI() {
        if (null != this.mAcceptTOSCheckBox) {
            this.mAcceptTOSCheckBox.setOnCheckedChangeListener(this);
            onCheckedChanged(this.mAcceptTOSCheckBox, this.mAcceptTOSCheckBox.isChecked());
        }

        if (null != this.mAcceptTOSButton) {
            this.mAcceptTOSButton.setOnClickListener(this);
        }

        // This dereferences mAcceptTOSTextView without a null check, so the layout must contain
        // tosTextView.
        updateTermsTextView();
    }

    @Override
    protected void onRegisterEvents() {

    }

    @Override
    protected void onSetupCompleted() {

    }

    @Override
    protected void onUnregisterEvents() {

    }

    @Override
    public void onPopToTopByLegend(LULegendFragment legendFragment) {
        // This only drops the reference to the pushed terms fragment; it does not pop it from the
        // legend stack.
        cleanupFragments();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Changes fire this listener; onSetupUI calls it once for the box's starting state.
        if (isChecked) {
            this.mAcceptTOSButton.setEnabled(true);
        } else {
            this.mAcceptTOSButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the accept button counts as an acceptance, even if this listener is attached to
        // other views.
        if (view == this.mAcceptTOSButton ) {
            // Acceptance is recorded before the listener is told. If onSetupModel has not run, the
            // broker is null and the listener is still notified.
            if (this.mDataBroker != null) {
                this.mDataBroker.updateUserAcceptedTOS();
            }

            Listener listener = getListener();
            if (listener != null) {
                listener.onUpdateTOSFragmentComplete();
            }
        }
    }

    private void cleanupFragments() {
        if (null != this.mTouFragment) {
            this.mTouFragment = null;
        }
    }

    private void updateTermsTextView() {
        this.mAcceptTOSTextView.setMovementMethod(new TouchableLinkMovementMethod());

        // The spans are laid over whatever text the layout already put in the view.
        CharSequence mText = mAcceptTOSTextView.getText();
        SpannableStringBuilder mSpannableString = new SpannableStringBuilder(mText);

        // The same string is both the search pattern and the title of the pushed fragment, so any
        // regex metacharacters in it would change what matches.
        String cliqTos  = getString(R.string.nc_cardlinked_offers_update_tos_oldschool_fragment_tos_link);
        String cliqTosUrl = getConfigValueString("servers.card.linked.tos.url");

        addTouchableLinkSpans(mSpannableString, cliqTos, cliqTos, cliqTosUrl);

        // SPANNABLE keeps the link spans attached to the text that is set.
        mAcceptTOSTextView.setText(mSpannableString, TextView.BufferType.SPANNABLE);
    }

    /**
     * Each non-overlapping match gets its own span carrying the same title and URL. For example,
     * two occurrences of the link text give two tappable spans, and no match leaves the text
     * unchanged.
     */
    private void addTouchableLinkSpans(SpannableStringBuilder addToSpannableString, String regex, String title, String url) {

        Pattern  cliqTOSPattern = Pattern.compile(regex);
        Matcher m               = cliqTOSPattern.matcher(addToSpannableString);

        while (m.find()) {
            LinkSpannable privacySpannable = new LinkSpannable(title, url);
            int diffA = m.start();
            int diffB = m.end();
            // INCLUSIVE_INCLUSIVE means text inserted at either edge of a match would be taken
            // into the span.
            addToSpannableString.setSpan(privacySpannable, diffA, diffB, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }

    /**
     * Tracks whether the link is pressed, so it can be drawn red, and opens the terms page when a
     * touch is released on it.
     */
    private class LinkSpannable extends TouchableSpan {

        String  title;
        boolean isTouching = false;
        String  url;

        private LinkSpannable(String title, String url) {
            this.title = title;
            this.url = url;
        }

        @Override
        public void onTouch(View widget, MotionEvent e) {

            // Only ACTION_DOWN sets the pressed flag, and every other action clears it. Trace:
            // DOWN draws red, MOVE clears the red without opening, UP clears it and opens the
            // page.
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isTouching = true;
                    break;
                default:
                    isTouching = false;
                    if (e.getAction() == MotionEvent.ACTION_UP) {
                        showToULinkFragment(title, url);
                    }
                    break;
            }

            // Redrawing makes updateDrawState run again with the new pressed flag.
            widget.invalidate();
        }

        @Override
        public void onCancel(View widget, MotionEvent e) {
            isTouching = false;
            widget.invalidate();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);

            if (isTouching) {
                // Red applies only while pressed; otherwise the base class paint is left as is.
                ds.setColor(Color.RED);
            }
        }
    }

    private String getConfigValueString (String configKey) {
        LMConfigurationManager cm = this.getConfigManager();
        return cm.getStringValueForKey(configKey);
    }

    private LMConfigurationManager getConfigManager() {
        return LMManagerFactory.getInstance().getConfigurationManager();
    }

    /**
     * Each release creates and pushes a fresh fragment, so two taps push two pages.
     */
    private void showToULinkFragment(String title, String url) {
        this.mTouFragment = NCCardLinkedToUOldSchoolFragment.getInstance(title, url);

        // The config value is read again here. The span was built from the same key, so the event
        // is recorded unless the configured URL has changed since then.
        if (TextUtils.equals(url, getConfigValueString("servers.card.linked.tos.url"))) {
            LBAnalyticsManager.getInstance().recordEvent("legal.Visit.cliqTerms");
        }

        getLegendFragment().pushFragment(mTouFragment, true, false);
    }
}
