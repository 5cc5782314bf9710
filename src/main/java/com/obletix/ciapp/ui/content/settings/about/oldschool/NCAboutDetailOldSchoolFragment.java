package com.obletix.ciapp.ui.content.settings.about.oldschool;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obletix.ciapp.R;
import com.obletix.mobile.businesslogic.LBUIUtils;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.reachability.LMReachabilityManager;
import com.obletix.mobile.ui.templates.error.LUErrorViewTemplate;
import com.obletix.mobile.ui.templates.fragment.LUBaseErrorFragment;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;
import com.obletix.mobile.ui.templates.fragment.LULegendFragment;
import com.obletix.mobile.ui.templates.webview.LUWebViewTemplate;

/** A simple {@link android.app.Fragment} subclass. */
public class NCAboutDetailOldSchoolFragment extends LUBaseErrorFragment
{
	/** Bundle keys. */
	private static final String KEY_BACK_BUTTON_NAVIGATE_WEBVIEW = "back_button_nav_webview";
	/**
	 * Argument keys shared by both factory methods and onCreate. Renaming one side alone loses the
	 * value.
	 */
	private static final String KEY_TITLE = "title";
	private static final String KEY_URL = "url";

	/** Variable used to hold the title. */
	private String mTitle;
	/** Variable used to hold the URL. */
	private String mUrl;
	/** Variable used to hold the webview object. */
	private LUWebViewTemplate mWebView;
	/** Flag to indicate back button press should navigate in the webview history instead of popping the fragment off the stack. */
	private boolean mBackButtonNavigateWebview;


	/**
	 * @param title the title
	 * @param url the url
	 * @return A new instance of the {@link NCAboutDetailOldSchoolFragment} fragment.
	 */
	public static NCAboutDetailOldSchoolFragment getInstance(String title, String url)
	{
		Bundle args = new Bundle();
		args.putString(KEY_TITLE, title);
		args.putString(KEY_URL, url);

		// Values go through setArguments rather than fields so Android can restore them when it
		// recreates the fragment with the empty constructor.
		NCAboutDetailOldSchoolFragment fragment = new NCAboutDetailOldSchoolFragment();
		fragment.setArguments(args);

		return fragment;
	}
	
	/**
	 * @param title the title
	 * @param url the url
	 * @param backButtonNavigateWebView Flag to indicate back button press should navigate in the webview history instead of popping the fragment off the stack.
	 * @return A new instance of the {@link NCAboutDetailOldSchoolFragment} fragment.
	 */
	public static NCAboutDetailOldSchoolFragment getInstance(String title, String url, boolean backButtonNavigateWebView)
	{
		Bundle args = new Bundle();
		args.putString(KEY_TITLE, title);
		args.putString(KEY_URL, url);
		args.putBoolean(KEY_BACK_BUTTON_NAVIGATE_WEBVIEW, backButtonNavigateWebView);

		NCAboutDetailOldSchoolFragment fragment = new NCAboutDetailOldSchoolFragment();
		fragment.setArguments(args);

		return fragment;
	}


