/*
 * Shows a three-page swipeable tutorial in a ViewPager, building each page from parallel
 * resource-ID arrays through the inner pager adapter. The details text on a page gets tappable
 * spans wherever the privacy policy label appears, and tapping one swaps in a detail fragment
 * through the fragment handler. The Done button stores the current welcome version so the tutorial
 * stops appearing, then asks the listener to dismiss. onSetupUI uses the pager found in
 * onCreateContentView, and the adapter reads the arrays filled in onSetupModel, so both must have
 * run before pages are built.
 */
package com.obletix.ciapp.ui.content.welcome.tutorial;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletix.ciapp.NCFragmentHandler;
import com.obletix.ciapp.R;
import com.obletix.ciapp.ui.content.settings.about.oldschool.NCAboutDetailOldSchoolFragment;
import com.obletix.ciapp.ui.content.welcome.NCWelcomeFragment;
import com.obletix.mobile.businesslogic.manager.LBAnalyticsManager;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;
import com.obletix.mobile.ui.templates.fragment.LULegendFragment;
import com.obletix.mobile.ui.widget.TouchableLinkMovementMethod;
import com.obletix.mobile.ui.widget.TouchableSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The fragment that shows the tutorial slides.
 */
public class NCTutorialFragment extends NCWelcomeFragment implements View.OnClickListener{

	// tag for privacy policy
	private static final String FRAGMENT_TAG_PRIVACY_POLICY = "privacypolicy";

	private static final String MFG_NAME_SAMSUNG = "SAMSUNG"; 

	private static final String MODEL_NAME_GALAXY_NEXUS = "GALAXY NEXUS";
	private static final String MODEL_NAME_GALAXY_NEXUS_GSM = "GT-I9250";
	private static final String MODEL_NAME_GALAXY_NEXUS_VZW32 = "SCH-I515";
	private static final String MODEL_NAME_GALAXY_NEXUS_VZW16 = "SCH-I516";
	private static final String MODEL_NAME_GALAXY_NEXUS_SPRINT = "SPH-L700";

	private static final String MODEL_NAME_GALAXY_S = "NEXUS S";
	private static final String MODEL_NAME_GALAXY_S_GSM1 = "GT-I920";
	private static final String MODEL_NAME_GALAXY_S_GSM2 = "GT-I923";
	private static final String MODEL_NAME_GALAXY_S_CDMA = "SHW-M200";

	//
	// views
	//

	private ViewPager mViewPager;

	//
	// tutorial data
	//

	private int[] mTutorialTitles;
	/**
	 * These arrays and the title array above are indexed by page position, so every one needs at
	 * least as many entries as mTutorialImages, which sets the page count.
	 */
	private int[] mTutorialSubTitles;
	private int[] mTutorialImages;
	private int[] mDetailsTitles;

	//
	// private classes
	//

