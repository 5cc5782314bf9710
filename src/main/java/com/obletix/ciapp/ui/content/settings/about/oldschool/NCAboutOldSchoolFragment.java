package com.obletix.ciapp.ui.content.settings.about.oldschool;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obletix.ciapp.R;
import com.obletix.ciapp.ui.content.settings.about.NCAboutFragment;
import com.obletix.mobile.businesslogic.manager.LBAnalyticsManager;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;
import com.obletix.mobile.ui.templates.fragment.LULegendFragment;

/** Class used to display the about settings. */
public class NCAboutOldSchoolFragment extends NCAboutFragment
{
	/** Variable used to hold the app version text view button. */
	private TextView mAppVersionTextView;
	/** Variable used to hold the license agreement button. */
	private Button mLicenseAgreementButton;
	/** Variable used to hold the third party license button. */
	private Button mThirdPartyLicenseButton;
	/** Variable used to hold the privacy policy button. */
	private Button mPrivacyPolicyButton;
	/** Variable used to hold the share usage stats button. */
	private Button mShareUsageStatsButton;
	/** Variable used to hold the license agreement button click listener. */
	private LicenseAgreementButtonClickListener mLicenseAgreementClickListener;
	/** Variable used to hold the third party license button click listener. */
	private ThirdPartyLicensesButtonClickListener mThirdPartyLicensesClickListener;
	/** Variable used to hold the privacy policy button click listener. */
	private PrivacyPolicyButtonClickListener mPrivacyPolicyClickListener;
	/** Variable used to hold the app version text view click button listener. */
	private AppVersionClickListener mAppVersionClickListener;
	/** Variable used to hold the share usage stats button click listener. */
	private ShareUsageStatsButtonClickListener mShareUsageStatsClickListener;
	/** Variable used to hold disclosure data. */
	private DisclosureData mDisclosureData;
	/** Variable used to hold the share usage stats fragment. */
	private NCShareUsageStatsOldSchoolFragment mShareUsageStatsFragment;
	/** Variable used to hold the fragment used for detail disclosure information. */
	private NCAboutDetailOldSchoolFragment mDetailFragment;


	@Override
	public void onRestoreLegendStack(LULegendFragment legendFragment, LUBaseFragment fragmentAboveInLegendStack)
	{
		// Nothing to do here.
	}


	@Override
	public void onSetupLegend(LULegendFragment legendFragment, LUBaseFragment topFragment)
	{
		if (this == topFragment)
		{
			legendFragment.setPrimaryTitle(getString(R.string.nc_about_oldschool_fragment_title));
		}
	}


	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate layout for this fragment
		View v = inflater.inflate(R.layout.nc_about_oldschool_fragment, container, false);
		
		mAppVersionTextView = (TextView)v.findViewById(R.id.app_version_label);
		mLicenseAgreementButton = (Button)v.findViewById(R.id.license_agreement_button);
		mThirdPartyLicenseButton = (Button)v.findViewById(R.id.third_party_license_button);
		mPrivacyPolicyButton = (Button)v.findViewById(R.id.privacy_policy_button);
		mShareUsageStatsButton = (Button)v.findViewById(R.id.share_usage_stats_button);
		
		mLicenseAgreementClickListener = new LicenseAgreementButtonClickListener();
		mThirdPartyLicensesClickListener = new ThirdPartyLicensesButtonClickListener();
		mPrivacyPolicyClickListener = new PrivacyPolicyButtonClickListener();
		mAppVersionClickListener = new AppVersionClickListener();
		mShareUsageStatsClickListener = new ShareUsageStatsButtonClickListener();
		
		mLicenseAgreementButton.setOnClickListener(mLicenseAgreementClickListener);
		mThirdPartyLicenseButton.setOnClickListener(mThirdPartyLicensesClickListener);
		mPrivacyPolicyButton.setOnClickListener(mPrivacyPolicyClickListener);
		mAppVersionTextView.setOnClickListener(mAppVersionClickListener);
		mShareUsageStatsButton.setOnClickListener(mShareUsageStatsClickListener);