	/** Constructor. */
	public NCAboutDetailOldSchoolFragment()
	{
		// Required empty public constructor
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		// Requires creation through a getInstance factory. A fragment built with the bare
		// constructor has no arguments, and getArguments() returns null here.
		mTitle = args.getString(KEY_TITLE);
		mUrl = args.getString(KEY_URL);
		// The default is true, so fragments built with the two-argument getInstance also walk web
		// view history on back.
		mBackButtonNavigateWebview = args.getBoolean(KEY_BACK_BUTTON_NAVIGATE_WEBVIEW, true);
	}

	
	@Override
	protected void onSetupModel()
	{
		// Nothing to do here.
	}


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
			getLegendFragment().setPrimaryTitle(mTitle);
		}
	}


	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.nc_about_detail_oldschool_fragment, container, false);

		mWebView = LUWebViewTemplate.getInstance("mobile.ui.about.webview", getActivity());
		mWebView.setWebViewCacheMode(LUWebViewTemplate.NCWebViewCacheMode.LOAD_NO_CACHE);
		mWebView.setListener(new WebViewListener());
		mWebView.setVisibility(View.VISIBLE);

		FrameLayout contentLayout = (FrameLayout)view.findViewById(R.id.about_detail_container);
		contentLayout.addView(mWebView);
		
		return view;
	}


	@Override
	protected void onRestoreFragmentState(Bundle savedInstanceState)
	{
		// Nothing to do here.
	}

	
	@Override
	protected void onSetupUI()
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
		// Loading waits until setup completes, because mWebView only exists after
		// onCreateContentView.
		startNetworkActivity();
	}
	
	
	/** Method used to start network activity on the fragment. */
	protected void startNetworkActivity()
	{
		LMReachabilityManager reachabilityManager = LMManagerFactory.getInstance().getReachabilityManager();
		// When offline, the error view is shown and nothing loads. retryActionOnError runs this
		// method again.
		if (!reachabilityManager.isActiveNetworkReachable())
		{
			showNoDataNoNetworkErrorMessage();
		}
		else
		{
			// Show the progress view.
			LBUIUtils.showProgressView(getString(R.string.progress_loading), getActivity());
			// The progress view shown above is closed by the listener at 100 percent, on a load
			// error, or in onDestroyView.
			mWebView.setURL(mUrl);
		}
	}
	
	
	@Override
	public void onDestroyView()
	{
		// Detach the listener before stopping, so late progress or error callbacks cannot touch a
		// fragment whose view is being torn down.
		mWebView.setListener(null);
		mWebView.stopLoading();

		mWebView = null;
		// A load may still be in flight, so the progress view opened in startNetworkActivity is
		// closed here as well.
		LBUIUtils.dismissProgressView();
		
		super.onDestroyView();
	}
	
	
	@Override
	protected void onUnregisterEvents()
	{
		// Nothing to do here.
	}
	
	
	@Override
	protected void retryActionOnError(LUErrorViewTemplate errorView)
	{
		super.retryActionOnError(errorView);
		// The old error view is cleared before retrying. A new failure shows it again, from here
		// or from the listener.
		dismissNoDataNoNetworkErrorMessage();
		
		startNetworkActivity();
	}
	
	
	@Override
	public void onPopToTopByLegend(LULegendFragment legendFragment)
	{
		// Nothing to do here.
	}


	@Override
	public boolean onBackPressed()
	{
		// Indicate whether the backpress was handled or not.
		boolean isHandled = false;
		
		// Back walks web history only when the flag is set and the view still exists (mWebView is
		// null after onDestroyView) and has a page to return to. Otherwise the base class decides.
		if (mBackButtonNavigateWebview && (mWebView != null) && mWebView.canGoBack())
		{
			mWebView.goBack();
			isHandled = true;
		}
		else
		{
			isHandled = super.onBackPressed();
		}
		
		return isHandled;
	}


	/** Private class for handling webview events. */
	private class WebViewListener implements LUWebViewTemplate.NCWebViewTemplateListener
	{
		@Override
		public void onWebViewProgressChanged(LUWebViewTemplate view, int progress)
		{
			// Progress is a percentage. Closing the progress view is tied to reaching 100 rather
			// than to onWebViewLoadFinished.
			if(progress >= 100)
			{
				// Show the web view.
				mWebView.setVisibility(View.VISIBLE);
				LBUIUtils.dismissProgressView();
			}
		}

		@Override
		public void onWebViewReceivedError(LUWebViewTemplate view, int errorCode, String description, String failingUrl)
		{
			// Dismiss the progress view.
			LBUIUtils.dismissProgressView();
			showNoDataNoNetworkErrorMessage();
		}

		@Override
		public void onWebViewEvalJavascriptResult(String result, String tag)
		{
			// Nothing to do here.
		}

		@Override
		public void onWebViewShouldDismiss(LUWebViewTemplate view)
		{
			// Nothing to do here.
		}

		@Override
		public void onWebViewLoadStarted(LUWebViewTemplate view)
		{
			// Nothing to do here.
		}

		@Override
		public void onWebViewLoadFinished(LUWebViewTemplate view)
		{
			// Nothing to do here.
		}
	}
}