	/**
	 * pager adapter
	 */
	private class NCTutorialFragmentAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// The page count comes from the image array alone; adding a page means growing all
			// four arrays together.
			return mTutorialImages.length;
		}

		@Override
		public Object instantiateItem(ViewGroup collection, int position) {
			LayoutInflater inflater = getLayoutInflater(null);

			// First and last pages use their own layouts
			int layoutId;
			// Position 0 uses the intro layout and position 2 the final layout, which is the last
			// page only while there are three pages; any other position falls to the default
			// layout.
			switch (position) {
				case 0:
					layoutId = R.layout.nc_tutorial_page_intro;
					break;
				case 2:
					layoutId = R.layout.nc_tutorial_page_final;
					break;
				default:
					layoutId = R.layout.nc_tutorial_page;
					break;
			}

			View page = inflater.inflate(layoutId, collection, false);
			if (page == null) {
				LFLog.assertFail("NCTutorial", "Inflated view is null");
				page = null;
			} else {
				// Setup the click listeners for the completion section views
				View clickable = page.findViewById(R.id.done);
				// Each layout may or may not hold Done and Next buttons; whichever exist send
				// their clicks to the fragment's onClick.
				if (clickable != null) {
					clickable.setOnClickListener(NCTutorialFragment.this);
				}

				// Next button is optional
				clickable = page.findViewById(R.id.next);
				if (clickable != null) {
					clickable.setOnClickListener(NCTutorialFragment.this);
				}

				// Get the tutorial views
				TextView titleView = (TextView) page.findViewById(R.id.tutorial_title_text_view);
				// The title, subtitle and image views are used without null checks, so every page
				// layout must contain them; only the details view may be absent.
				TextView subTitleView = (TextView) page.findViewById(R.id.tutorial_subtitle_text_view);
				ImageView imageView = (ImageView) page.findViewById(R.id.tutorial_image_view);
				TextView detailsTextView = (TextView) page.findViewById(R.id.tutorial_details_text_view);

				// Update the content
				titleView.setText(mTutorialTitles[position]);
				subTitleView.setText(mTutorialSubTitles[position]);
				imageView.setImageResource(mTutorialImages[position]);
				// Details are filled only when the page's details string is non-empty, and only
				// then are privacy policy links added to it.
				if (detailsTextView != null && !TextUtils.isEmpty(getResources().getString(mDetailsTitles[position]))) {
					detailsTextView.setText(mDetailsTitles[position]);
					updateDetailsTextView(detailsTextView);
				}

				// Add the completed page
				collection.addView(page);
			}

			// The page view itself is the object the pager keeps for this position, which is why
			// isViewFromObject compares by identity.
			return page;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object is the page view returned by instantiateItem, so removing it detaches
			// that page.
			container.removeView((View) object);
		}
	}

	/**
	 * touchable link span
	 */
	private class LinkSpannable extends TouchableSpan {
		/**
		 * Set while a finger is down on the link, so updateDrawState can show the pressed color.
		 */
		boolean isTouching = false;
		String title;
		String url;

		private LinkSpannable(String title,  String url) {
			this.title = title;
			this.url = url;
		}

		@Override
		public void onTouch(View widget, MotionEvent event) {
			// A down event marks the link pressed, an up event clears it and opens the policy, and
			// any other action, such as a move, just clears it.
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isTouching = true;
					break;
				case MotionEvent.ACTION_UP:
					isTouching = false;
					showPrivacyPolicyFragment(title, url);
					break;
				default:
					isTouching = false;
			}

			// Redraws the text so updateDrawState runs again with the new pressed state.
			widget.invalidate();
		}

		@Override
		public void onCancel(View widget, MotionEvent event) {
			isTouching = false;
			widget.invalidate();
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			// Red is shown only while pressed; otherwise the default link look from the superclass
			// stays.
			if (isTouching) {
				ds.setColor(Color.RED);
			}
		}
	}

	//
	// lu base fragment
	//

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.nc_tutorial_fragment, container, false);
		if (view == null) {
			LFLog.assertFail("NCTutorial", "Inflated view is null");
			view = null;
		} else {
			// The pager is assigned only when inflation succeeds; onSetupUI depends on it.
			mViewPager = (ViewPager) view.findViewById(R.id.tutorial_view_pager);
		}

		return view;
	}

	@Override
	public void onSetupLegend(LULegendFragment legendFragment, LUBaseFragment topFragment) {
	}

	@Override
	public void onRestoreLegendStack(LULegendFragment legendFragment, LUBaseFragment fragmentAboveInLegendStack) {
	}

	@Override
	protected void onSetupModel() {
		// Entry order is page order: index 0 is the intro page and index 2 the final page.
		mTutorialTitles = new int[] {
				R.string.nc_tutorial_fragment_title_page1,
				R.string.nc_tutorial_fragment_title_page2,
				R.string.nc_tutorial_fragment_title_page3};

		mTutorialSubTitles = new int[] {
				R.string.nc_tutorial_fragment_subtitle_page1,
				R.string.nc_tutorial_fragment_subtitle_page2,
				R.string.nc_tutorial_fragment_subtitle_page3};

		mTutorialImages = new int[] {
				R.drawable.nc_tutorial_fragment_image_page1,
				R.drawable.nc_tutorial_fragment_image_page2,
				R.drawable.nc_tutorial_fragment_image_page3};

		mDetailsTitles = new int[] {
				R.string.nc_tutorial_fragment_details_page1,
				R.string.nc_tutorial_fragment_details_page2,
				R.string.nc_tutorial_fragment_details_page3};
	}

	@Override
	protected void onSetupUI() {
		mViewPager.setAdapter(new NCTutorialFragmentAdapter());

		// Only the first slide's visit is recorded here, when the adapter is attached.
		LBAnalyticsManager.getInstance().recordEvent("tut.Visit.slide1");
	}

	@Override
	protected void onRestoreFragmentState(Bundle savedInstanceState) {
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
	}

	//
	// on click
	//

	@Override
	public void onClick(View v) {
		// check if we clicked "done"
		if (v.getId() == R.id.done) {
			// we need to let the app know we are done so we don't bring up the tutorial again
			NCWelcomeFragment.updateLastSeenTutorialVersion();

			// ask the listener to dismiss this fragment
			dismiss();
		}
		// check if we clicked "next"
		else if (v.getId() == R.id.next) {
			// From index 1 the next index is 2, which is valid; from the last index 2 it would be
			// 3, which is not below 3, so Next does nothing there.
			int nextIndex = mViewPager.getCurrentItem() + 1;

			// valid next index
			if (nextIndex >= 0 && nextIndex < mTutorialImages.length) {
				mViewPager.setCurrentItem(nextIndex);
			}
		}
	}

	//
	// lu base fragment : handle back key
	//

	@Override
	public boolean onBackPressed() {
		boolean handled = false;

		// When a policy page was opened, the first back press only clears the reference and
		// returns false without calling the superclass; later presses go to the default handling.
		if (mPrivacyPolicyFragment != null) {
			// reset fragment
			mPrivacyPolicyFragment = null;

		} else {
			// continue back key handling
			handled = super.onBackPressed();
		}

		return handled;
	}

	//
	// privacy policy detail fragment
	//

	protected NCAboutDetailOldSchoolFragment mPrivacyPolicyFragment;

	/**
	 * Opens the policy detail fragment for a tapped link, keeping a reference so onBackPressed can
	 * tell it was shown.
	 */
	private void showPrivacyPolicyFragment(String title, String url) {
		// get fragment handler
		NCFragmentHandler fragmentHandler = getFragmentHandler();
		// The handler is held weakly, so this is null if it was never set or has been collected,
		// and then nothing is shown.
		if (fragmentHandler != null) {
			// Add about detail fragment (old school)
			mPrivacyPolicyFragment = NCAboutDetailOldSchoolFragment.getInstance(title, url, false);

			// Add the fragment
			fragmentHandler.replaceFragment(mPrivacyPolicyFragment, FRAGMENT_TAG_PRIVACY_POLICY, true);

			// Analytics
			if (TextUtils.equals(url, getConfigValueString("mobile.privacy.policy.url"))) {
				// The event is recorded only when the URL matches the configured policy URL;
				// TextUtils.equals also counts two nulls as equal.
				LBAnalyticsManager.getInstance().recordEvent("legal.Visit.privacy");
			}
		} else {
			LFLog.assertFail("NCTutorial", "NCFragmentHandler is null");
		}
	}

	//
	// Details section
	//

	private void updateDetailsTextView(TextView detailText) {

		// Without this movement method the spans get no touch events, so onTouch and onCancel
		// would never run.
		detailText.setMovementMethod(new TouchableLinkMovementMethod());
		CharSequence text = detailText.getText();
		SpannableStringBuilder newStringBuilder = new SpannableStringBuilder(text);

		// add privacy policy specific spannables
		String privacyPolicyFormatTag = getString(R.string.nc_tutorial_fragment_clickable_span_privacy_policy);
		String url = getConfigValueString("mobile.privacy.policy.url");
		// The same localized label serves as the search pattern and as the detail page title.
		addTouchableLinkSpans(newStringBuilder, privacyPolicyFormatTag, privacyPolicyFormatTag, url);

		// update textview
		detailText.setText(newStringBuilder, TextView.BufferType.SPANNABLE);
	}

	private void addTouchableLinkSpans(SpannableStringBuilder addToSpannableString, String pattern, String title, String url) {
		// The label is compiled as a regular expression, so any regex metacharacters in it act as
		// pattern syntax rather than literal text.
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(addToSpannableString);
		while (m.find()) {
			LinkSpannable span = new LinkSpannable(title, url);
			int start = m.start();
			int end = m.end();
			// Every match gets its own span object, so each link's pressed state is tracked on its
			// own.
			addToSpannableString.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		}
	}

	/**
	 * Reads a string from the shared configuration manager each time; nothing is cached here.
	 */
	private String getConfigValueString(String key) {
		LMConfigurationManager configurationManager = getConfigManager();
		return configurationManager.getStringValueForKey(key);
	}
	
	private LMConfigurationManager getConfigManager() {
		LMConfigurationManager configManager = LMManagerFactory.getInstance().getConfigurationManager();
		return configManager;
	}

	//
	// Samsung Wallet eligibility
	//

	private boolean canHaveSamsungWallet() {
		return isNotAndroid2xDevice() && isSamsungDevice() && isPhoneDevice() && isNotGalaxyNexus() && isNotNexusS();
	}

	private boolean isNotAndroid2xDevice() {
		return (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH);
	}

	private boolean isSamsungDevice() {
		String manufacturer = (Build.MANUFACTURER != null) ? Build.MANUFACTURER.toUpperCase() : "";
		return TextUtils.equals(manufacturer, MFG_NAME_SAMSUNG);
	}

	private boolean isPhoneDevice() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float widthDp = metrics.widthPixels / metrics.density;
		return (widthDp < 480);
	}

	private boolean isNotGalaxyNexus() {
		String model = (Build.MODEL != null) ? Build.MODEL.toUpperCase() : "";
		return !model.contains(MODEL_NAME_GALAXY_NEXUS) && !model.contains(MODEL_NAME_GALAXY_NEXUS_GSM) &&
				!model.contains(MODEL_NAME_GALAXY_NEXUS_VZW32) && !model.contains(MODEL_NAME_GALAXY_NEXUS_VZW16) &&
				!model.contains(MODEL_NAME_GALAXY_NEXUS_SPRINT);
	}

	private boolean isNotNexusS() {
		String model = (Build.MODEL != null) ? Build.MODEL.toUpperCase() : "";
		return !model.contains(MODEL_NAME_GALAXY_S) && !model.contains(MODEL_NAME_GALAXY_S_GSM1) &&
				!model.contains(MODEL_NAME_GALAXY_S_GSM2) && !model.contains(MODEL_NAME_GALAXY_S_CDMA);
	}
}