		return v;
	}


	@Override
	protected void onSetupModel()
	{
		// The click listeners dereference mDisclosureData, so this must run before any button can
		// be clicked.
		loadDisclosureData();
	}


	@Override
	protected void onSetupUI()
	{
		LMApplicationManager applicationManager = LMManagerFactory.getInstance().getApplicationManager();

		String appLabel = getString(R.string.nc_about_oldschool_fragment_app_version);
		// The string resource is a format with one placeholder that receives the version name.
		mAppVersionTextView.setText(String.format(appLabel, applicationManager.getApplicationVersionName()));

		// Recorded every time onSetupUI runs, not once per fragment instance.
		LBAnalyticsManager.getInstance().recordEvent("sett.Visit.about");
	}


	@Override
	protected void onRestoreFragmentState(Bundle savedInstanceState)
	{
		// Nothing to do here.
	}


	@Override
	protected void onRegisterEvents()
	{
		// Nothing to do here.
	}


	@Override
	protected void onSetupCompleted()
	{
		// Nothing to do here.
	}


	@Override
	public void onPopToTopByLegend(LULegendFragment legendFragment)
	{
		// Drops the detail fragment reference when the legend pops back to this fragment, so a
		// removed page is not kept alive.
		mDetailFragment = null;
	}


	@Override
	protected void onUnregisterEvents()
	{
		// Nothing to do here.
	}


	@Override
	public void onDestroyView()
	{
		// Same release when the view goes away. The detail fragment is rebuilt on the next click.
		mDetailFragment = null;
		super.onDestroyView();
	}


	/** Method used to load disclosure data. */
	protected void loadDisclosureData()
	{
		LMConfigurationManager configurationManager = LMManagerFactory.getInstance().getConfigurationManager();

		// Whatever these lookups return, including null, is passed unchanged as the detail page
		// URL.
		String licenseAgreementUrl = configurationManager.getStringValueForKey("mobile.license.agreement.url");
		String thirdPartyLicenseUrl = configurationManager.getStringValueForKey("mobile.third.party.policy.url");
		String privacyPolicyUrl = configurationManager.getStringValueForKey("mobile.privacy.policy.url");

		mDisclosureData = new DisclosureData(licenseAgreementUrl, thirdPartyLicenseUrl, privacyPolicyUrl);
	}


	/** Class used to hold the disclosure URLs read from the configuration. */
	static class DisclosureData
	{
		/** URL for the license agreement. */
		final String mLicenseAgreementUrl;
		/** URL for the third party license agreement. */
		final String mThirdPartyLicensesUrl;
		/** URL for the privacy polity. */
		final String mPrivacyPolicyUrl;


		/** Constructor. */
		DisclosureData(String licenseAgreementUrl, String thirdPartyLicensesUrl, String privacyPolicyUrl)
		{
			this.mLicenseAgreementUrl = licenseAgreementUrl;
			this.mThirdPartyLicensesUrl = thirdPartyLicensesUrl;
			this.mPrivacyPolicyUrl = privacyPolicyUrl;
		}
	}


	/** Class used to take action on the share usage stats button click. */
	class ShareUsageStatsButtonClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Create the share usage stats fragment.
			mShareUsageStatsFragment = new NCShareUsageStatsOldSchoolFragment();

			// Show the share usage stats fragment.
			LULegendFragment legendFragment = getLegendFragment();
			legendFragment.pushFragment(mShareUsageStatsFragment, true, false);
		}
	}


	/** Class used to take action on the app version text view button click. */
	class AppVersionClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			LMApplicationManager applicationManager = LMManagerFactory.getInstance().getApplicationManager();

			String appLabel = getString(R.string.nc_about_oldschool_fragment_app_version);
			// Tapping the label appends the version code. For example, name "1.2" and code 34 put
			// "1.2 - 34" into the label's format placeholder.
			mAppVersionTextView.setText(String.format(appLabel, (applicationManager.getApplicationVersionName() + " - " + applicationManager.getAppVersionCode())));
		}
	}


	/** Class used to take action on the privacy policy button click. */
	class PrivacyPolicyButtonClickListener implements View.OnClickListener
	{
		/**
		 * The three legal-page listeners differ only in title, URL and analytics event. Each click
		 * builds and pushes a new detail fragment.
		 */
		@Override
		public void onClick(View v)
		{
			// Create the detail fragment.
			String title = getString(R.string.nc_about_oldschool_fragment_privacy_policy);
			// The two-argument factory leaves back-button web navigation at its default of true.
			mDetailFragment = NCAboutDetailOldSchoolFragment.getInstance(title, mDisclosureData.mPrivacyPolicyUrl);

			// Record privacy policy analytics.
			LBAnalyticsManager.getInstance().recordEvent("legal.Visit.privacy");

			// Add the detail fragment to the legend stack.
			LULegendFragment legendFragment = getLegendFragment();
			legendFragment.pushFragment(mDetailFragment, true, false);
		}
	}


	/** Class used to take action on the third party licenses button click. */
	class ThirdPartyLicensesButtonClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Create the detail fragment.
			String title = getString(R.string.nc_about_oldschool_fragment_third_party_licenses);
			mDetailFragment = NCAboutDetailOldSchoolFragment.getInstance(title, mDisclosureData.mThirdPartyLicensesUrl);

			// Record third party license analytics.
			LBAnalyticsManager.getInstance().recordEvent("legal.Visit.license");

			// Add the detail fragment to the legend stack.
			LULegendFragment legendFragment = getLegendFragment();
			legendFragment.pushFragment(mDetailFragment, true, false);
		}
	}


	/** Class used to take action on the license agreement button click. */
	class LicenseAgreementButtonClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Create the detail fragment.
			String title = getString(R.string.nc_about_oldschool_fragment_license_agreement);
			mDetailFragment = NCAboutDetailOldSchoolFragment.getInstance(title, mDisclosureData.mLicenseAgreementUrl);

			// Record license agreement analytics.
			LBAnalyticsManager.getInstance().recordEvent("legal.Visit.eula");

			// Add the detail fragment to the legend stack.
			LULegendFragment legendFragment = getLegendFragment();
			legendFragment.pushFragment(mDetailFragment, true, false);
		}
	}
}
