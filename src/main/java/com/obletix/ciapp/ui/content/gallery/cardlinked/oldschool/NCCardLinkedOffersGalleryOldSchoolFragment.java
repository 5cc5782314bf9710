/*
 * Shows card-linked offers as a single plain table with a toolbar whose action button leads the
 * user through account verification, login and card linking, and finally shows the number of
 * clipped offers. A data broker holds the session, card and offer models, and the fragment starts
 * its network work. The broker's listener callbacks (offers, cards, session, TOS) then refresh the
 * table, toolbar and TOS banner from the broker's cached models. Setup runs in order: onSetupModel
 * builds the broker, onSetupUI builds the table and toolbar, onRegisterEvents subscribes to
 * reachability, login and register events, and onSetupCompleted starts network work and paints the
 * UI. Child screens (login, register, add card, details, TOS, offers on card) are pushed through
 * the legend or a proxy listener and held in fields so each opens at most once and is popped when
 * it reports completion. All alert dialogs share one field, which their listeners clear on click
 * or dismiss.
 */
package com.obletix.ciapp.ui.content.gallery.cardlinked.oldschool;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obletix.ciapp.R;
import com.obletix.ciapp.manager.tracking.NCTrackingUtils;
import com.obletix.ciapp.ui.content.gallery.cardlinked.NCCardLinkedAddCardFragment;
import com.obletix.ciapp.ui.content.gallery.cardlinked.NCCardLinkedOfferDetailsFragment;
import com.obletix.ciapp.ui.content.gallery.cardlinked.NCCardLinkedOffersGalleryFragment;
import com.obletix.ciapp.ui.content.gallery.cardlinked.NCCardLinkedOffersOnCardFragment;
import com.obletix.ciapp.ui.content.gallery.cardlinked.NCCardLinkedOffersUpdateTOSFragment;
import com.obletix.ciapp.ui.content.settings.account.NCLoginFragment;
import com.obletix.ciapp.ui.content.settings.account.NCRegisterFragment;
import com.obletix.ciapp.ui.content.shared.NCTextWithActionToolbar;
import com.obletix.ciapp.ui.helper.NCCardLinkedUIHelper;
import com.obletix.ciapp.ui.styleguide.NCStyleGuide;
import com.obletix.mobile.businesslogic.LBCardLinkedOffersDataBroker;
import com.obletix.mobile.businesslogic.LBCardLinkedOffersReason;
import com.obletix.mobile.businesslogic.LBOfferUtils;
import com.obletix.mobile.businesslogic.LBUIUtils;
import com.obletix.mobile.businesslogic.manager.LBAnalyticsManager;
import com.obletix.mobile.businesslogic.manager.LBKahunaManager;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.account.LFUserAccountModel;
import com.obletix.mobile.foundation.model.cardlinkedoffer.LFCardLinkedCardModel;
import com.obletix.mobile.foundation.model.cardlinkedoffer.LFCardLinkedOfferModel;
import com.obletix.mobile.foundation.model.offer.LFBaseOfferModel;
import com.obletix.mobile.foundation.model.retail.LFMerchantModel;
import com.obletix.mobile.foundation.util.LFDateUtils;
import com.obletix.mobile.foundation.util.LFMapUtils;
import com.obletix.mobile.foundation.util.LFReflectionUtils;
import org.apache.commons.collections.CollectionUtils;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.account.LMAccountManager;
import com.obletix.mobile.manager.cardlinked.LMCardLinkedOfferManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.event.LMEventManager;
import com.obletix.mobile.manager.reachability.LMReachabilityManager;
import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.templates.error.LUErrorViewTemplate;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;
import com.obletix.mobile.ui.templates.fragment.LULegendFragment;
import com.obletix.mobile.ui.templates.table.LUTableCellTemplate;
import com.obletix.mobile.ui.templates.table.LUTableSectionHeaderTemplate;
import com.obletix.mobile.ui.templates.table.LUTableViewTemplate;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as table data source, details listener and broker listener at once, so all those callbacks
 * read and write the same fields below.
 */
public class NCCardLinkedOffersGalleryOldSchoolFragment extends NCCardLinkedOffersGalleryFragment implements LUTableViewTemplate.Listener,
		NCCardLinkedOfferDetailsFragment.Listener, LBCardLinkedOffersDataBroker.LBCardLinkedOffersDataBrokerListener {

	private static final String TAG = "NCCardLinkedOffersGallery";

	/**
	 * Derived on demand by getAccountStatusForUI from the broker's session status, the cached card
	 * list and the stored account password, and used by both the toolbar click and the cell tap
	 * handlers.
	 */
	public static enum AccountStatus {
		PASSWORD_REQUIRED, // user needs to verify the account password
		SESSION_REQUIRED,  // user needs to login
		CARD_REQUIRED,     // user needs to register a card
		SETUP_COMPLETE;    // user is ready to clip offers
	}

	/**
	 * Selects only the toolbar's button label; the click handler recomputes AccountStatus instead
	 * of reading this value back.
	 */
	private enum ToolbarButtonState {
		VERIFY,
		LOGIN,
		LINK_CARD,
		OFFER_COUNT,
	}

	// The data broker does most of the heavy lifting
	private LBCardLinkedOffersDataBroker mDataBroker;

	/**
	 * Created in onSetupUI and added to mTableContainer; this fragment supplies its cells through
	 * the Listener methods.
	 */
	private LUTableViewTemplate mTableView;

	/**
	 * Inflated in onCreateContentView so that it already exists when onSetupUI attaches it as the
	 * table header; its content view starts hidden and is shown only for a minor TOS update.
	 */
	private View mTableHeaderView;
	private View mTableHeaderContentView;

	/**
	 * Each child fragment field is non-null while that screen is pushed, which blocks a second
	 * push, and is reset by its dismiss handler or by cleanupFragments.
	 */
	private NCRegisterFragment mRegisterFragment;
	private NCLoginFragment mLoginFragment;
	private NCCardLinkedAddCardFragment mAddCardFragment;
	private NCCardLinkedOffersOnCardFragment mOffersOnCardFragment;
	private NCCardLinkedOfferDetailsFragment mDetailsFragment;
	private NCCardLinkedOffersUpdateTOSFragment mUpdateTOSFragment;
	/**
	 * Holds the terms-of-use screen pushed from the banner link; it gets no listener and is only
	 * released in cleanupFragments.
	 */
	protected NCCardLinkedToUOldSchoolFragment mTouFragment;
	/**
	 * The event listeners are kept in fields so onUnregisterEvents can pass the same instances
	 * that were registered.
	 */
	private ReachabilityChangedReachableListener mReachabilityListener;
	private AccountLoginListener mAccountLoginListener;
	private AccountRegisterListener mAccountRegisterListener;
	private NCTextWithActionToolbar mToolBar;
	private FrameLayout mTableContainer;
	private TextView mNoOffersLabel;
	/**
	 * Single slot for whichever alert dialog is up; the dialog listeners null it on click or
	 * dismiss so the next show call sees it free.
	 */
	private AlertDialog mAlertDialog;
	/**
	 * Set when activateOffer hands an offer to the broker; activation callbacks that arrive while
	 * it is false skip tracking and the failure dialog.
	 */
	private boolean mActivateOfferInProgress;
	/**
	 * Set by handleAccountLoginAndRegister and consumed by the first session callback, so login
	 * success or failure is tracked once per attempt.
	 */
	private boolean mEstablishSessionInProgress;
	/**
	 * First non-empty action passed to trackFirstAction; once set, later actions are not recorded.
	 */
	private String mFirstAction;
	/**
	 * Records that add-card finished while this fragment was not resumed, so onStart can pop it
	 * and repaint later.
	 */
	private boolean mAddCardFragmentCompletedOnPause = false;

	/**
	 * Rebinds the restored top-of-stack child to its field and reattaches a listener, so its
	 * completion callback reaches this new instance. Only the top fragment is handled; the
	 * offers-on-card screen is stored without a listener.
	 */
	@Override
	public void onRestoreLegendStack(LULegendFragment legend,
									 LUBaseFragment fragmentOnTopOfBackstack) {
		if (fragmentOnTopOfBackstack != null) {
			if (fragmentOnTopOfBackstack instanceof NCLoginFragment) {
				mLoginFragment = (NCLoginFragment) fragmentOnTopOfBackstack;
				mLoginFragment.setListener(new LoginFragmentListener());
			} else if (fragmentOnTopOfBackstack instanceof NCRegisterFragment) {
				mRegisterFragment = (NCRegisterFragment) fragmentOnTopOfBackstack;
				mRegisterFragment.setListener(new RegisterFragmentListener());
			} else if (fragmentOnTopOfBackstack instanceof NCCardLinkedOfferDetailsFragment) {
				mDetailsFragment = (NCCardLinkedOfferDetailsFragment) fragmentOnTopOfBackstack;
				mDetailsFragment.setListener(this);
			} else if (fragmentOnTopOfBackstack instanceof NCCardLinkedAddCardFragment) {
				mAddCardFragment = (NCCardLinkedAddCardFragment) fragmentOnTopOfBackstack;
				mAddCardFragment.setListener(new AddCardFragmentListener());
			} else if (fragmentOnTopOfBackstack instanceof NCCardLinkedOffersOnCardFragment) {
				mOffersOnCardFragment = (NCCardLinkedOffersOnCardFragment) fragmentOnTopOfBackstack;
			} else if (fragmentOnTopOfBackstack instanceof NCCardLinkedOffersUpdateTOSFragment) {
				mUpdateTOSFragment = (NCCardLinkedOffersUpdateTOSFragment) fragmentOnTopOfBackstack;
				mUpdateTOSFragment.setListener(new UpdateTOSFragmentListener());
			}
		}
	}

	/**
	 * Acts only when this fragment sits directly under the top of the back stack. Title and colour
	 * are set only when no proxy listener is present.
	 */
	@Override
	public void onSetupLegend(LULegendFragment legend,
			LUBaseFragment fragmentUnderTopOfBackstack) {
		if (fragmentUnderTopOfBackstack != this) {
			return;
		}

		if (mLegendProxyListener == null) {
			legend.setPrimaryTitle(getString(R.string.nc_cardlinked_offers_gallery_oldschool_fragment_title));
			legend.setPrimaryColor(NCStyleGuide.getInstance().getCardLinkedOffersGalleryLegendColor());
		}
	}

	/**
	 * The TOS header is built here, before onSetupUI runs, because onSetupUI attaches
	 * mTableHeaderView only when it is non-null.
	 */
	@Override
	protected View onCreateContentView(LayoutInflater inflater,
			ViewGroup parent, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.nc_cardlinked_offers_gallery_oldschool_fragment, parent, false);
		if (result != null) {
			mTableContainer = (FrameLayout) result.findViewById(R.id.table);
			mToolBar = (NCTextWithActionToolbar) result
					.findViewById(R.id.toolbar);
			mNoOffersLabel = (TextView) result
					.findViewById(R.id.no_offers_label);
			setupTOSHeader(inflater);
		} else {
			LFLog.assertFail(TAG, "Inflated view is null");
		}
		return result;
	}

	/**
	 * The listener is attached before the setup calls. Session status is set up first because the
	 * card and offer UI decisions made later read it through getAccountStatusForUI.
	 */
	@Override
	protected void onSetupModel() {
		// Create the data broker and let it do most of the work
		mDataBroker = new LBCardLinkedOffersDataBroker();
		mDataBroker.setListener(this);
		mDataBroker.setupSessionStatus();
		mDataBroker.setupUserCardModels();
		mDataBroker.setupOfferModels();
	}

	/**
	 * Cell and section header classes come from configuration keys, so the cell view type is not
	 * fixed in this class.
	 */
	@Override
	protected void onSetupUI() {
		// Grab the config keys for table UI
		mTableView = LUTableViewTemplate.getInstance("mobile.ui.cardlinked.gallery.table", this);
		mTableView.setCellClassType(LMClassUtils.getClassTypeFromConfigKey("mobile.ui.cardlinked.gallery.table.cell"));
		mTableView.setSectionHeaderClassType(LMClassUtils.getClassTypeFromConfigKey("mobile.ui.cardlinked.gallery.table.section.header"));
		// The Clips gallery is plain table view (no section headers) so use the plain cell style
		mTableView.setTableViewStyle(LUTableViewTemplate.TableViewStyle.PLAIN);
		mTableView.setListener(this);
		mTableView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		// The header is attached only if onCreateContentView managed to inflate it.
		if (mTableHeaderView != null) {
			mTableView.setTableHeaderView(mTableHeaderView);
		}
		mTableContainer.addView(mTableView);

		NCStyleGuide styleGuide = NCStyleGuide.getInstance();

		mToolBar.setBackgroundColor(styleGuide.getCardLinkedOffersGalleryLegendColor());
		mToolBar.setLabelTextColor(styleGuide.getCardLinkedOffersGalleryLegendTextColor());
		mToolBar.setLabelGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		mToolBar.setListener(new ToolBarListener());
		// The primary action stays disabled until updateToolbarButtonState gives it a label.
		mToolBar.setEnablePrimaryAction(false);
		mToolBar.setPrimaryActionTextColor(getResources().getColor(R.color.nc_navigation_zurb_redo_text_blue));

		// Manually send the offers gallery analytics event
		LBAnalyticsManager.getInstance().recordEvent("cliq.Visit.gallery");

		NCTrackingUtils.trackViewShowed(NCTrackingUtils.ViewSource.CARDLINKED_GALLERY);

		LBKahunaManager.getInstance().trackEvent("visit_cliq_gallery");

		// Stores the current date, formatted by prepareDateString, as a user attribute each time
		// the gallery UI is set up.
		Map<String, String> setAttributes = new HashMap<String, String>();
		setAttributes.put(
				"date_of_last_cliq_visit",
						LBKahunaManager.prepareDateString(new Date()));
		LBKahunaManager.getInstance().setUserAttributes(setAttributes);
	}

	@Override
	protected void onRestoreFragmentState(Bundle savedInstanceState) {
	}

	/**
	 * Fresh listener instances are created on each registration and stored for the matching
	 * unregister calls.
	 */
	@Override
	protected void onRegisterEvents() {
		LMEventManager eventManager = LMManagerFactory.getInstance().getEventManager();
		mReachabilityListener = new ReachabilityChangedReachableListener();
		mAccountLoginListener = new AccountLoginListener();
		mAccountRegisterListener = new AccountRegisterListener();
		eventManager.register("event.reachability.changed.reachable", mReachabilityListener);
		eventManager.register("event.account.user.login", mAccountLoginListener);
		eventManager.register("event.account.user.register", mAccountRegisterListener);
	}

	/**
	 * Network work is started first so the progress indicator is up before the UI is painted from
	 * cached models. Offer UI runs last, so with at least one card the toolbar ends on the
	 * clipped-offer count even if the session step set another label.
	 */
	@Override
	protected void onSetupCompleted() {
		boolean startedActivity = startNetworkActivity();
		if (startedActivity) {
			showProgress();
		}
		updateSessionUI();
		updateCardUI();
		updateOfferUI();
	}

	/**
	 * Handles an add-card completion that was deferred because the fragment was not resumed: pops
	 * the add-card screen, repaints all three areas, then clears the flag so the next start does
	 * not repeat this.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (mAddCardFragmentCompletedOnPause) {
			onDismissAddCardFragment();
			updateSessionUI();
			updateCardUI();
			updateOfferUI();
			mAddCardFragmentCompletedOnPause = false;
		}
	}

	/**
	 * UI listeners are detached first, then the broker's models and listener are cleared.
	 * mDataBroker is null afterwards until onSetupModel creates a new one.
	 */
	@Override
	public void onDestroyView() {
		// nullify UI listeners
		mTableView.setListener(null);
		mToolBar.setListener(null);

		// clear the data broker's model objects and listeners
		mDataBroker.clearModels();
		mDataBroker.setListener(null);
		mDataBroker = null;
		// dismiss views and dialogs
		cleanupDialogs();
		cleanupFragments();
		LBUIUtils.dismissProgressView();
		hideProgress();
		super.onDestroyView();
	}

	/**
	 * Dismisses the shared dialog if it is showing and frees the slot.
	 */
	private void cleanupDialogs() {
		dismissDialog(mAlertDialog);
		mAlertDialog = null;
	}

	/**
	 * Accepts null and dialogs that are already closed; only a showing dialog is dismissed.
	 */
	private void dismissDialog(Dialog d) {
		if (d != null && d.isShowing()) {
			d.dismiss();
		}
	}

	/**
	 * Unregisters the exact instances stored by onRegisterEvents, then drops them.
	 */
	@Override
	protected void onUnregisterEvents() {
		LMEventManager eventManager = LMManagerFactory.getInstance().getEventManager();
		eventManager.unregister("event.reachability.changed.reachable", mReachabilityListener);
		eventManager.unregister("event.account.user.login", mAccountLoginListener);
		eventManager.unregister("event.account.user.register", mAccountRegisterListener);
		mReachabilityListener = null;
		mAccountLoginListener = null;
		mAccountRegisterListener = null;
	}

	/**
	 * The legend has popped every child, so only the references and their listeners are released
	 * here.
	 */
	@Override
	public void onPopToTopByLegend(LULegendFragment legend) {
		cleanupFragments();
	}

	/**
	 * Retry from the error view goes through clearErrorsAndStartNetworkActivity, which does
	 * nothing while another fragment type is on top.
	 */
	@Override
	protected void retryActionOnError(LUErrorViewTemplate errorView) {
		clearErrorsAndStartNetworkActivity();
	}

	/**
	 * Records the home control as the first action only if nothing was recorded before.
	 */
	@Override
	public boolean onHomeControlActivated(LULegendFragment legend) {
		trackFirstAction("home.Visit.gallery");
		return super.onHomeControlActivated(legend);
	}

	/**
	 * Inflated with no parent because the view is attached later as the table header. The link
	 * pushes the terms-of-use screen; the dismiss button hides only the inner content, so the
	 * header view itself stays in the table.
	 */
	private void setupTOSHeader(LayoutInflater inflater) {
		mTableHeaderView = inflater.inflate(R.layout.nc_cardlinked_offers_gallery_oldschool_tos_header, null, false);
		mTableHeaderContentView = mTableHeaderView.findViewById(R.id.headerContent);
		mTableHeaderContentView.setVisibility(View.GONE);

		TextView tosLink = (TextView)mTableHeaderContentView.findViewById(R.id.tosHeaderTextView);

		tosLink.setClickable(true);

		tosLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showToULinkFragment();
			}
		});

		ImageButton dismissButton = (ImageButton) mTableHeaderContentView.findViewById(R.id.dismissTOSHeaderButton);

		dismissButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTableHeaderContentView.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * The title comes from a string resource and the URL from the configuration key. The push goes
	 * straight to the legend rather than through showFragment, so a proxy listener is not used
	 * here.
	 */
	private void showToULinkFragment() {
		String termsOfUseHeader = getString(R.string.nc_cardlinked_offers_update_tos_oldschool_fragment_tos_link);
		String termsOfUseUrlString = getConfigValueString("servers.card.linked.tos.url");

		mTouFragment = NCCardLinkedToUOldSchoolFragment.getInstance(termsOfUseHeader, termsOfUseUrlString);

		LBAnalyticsManager.getInstance().recordEvent("legal.Visit.cliqTerms");
		getLegendFragment().pushFragment(mTouFragment, true,
				false);
	}

	/**
	 * Reads a string value from the shared configuration manager.
	 */
	private String getConfigValueString(String key) {
		LMConfigurationManager configManager = getConfigManager();

		return configManager.getStringValueForKey(key);
	}

	private LMConfigurationManager getConfigManager() {
		return LMManagerFactory.getInstance().getConfigurationManager();
	}

	/**
	 * Repaints from the broker's cached offers first, then asks for a network update. Progress is
	 * hidden before the repaint and shown again only if the broker actually started a request.
	 */
	protected void refreshOfferUI() {
		mDataBroker.setupOfferModels();
		hideProgress();
		updateOfferUI();
		boolean startedActivity = startOfferNetworkActivity();
		if (startedActivity) {
			showProgress();
		}
	}

	/**
	 * Card counterpart of refreshOfferUI: reload cached cards, repaint, then start a card update
	 * and show progress only if one began.
	 */
	protected void refreshCardUI() {
		mDataBroker.setupUserCardModels();
		hideProgress();
		updateCardUI();
		boolean startedActivity = startCardNetworkActivity();
		if (startedActivity) {
			showProgress();
		}
	}

	/**
	 * The plural label uses offerCount both to choose the quantity form and as its format
	 * argument; a null list counts as 0. E.g. 3 offers selects the plural form and formats in 3.
	 */
	private void updateOfferUI() {
		mTableView.reloadTableData(false);
		List<LFCardLinkedOfferModel> offers = mDataBroker.getOffers();
		int offerCount = offers != null ? offers.size() : 0;
		Resources r = getResources();
		mToolBar.setLabel(r.getQuantityString(R.plurals.nc_cardlinked_offers_gallery_oldschool_fragment_toolbar_offers_count,
												offerCount, offerCount));

		// The empty label is visible for both a null and an empty list.
		if (CollectionUtils.isEmpty(offers)) {
			mNoOffersLabel.setVisibility(View.VISIBLE);
		} else {
			mNoOffersLabel.setVisibility(View.GONE);
		}

		// The toolbar switches to the clipped-offer count only when the user has at least one
		// card; otherwise the label set by session or card UI stays.
		if (getUserCardCount() > 0) {
			updateToolbarButtonState(ToolbarButtonState.OFFER_COUNT);
		}
	}

	/**
	 * Acts only once card data has been loaded (a non-null card list). A loaded but empty list
	 * sets LINK_CARD; with nothing loaded the toolbar keeps the label set by updateSessionUI.
	 */
	private void updateCardUI() {
		if (hasCachedCardData()) {
			// Set up the appropriate button for the state
			if (getUserCardCount() == 0) {
				updateToolbarButtonState(ToolbarButtonState.LINK_CARD);
			}
		}
	}

	/**
	 * Shows the banner content only for a minor TOS update and then calls updateUserAcceptedTOS on
	 * the broker. The banner is never hidden here, only by its dismiss button.
	 */
	private void updateTOSUI() {
		if (shouldShowMinorTOSUI() && mTableHeaderContentView != null) {
			mTableHeaderContentView.setVisibility(View.VISIBLE);

			if (mDataBroker != null) {
				mDataBroker.updateUserAcceptedTOS();
			}
		}
	}

	/**
	 * Session status is reloaded from the broker before it is read, so the label reflects the
	 * latest state. SETUP_COMPLETE with zero cards happens when there is no session but an empty
	 * card list is cached, and it still shows LINK_CARD.
	 */
	private void updateSessionUI() {
		mDataBroker.setupSessionStatus();
		/*
		 * Update the single (right) button label based on the following
		 * progression:
		 *
		 * 1. verify account 2. login 3. link card 4. n Clipped Offers
		 */
		AccountStatus accountStatus = getAccountStatusForUI();
		switch (accountStatus) {
		case PASSWORD_REQUIRED:
			updateToolbarButtonState(ToolbarButtonState.VERIFY);
			break;
		case SESSION_REQUIRED:
			updateToolbarButtonState(ToolbarButtonState.LOGIN);
			break;
		case CARD_REQUIRED:
			updateToolbarButtonState(ToolbarButtonState.LINK_CARD);
			break;
		case SETUP_COMPLETE:
			if (getUserCardCount() > 0) {
				updateToolbarButtonState(ToolbarButtonState.OFFER_COUNT);
			} else {
				updateToolbarButtonState(ToolbarButtonState.LINK_CARD);
			}
			break;
		default:
			// do nothing
			break;
		}

		// Runs after the label update so the TOS banner also follows each session change.
		updateTOSUI();
	}

	/**
	 * Returns true when any broker request began, which tells callers to show progress. When
	 * offline it may show the no-data error and returns false. Logged-in users with no session
	 * only get a session request, because the session callbacks trigger the card and offer
	 * refresh. Logged-in users with a session refresh both cards and offers. Logged-out users
	 * refresh offers only.
	 */
	private boolean startNetworkActivity() {
		boolean startedActivity = false;
		LMReachabilityManager reachability = LMManagerFactory.getInstance().getReachabilityManager();
		if (!reachability.isActiveNetworkReachable()) {
			showNoDataNoNetworkErrorMessageIfNecessary();
			startedActivity = false;
		} else {
			LMAccountManager accountManager = getAccountManager();
			boolean isLoggedIn = accountManager.isLoggedIn();
			if (isLoggedIn) {
				LBCardLinkedOffersDataBroker.SessionStatus sessionStatus = mDataBroker
						.getSessionStatus();
				if (sessionStatus == LBCardLinkedOffersDataBroker.SessionStatus.NO_SESSION) {
					// No session yet: establish one and let the session status change
					// notification drive the card/offer refresh
					startedActivity = startSessionNetworkActivity();
				} else {
					// The user has already established a session, refresh the
					// cards and offers
					startedActivity = startCardNetworkActivity();
					// The non-short-circuit |= calls startOfferNetworkActivity even when the card
					// update already returned true.
					startedActivity |= startOfferNetworkActivity();
				}
			} else {
				//If not logged-in, just refresh the offers
				startedActivity |= startOfferNetworkActivity();
			}
		}
		return startedActivity;
	}

	/**
	 * Checks reachability again because refreshOfferUI calls this directly. Offline, the error
	 * shows only when no offers are cached.
	 */
	private boolean startOfferNetworkActivity() {
		boolean startedOfferActivity;
		LMReachabilityManager reachability = LMManagerFactory.getInstance().getReachabilityManager();
		if (!reachability.isActiveNetworkReachable()) {
			showNoDataNoNetworkErrorMessageIfNecessary();
			startedOfferActivity = false;
		} else {
			startedOfferActivity = mDataBroker.startOfferModelUpdates();
		}
		return startedOfferActivity;
	}

	/**
	 * Same pattern as the offer variant, for the user's cards.
	 */
	private boolean startCardNetworkActivity() {
		boolean startedCardActivity;

		LMReachabilityManager reachability = LMManagerFactory.getInstance().getReachabilityManager();
		if (!reachability.isActiveNetworkReachable()) {
			showNoDataNoNetworkErrorMessageIfNecessary();
			startedCardActivity = false;
		} else {
			startedCardActivity = mDataBroker.startUserCardModelUpdates();
		}
		return startedCardActivity;
	}

	/**
	 * Blocks only when the network is unreachable and there is also no session. Offline with an
	 * existing session, the request still goes to the broker and its return value is passed back.
	 */
	private boolean startSessionNetworkActivity() {
		boolean startedSessionActivity;

		LMReachabilityManager reachability = LMManagerFactory.getInstance().getReachabilityManager();
		if (!reachability.isActiveNetworkReachable() && mDataBroker.getSessionStatus() == LBCardLinkedOffersDataBroker.SessionStatus.NO_SESSION) {
			showNoDataNoNetworkErrorMessageIfNecessary();
			startedSessionActivity = false;
		} else {
			startedSessionActivity = mDataBroker.startEstablishSession();
		}

		return startedSessionActivity;
	}

	/**
	 * Both TOS checks read the broker's current flags; a minor update shows the banner and a major
	 * update blocks activation.
	 */
	private boolean shouldShowMinorTOSUI() {
		return mDataBroker.isMinorTOSUpdate();
	}

	private boolean shouldShowMajorTOSUI() {
		return mDataBroker.isMajorTOSUpdate();
	}

	/**
	 * Shows the LBUIUtils progress view with a message, separate from the inherited
	 * showProgress/hideProgress; skipped when another fragment is on top.
	 */
	private void showProgressView(int stringId) {
		if (isTopFragment()) {
			String message = getString(stringId);
			LBUIUtils.showProgressView(message, getActivity());
		}
	}

	/**
	 * Same top-fragment check as showProgressView, so a view shown while on top is left alone if
	 * the fragment is covered by then.
	 */
	private void dismissProgressView() {
		if (isTopFragment()) {
			LBUIUtils.dismissProgressView();
		}
	}

	/**
	 * Prefers the proxy listener over the legend. If neither exists, it logs an assertion and the
	 * fragment is not pushed.
	 */
	protected void showFragment(LUBaseFragment fragment, boolean animated) {
		LULegendFragment legend = getLegendFragment();
		if (mLegendProxyListener != null) {
			mLegendProxyListener.pushFragment(this, fragment, animated, false);
		} else if (legend != null) {
			legend.pushFragment(fragment, animated, false);
		} else {
			LFLog.assertFail(TAG, "A valid legend fragment or proxy listener must be set");
		}
	}

	/**
	 * With a session: 0 cards gives CARD_REQUIRED, 1 or more gives SETUP_COMPLETE. With no
	 * session: any cached card list (even empty) gives SETUP_COMPLETE. Otherwise a logged-in
	 * account with an empty or null password gives PASSWORD_REQUIRED, and one with a password
	 * gives CARD_REQUIRED. Not logged in gives SESSION_REQUIRED.
	 */
	public AccountStatus getAccountStatusForUI() {
		AccountStatus accountStatus;
		switch (mDataBroker.getSessionStatus()) {
		case SESSION_ESTABLISHED:
			accountStatus = (getUserCardCount() == 0) ? AccountStatus.CARD_REQUIRED
					: AccountStatus.SETUP_COMPLETE;
			break;
		case NO_SESSION:
			LMAccountManager accountManager = getAccountManager();
			LFUserAccountModel account = accountManager.getUserAccountModel();
			String password = account != null ? account.getPassword() : null;
			accountStatus = hasCachedCardData() ? AccountStatus.SETUP_COMPLETE //cached card data: offers can be used right away
					: accountManager.isLoggedIn() ? (TextUtils.isEmpty(password) ? AccountStatus.PASSWORD_REQUIRED //logged in without a stored password: the account must be verified
							: AccountStatus.CARD_REQUIRED)
							: AccountStatus.SESSION_REQUIRED;
			  													//not logged in: the user needs to log in
			break;
		// Any other session status logs an assertion and falls back to SESSION_REQUIRED, which
		// leads the user to login.
		default:
			LFLog.assertFail(TAG, "Unhandled enum: " + mDataBroker.getSessionStatus());
			accountStatus = AccountStatus.SESSION_REQUIRED;
			break;
		}
		return accountStatus;
	}

	/**
	 * OFFER_COUNT counts only ACTIVATED offers. E.g. 5 offers with 2 activated put 2 into the
	 * label. The button is enabled whenever the toolbar reports non-null text after the set.
	 */
	private void updateToolbarButtonState(ToolbarButtonState state) {
		String buttonText = "";

		switch (state) {
		case VERIFY:
			buttonText = getString(R.string.nc_cardlinked_offers_gallery_oldschool_fragment_toolbar_verify_account);
			break;
		case LOGIN:
			buttonText = getString(R.string.nc_cardlinked_offers_gallery_oldschool_fragment_toolbar_login);
			break;
		case LINK_CARD:
			buttonText = getString(R.string.nc_cardlinked_offers_gallery_oldschool_fragment_toolbar_link_card);
			break;
		case OFFER_COUNT:
			List<LFCardLinkedOfferModel> offers = mDataBroker.getOffersByState(LFCardLinkedOfferModel.OfferState.ACTIVATED);
			int offerCount = offers != null ? offers.size() : 0;
			buttonText = getString(R.string.nc_cardlinked_offers_gallery_oldschool_fragment_toolbar_clipped_offers, offerCount);
			break;
		default:
			LFLog.assertFail(TAG, "updateToolbarButtonState invalid state " + state);
			break;
		}

		mToolBar.setPrimaryActionText(buttonText);
		mToolBar.setEnablePrimaryAction(mToolBar.getPrimaryActionText() != null ? true : false);
	}

	///////////////// Error Handling ///////////////////
	private boolean showNoDataNoNetworkErrorMessageIfNecessary() {
		// Shows the no-data error only when nothing can be displayed: the offer cache date is
		// unset (null or not positive) and the offer list is null or empty. Returns whether that
		// error was shown. A cached list or a valid cache date keeps the stale offers on screen
		// with no error.
		boolean needNetwork = false;
		List<LFCardLinkedOfferModel> offers = mDataBroker.getOffers();
		Date offerCacheDate = mDataBroker.getOffersCacheDate();

		// If there are no offers and the offer cache date is unset we still
		// need to try to reach the network for the offers
		if (((offerCacheDate == null) || (offerCacheDate.getTime() <= 0))
				&& CollectionUtils.isEmpty(offers)) {
			showNoDataNoNetworkErrorMessage();
			needNetwork = true;
		}
		return needNetwork;
	}

	/**
	 * Returns true only when a fragment of another class is on top. A null top fragment, or no
	 * legend and no proxy, returns false, so the refresh goes ahead.
	 */
	private boolean doNotRefreshContents() {
		LULegendFragment legend = getLegendFragment();
		LUBaseFragment topFragment = null;
		LULegendFragment.LegendProxyListener proxyListener = getLegendProxyListener();
		if (proxyListener != null) {
			topFragment = proxyListener.getTopFragment(this);
		} else if (legend != null) {
			topFragment = legend.getTopFragment();
		} else {
			LFLog.assertFail(TAG, "A valid legend fragment or proxy listener must be set");
		}
		return (topFragment != null && !(topFragment instanceof NCCardLinkedOffersGalleryOldSchoolFragment));
	}

	/**
	 * Shared by the reachability event and the error retry. It clears the error and restarts
	 * network work, with progress only if something started.
	 */
	private void clearErrorsAndStartNetworkActivity() {
		if (!doNotRefreshContents()) {
			dismissNoDataNoNetworkErrorMessage();
			boolean startedActivity = startNetworkActivity();
			if (startedActivity) {
				showProgress();
			}
		}
	}

	/**
	 * The field stays set until onDismissLoginFragment or cleanupFragments, so a second request in
	 * the meantime only logs an assertion.
	 */
	private void showLoginFragment() {
		if (mLoginFragment != null) {
			LFLog.assertFail(TAG, "Login fragment already showing");
		} else {
			mLoginFragment = NCLoginFragment.getInstance();
			mLoginFragment.setListener(new LoginFragmentListener());
			showFragment(mLoginFragment, true);
		}
	}

	/**
	 * Same single-instance rule as the login screen, for registration.
	 */
	private void showRegisterFragment() {
		if (mRegisterFragment != null) {
			LFLog.assertFail(TAG, "Register fragment already showing");
		} else {
			mRegisterFragment = NCRegisterFragment.getInstance();
			mRegisterFragment.setListener(new RegisterFragmentListener());
			showFragment(mRegisterFragment, true);
		}
	}

	/**
	 * Same single-instance rule, for the add-card screen, whose completion may be deferred to
	 * onStart.
	 */
	private void showLinkCardFragment() {
		if (mAddCardFragment != null) {
			LFLog.assertFail(TAG, "Register fragment already showing");
		} else {
			mAddCardFragment = NCCardLinkedAddCardFragment.getInstance();
			mAddCardFragment.setListener(new AddCardFragmentListener());
			showFragment(mAddCardFragment, true);
		}
	}

	/**
	 * No listener is attached, and the field is reset in cleanupFragments.
	 */
	private void showOffersOnCardFragment() {
		if (mOffersOnCardFragment != null) {
			LFLog.assertFail(TAG, "OffersOnCard fragment already showing");
		} else {
			mOffersOnCardFragment = NCCardLinkedOffersOnCardFragment
					.getInstance();
			showFragment(mOffersOnCardFragment, true);
		}
	}

	/**
	 * Opened from the major-TOS dialog; its completion listener pops it back to this fragment.
	 */
	private void showTOSFragment() {
		if (mUpdateTOSFragment != null) {
			LFLog.assertFail(TAG, "TOS fragment already showing");
		} else {
			mUpdateTOSFragment = NCCardLinkedOffersUpdateTOSFragment.getInstance();
			mUpdateTOSFragment.setListener(new UpdateTOSFragmentListener());
			showFragment(mUpdateTOSFragment, true);
		}
	}

	/**
	 * When a major TOS update is pending, the dialog is shown and the offer is not kept, so the
	 * user has to tap again after accepting. If the broker declines the request, no flag, progress
	 * or tracking is set.
	 */
	private void activateOffer(LFCardLinkedOfferModel offer) {
		/* a major TOS update must be handled before activating offers */
		if (shouldShowMajorTOSUI()) {
			showMajorTOSAlertDialog();
		} else {
			/* ok to activate */
			if (mDataBroker.startActivateOfferModel(offer)) {
				// Let the data broker handle the network connection
				mActivateOfferInProgress = true;
				showProgressView(R.string.nc_cardlinked_offers_gallery_oldschool_fragment_progress_title_activating);
				NCTrackingUtils.trackCardLinkedActivateOfferInitiated(offer, NCTrackingUtils.ActivationSource.GALLERY);
			}
		}
	}

	/**
	 * Only section 0 exists. A null list or an out-of-range section or index fails the assertion,
	 * and when assertions are not enforced the method returns null.
	 */
	private LFCardLinkedOfferModel getOfferModel(int sectionIndex, int index) {
		LFCardLinkedOfferModel offerModel = null;
		List<LFCardLinkedOfferModel> offers = mDataBroker.getOffers();
		if (offers == null) {
			assert (false) : "Offers is null";
		} else if (sectionIndex > 0) {
			assert (false) : "Section index out of bounds: " + sectionIndex;
		} else if (index >= offers.size()) {
			assert (false) : "Item index out of bounds: " + index;
		} else {
			offerModel = offers.get(index);
		}
		return offerModel;
	}

	/**
	 * Tells "cards not loaded" (null data or list) apart from "loaded but empty"; getUserCardCount
	 * treats both as 0.
	 */
	private boolean hasCachedCardData() {
		LMCardLinkedOfferManager.UserCardData userCardData = mDataBroker
				.getUserCards();
		return userCardData != null && userCardData.userCards != null;
	}

	/**
	 * Returns 0 for missing data as well as for an empty card list.
	 */
	protected int getUserCardCount() {
		LMCardLinkedOfferManager.UserCardData userCardData = mDataBroker
				.getUserCards();
		List<LFCardLinkedCardModel> userCards = userCardData != null ? userCardData.userCards
				: null;
		return userCards != null ? userCards.size() : 0;
	}

	//////////// Safe Fragment Management //////////////////
	private void cleanupFragments() {
		// Detaches listeners so screens popped elsewhere no longer call into this fragment, then
		// releases all child references. The terms-of-use and offers-on-card screens have no
		// listener to detach.
		if (mLoginFragment != null) {
			mLoginFragment.setListener(null);
			mLoginFragment = null;
		}
		if (mRegisterFragment != null) {
			mRegisterFragment.setListener(null);
			mRegisterFragment = null;
		}
		if (mAddCardFragment != null) {
			mAddCardFragment.setListener(null);
			mAddCardFragment = null;
		}
		if (mDetailsFragment != null) {
			mDetailsFragment.setListener(null);
			mDetailsFragment = null;
		}
		if (mUpdateTOSFragment != null) {
			mUpdateTOSFragment.setListener(null);
			mUpdateTOSFragment = null;
		}
		if (mTouFragment != null) {
			mTouFragment = null;
		}
		mOffersOnCardFragment = null;
	}

	/**
	 * Account manager from the shared manager factory, read fresh on each call.
	 */
	private LMAccountManager getAccountManager() {
		return LMManagerFactory.getInstance().getAccountManager();
	}

	/////////////// Fragment Listener //////////////////////////

	protected void onDismissLoginFragment() {
		// Acts only while the field is set, so repeated completion calls do nothing. With a proxy
		// one fragment is popped; with a legend the stack is popped back to this fragment.
		if (mLoginFragment != null) {
			mLoginFragment.setListener(null);
			mLoginFragment = null;
			LULegendFragment legend = getLegendFragment();
			if (mLegendProxyListener != null) {
				mLegendProxyListener.popFragment(this, true);
			} else if (legend != null) {
				legend.popToFragment(this, true);
			} else {
				LFLog.assertFail(TAG, "A valid legend fragment or proxy listener must be set");
			}
		}
	}

	/**
	 * Same pop rule as onDismissLoginFragment, for registration.
	 */
	protected void onDismissRegisterFragment() {
		if (mRegisterFragment != null) {
			mRegisterFragment.setListener(null);
			mRegisterFragment = null;
			LULegendFragment legend = getLegendFragment();
			if (mLegendProxyListener != null) {
				mLegendProxyListener.popFragment(this, true);
			} else if (legend != null) {
				legend.popToFragment(this, true);
			} else {
				LFLog.assertFail(TAG, "A valid legend fragment or proxy listener must be set");
			}
		}
	}

	/**
	 * Also called from onStart when the completion arrived while this fragment was paused.
	 */
	protected void onDismissAddCardFragment() {
		if (mAddCardFragment != null) {
			mAddCardFragment.setListener(null);
			mAddCardFragment = null;
			LULegendFragment legend = getLegendFragment();
			if (mLegendProxyListener != null) {
				mLegendProxyListener.popFragment(this, true);
			} else if (legend != null) {
				legend.popToFragment(this, true);
			} else {
				LFLog.assertFail(TAG, "A valid legend fragment or proxy listener must be set");
			}
		}
	}

	/**
	 * Same pop rule, for the TOS update screen.
	 */
	protected void onDismissUpdateTOSFragment() {
		if (mUpdateTOSFragment != null) {
			mUpdateTOSFragment.setListener(null);
			mUpdateTOSFragment = null;
			LULegendFragment legend = getLegendFragment();
			if (mLegendProxyListener != null) {
				mLegendProxyListener.popFragment(this, true);
			} else if (legend != null) {
				legend.popToFragment(this, true);
			} else {
				LFLog.assertFail(TAG, "A valid legend fragment or proxy listener must be set");
			}
		}
	}
	/////////////// AlertDialog Handling //////////////////

	protected void showLoginAlertDialog() {
		// Dialogs are shown only from the top fragment. When a dialog is already showing, this
		// variant logs but does not return, so a new dialog is still created and stored in the
		// slot.
		if (!isTopFragment()) {
			LFLog.assertFail(
					"NCCardLinkedOfferDetails",
					"Cannot show dialog, fragment is not on top");
			return;
		}
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			LFLog.assertFail(
					"NCCardLinkedOfferDetails",
					"Alert dialog is already showing");
		}

		LoginAlertDialogListener listener = new LoginAlertDialogListener();
		// The same listener object handles button clicks and dismissal, so either path frees
		// mAlertDialog.
		mAlertDialog = NCCardLinkedUIHelper.createLoginAlertDialog(getContext(), listener, listener);
		mAlertDialog.show();
	}

	/**
	 * Same show rules as the login dialog, including going on after the already-showing log.
	 */
	protected void showLinkCardAlertDialog() {
		if (!isTopFragment()) {
			LFLog.assertFail(
					"NCCardLinkedOfferDetails",
					"Cannot show dialog, fragment is not on top");
			return;
		}
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			LFLog.assertFail(
					"NCCardLinkedOfferDetails",
					"Alert dialog is already showing");
		}

		LinkCardAlertDialogListener listener = new LinkCardAlertDialogListener();
		mAlertDialog = NCCardLinkedUIHelper.createLinkCardAlertDialog(getContext(), listener, listener);
		mAlertDialog.show();
	}

	/**
	 * Unlike the login and link-card variants, this one returns when a dialog is already showing.
	 */
	protected void showVerifyAccountAlertDialog() {
		if (!isTopFragment()) {
			LFLog.assertFail(
					"NCCardLinkedOfferDetails",
					"Cannot show dialog, fragment is not on top");
			return;
		}
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			LFLog.assertFail(
					"NCCardLinkedOfferDetails",
					"Alert dialog is already showing");
			return;
		}

		VerifyAccountAlertDialogListener listener = new VerifyAccountAlertDialogListener();
		mAlertDialog = NCCardLinkedUIHelper.createVerifyAccountAlertDialog(getContext(), listener, listener);
		mAlertDialog.show();
	}

	/**
	 * Shown when an offer is tapped while the network is unreachable; same early-return rules as
	 * the verify dialog.
	 */
	protected void showNoNetworkAlertDialog() {
		if (!isTopFragment()) {
			LFLog.assertFail(
					"NCCardLinkedOfferDetails",
					"Cannot show dialog, fragment is not on top");
			return;
		}
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			LFLog.assertFail(
					"NCCardLinkedOfferDetails",
					"Alert dialog is already showing");
			return;
		}

		NoNetworkAlertDialogListener listener = new NoNetworkAlertDialogListener();
		mAlertDialog = NCCardLinkedUIHelper.createNetworkRequiredToAddOfferAlertDialog(getContext(), listener, listener);
		mAlertDialog.show();
	}

	/**
	 * Raised by activateOffer when a major TOS update is pending; the positive button opens the
	 * TOS update screen.
	 */
	protected void showMajorTOSAlertDialog() {
		if (!isTopFragment()) {
			LFLog.assertFail(
					"NCCardLinkedOfferDetails",
					"Cannot show dialog, fragment is not on top");
			return;
		}
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			LFLog.assertFail(
					"NCCardLinkedOfferDetails",
					"Alert dialog is already showing");
			return;
		}

		MajorTOSAlertDialogListener listener = new MajorTOSAlertDialogListener();
		mAlertDialog = NCCardLinkedUIHelper.createMajorTOSUpdateAlertDialog(getContext(), listener, listener);
		mAlertDialog.show();
	}

	//////////// TableView Listener ///////////////
	@Override
	public boolean onPrimaryActivationForCell(LUTableViewTemplate table,
			LUTableCellTemplate cell, int sectionIndex, int index) {

		// Taps on activated or redeemed offers do nothing but still report the event as consumed.
		// Offline taps get the network dialog; online taps branch on account status.
		trackFirstAction("cliq.Act.tapOffer");

		boolean consumed = true;
		LFCardLinkedOfferModel offer = getOfferModel(sectionIndex, index);

		LFCardLinkedOfferModel.OfferState offerState = offer.getOfferState();

		if (offerState != LFCardLinkedOfferModel.OfferState.ACTIVATED
				&& offerState != LFCardLinkedOfferModel.OfferState.REDEEMED) {

			LMReachabilityManager reachability = LMManagerFactory
					.getInstance().getReachabilityManager();

			if (!reachability.isActiveNetworkReachable()) {
				showNoNetworkAlertDialog();
			} else {

				// The verify, login and link-card dialogs are suppressed while a details fragment
				// is open; only SETUP_COMPLETE goes on to activate.
				AccountStatus accountStatus = getAccountStatusForUI();
				switch (accountStatus) {
				case PASSWORD_REQUIRED:
					if (mDetailsFragment == null) {
						showVerifyAccountAlertDialog();
					}
					break;
				case SESSION_REQUIRED:
					if (mDetailsFragment == null) {
						showLoginAlertDialog();
					}
					break;
				case CARD_REQUIRED:
					if (mDetailsFragment == null) {
						showLinkCardAlertDialog();
					}
					break;
				case SETUP_COMPLETE:
					activateOffer(offer);
					break;

				default:
					LFLog.assertFail(TAG, "Unhandled enum: " + accountStatus);
					break;
				}
			}
		}
		return consumed;
	}

	/**
	 * Opens details only when none is open; the table shows it inline when it can, otherwise it is
	 * pushed. The merchant name attribute falls back to the short description when the merchant or
	 * its name is missing, and to "" when the offer is null.
	 */
	@Override
	public void onSecondaryActivationForCell(LUTableViewTemplate table,
			LUTableCellTemplate cell, int sectionIndex, int index) {
		LFCardLinkedOfferModel offer = getOfferModel(sectionIndex, index);

		if (mDetailsFragment == null) {
			mDetailsFragment = NCCardLinkedOfferDetailsFragment.getInstance(offer);
			mDetailsFragment.setListener(this);

			if (mTableView.canShowDetailsFragment()) {
				mTableView.showDetailsFragment(mDetailsFragment, cell, sectionIndex, index);
			} else {
				showFragment(mDetailsFragment, true);
			}

			trackFirstAction("cliq.Visit.detail");
			NCTrackingUtils.trackCardLinkedOfferDetailsViewed(offer, NCTrackingUtils.CardLinkedDetailsSource.GALLERY);
			LBKahunaManager.getInstance().trackEvent("view_cliq_offer");

			String merchantName;
			if (null != offer && null != offer.getMerchant() && null != offer.getMerchant().getMerchantName()) {
				merchantName = offer.getMerchant().getMerchantName();
			} else if (null == offer) {
				merchantName = "";
			} else {
				merchantName = offer.getShortDescription();
			}
			merchantName = LBAnalyticsManager.cleanupAnalyticString(merchantName,
			                                                        false);
			LBKahunaManager.getInstance().setUserAttributesForOffer(offer, merchantName,
			                                                        "last_cliq_offer_viewed",
			                                                        null);
		}
	}

	/**
	 * Tertiary activation is not used by this gallery.
	 */
	@Override
	public void onTertiaryActivationForCell(LUTableViewTemplate table,
			LUTableCellTemplate cell, int sectionIndex, int index) {
	}

	/**
	 * Section headers are never used: taps are not consumed, the count is 0 and no header item or
	 * binding exists, matching the PLAIN style.
	 */
	@Override
	public boolean onPrimaryActivationForSectionHeader(
			LUTableViewTemplate table, LUTableSectionHeaderTemplate sectionHeader,
			int index) {
		return false;
	}

	@Override
	public void bindHeaderView(LUTableViewTemplate table,
			LUTableSectionHeaderTemplate sectionHeader, int index) {
	}

	@Override
	public Object getHeaderItem(LUTableViewTemplate table, int index) {
		return null;
	}

	@Override
	public int getHeaderCount(LUTableViewTemplate table) {
		return 0;
	}

	@Override
	public boolean isHeaderEnabled(LUTableViewTemplate table, int index) {
		return false;
	}

	/**
	 * The image URL falls back from the offer's large image to the merchant image, then to null.
	 * The expiry line uses the four-digit-year format with the use-by prefix and the invalid-date
	 * string.
	 */
	@Override
	public void bindCellView(LUTableViewTemplate table, LUTableCellTemplate cell,
			int sectionIndex, int index) {
		LFCardLinkedOfferModel offer = getOfferModel(sectionIndex, index);
		if (offer != null) {
			LFMerchantModel merchant = offer.getMerchant();

			String imageUrlLarge = offer.getImageUrlLarge();
			if (imageUrlLarge != null) {
				cell.setPrimaryImageURL(imageUrlLarge);
			} else {
				cell.setPrimaryImageURL(merchant != null ? merchant.getImageUrl() : null);
			}
			cell.setPrimaryText(offer.getShortDescription());

			Resources r = getResources();
			String formattedDate = LBOfferUtils.getFormattedExpirationDate(
					LFDateUtils.getFourDigitYearDateFormat(getContext()),
					offer, r.getString(R.string.nc_fragment_use_by_date_prefix),
					null, r.getString(R.string.nc_fragment_exp_date_invalid));
			cell.setSecondaryText(formattedDate);

			cell.setAttributeText(merchant != null ? merchant.getMerchantName() : null);

			// Maps AVAILABLE, ACTIVATED and REDEEMED to UI_STATE_0, 1 and 2; any other state keeps
			// the cell's previous UI state and logs an assertion.
			switch (offer.getOfferState()) {
			case AVAILABLE:
				cell.setUIState(LUTableCellTemplate.UIState.UI_STATE_0);
				break;
			case ACTIVATED:
				cell.setUIState(LUTableCellTemplate.UIState.UI_STATE_1);
				break;
			case REDEEMED:
				cell.setUIState(LUTableCellTemplate.UIState.UI_STATE_2);
				break;
			default:
				LFLog.assertFail(TAG, "Unhandled offer state: " + offer.getOfferState());
				break;
			}
		}
	}

	/**
	 * Delegates to getOfferModel so the items match the bound cells.
	 */
	@Override
	public Object getCellItem(LUTableViewTemplate table, int sectionIndex,
			int index) {
		return getOfferModel(sectionIndex, index);
	}

	/**
	 * Reads the same broker list as getOfferModel, so the count and item lookups agree;
	 * sectionIndex is ignored because there is one section.
	 */
	@Override
	public int getCellCount(LUTableViewTemplate table, int sectionIndex) {
		List<LFCardLinkedOfferModel> offers = mDataBroker.getOffers();
		return offers != null ? offers.size() : 0;
	}

	/**
	 * Every cell is enabled; taps on activated or redeemed offers are filtered in
	 * onPrimaryActivationForCell.
	 */
	@Override
	public boolean isCellEnabled(LUTableViewTemplate table, int sectionIndex,
			int index) {
		return true;
	}

	@Override
	public void onRequestDeleteCell(LUTableViewTemplate tableView, LUTableCellTemplate cell, int sectionIndex, int index) {
	}

	/**
	 * Scrolling counts as the first action only if nothing was tapped before.
	 */
	@Override
	public void onTableViewBeginScroll(LUTableViewTemplate tableView) {
		trackFirstAction("cliq.Act.scroll");
	}

	////////////// Get offers ////////////////////////
	@Override
	public void onOffersChanged(LBCardLinkedOffersDataBroker dataBroker,
			LBCardLinkedOffersReason reason,
			LBCardLinkedOffersDataBroker.ListenerPayload payload) {
		if (LFLog.isLogging(2)) {
			LFLog.v(TAG, LFReflectionUtils.getQualifiedCallingMethodName(this)
					+ ": reason=" + reason);
		}
		// Every offer change clears progress. After the switch refreshOfferUI runs, except when
		// the success branch returns early on a null activated list or a session clear happens
		// during session establishment.
		hideProgress();
		switch (reason) {
		case ACTIVATE_OFFER_SUCCESS:
			dismissProgressView();
			// Tracking runs only for an activation this gallery started; the flag is cleared
			// before tracking.
			if (mActivateOfferInProgress) {
				mActivateOfferInProgress = false;
				LFCardLinkedOfferModel activatedOffer = (LFCardLinkedOfferModel) payload.payload;

				NCTrackingUtils.trackCardLinkedActivateOfferCompleted(activatedOffer);

				/* track activate offer completed  */
				String merchantName = "";
				if (null != activatedOffer && null != activatedOffer.getMerchant() && null != activatedOffer.getMerchant().getMerchantName()) {
					merchantName = activatedOffer.getMerchant().getMerchantName();

					merchantName = LBAnalyticsManager.cleanupAnalyticString(merchantName,
					                                                        false);
				}

				// The clip event gets only the source, while the activate event also carries the
				// cleaned merchant name, which stays "" when the merchant or its name is missing.
				Map<String, String> extraProps = LFMapUtils.mapOf(new String[]{
								"offerSource"},
						new String[]{
								"gallery"});
				Map<String, String> extraDetails = LFMapUtils.mapOf(new String[]{
						                                                    "merchant",
						                                                    "offerSource"},
				                                                    new String[]{
						                                                    merchantName,
						                                                    "gallery"});
				LBAnalyticsManager.getInstance().recordEvent(
						"cliq.Act.clip", extraProps,
						null);
				LBAnalyticsManager.getInstance().recordEvent(
						"cliq.Clip.activate", extraDetails,
						"merchant");

				LBKahunaManager.getInstance().trackEvent("add_cliq_offer");

				// All activated offers are copied into an array and stored as the cart attribute.
				List<LFCardLinkedOfferModel> activatedOffersList = mDataBroker.getOffersByState(
						LFCardLinkedOfferModel.OfferState.ACTIVATED);

				if (activatedOffersList == null) {
					LFLog.assertFail(TAG,
							"Retrieved null activated CLiQ offers list in activate offer success handler!");
					// Returning here also skips refreshOfferUI for this callback.
					return;
				}

				LFBaseOfferModel[] activatedOffers = new LFBaseOfferModel[activatedOffersList.size()];

				activatedOffersList.toArray(activatedOffers);

				LBKahunaManager.getInstance().setUserAttributesForOffers(activatedOffers,
				                                                         "cliq_offers_in_cart");

				// Unlike merchantName above, this falls back to the offer's short description when
				// the merchant name is missing.
				String brandName;
				if (null != activatedOffer && null != activatedOffer.getMerchant() && null != activatedOffer.getMerchant().getMerchantName()) {
					brandName = activatedOffer.getMerchant().getMerchantName();
				} else if (null == activatedOffer) {
					brandName = "";
				} else {
					brandName = activatedOffer.getShortDescription();
				}
				brandName = LBAnalyticsManager.cleanupAnalyticString(brandName,
				                                                        false);
				LBKahunaManager.getInstance().setUserAttributesForOffer(activatedOffer, brandName,
				                                                        "last_cliq_offer_added",
				                                                        null);
			}
			break;
		// These two failures arrive as changes and are shown through handleActivateOfferFailed;
		// the other activation failures come through onOffersNotChanged.
		case ACTIVATE_OFFER_FAILED_INVALID_OFFER:
		case ACTIVATE_OFFER_FAILED_NO_CARD:
			dismissProgressView();
			if (mActivateOfferInProgress) {
				mActivateOfferInProgress = false;
				handleActivateOfferFailed(reason, payload);
			}
			break;
		case CLEAR_SESSION_SUCCESS:
			// The session establishment that is running will trigger its own refresh, so this one
			// is skipped.
			if (mDataBroker.isEstablishSessionInProgress()) {
				/* let the ESTABLISH SESSION handle the refresh */
				return;
			}
			break;
		default:
			break;
		}
		refreshOfferUI();
	}

	@Override
	public void onOffersNotChanged(LBCardLinkedOffersDataBroker dataBroker,
			LBCardLinkedOffersReason reason,
			LBCardLinkedOffersDataBroker.ListenerPayload payload) {
		if (LFLog.isLogging(2)) {
			LFLog.v(TAG, LFReflectionUtils.getQualifiedCallingMethodName(this)
					+ ": reason=" + reason);
		}
		// Clears progress on every not-changed reason. Session-related reasons reload offers, a
		// load failure shows the error only when nothing is cached, and activation failures open
		// the failure dialog if this gallery started the activation.
		hideProgress();
		switch (reason) {
		case ESTABLISH_SESSION_SUCCESS:
		case LOAD_OFFERS_FAILED_SESSION_CHANGED:
		case ESTABLISH_SESSION_FAILED_INCORRECT_PASSWORD:
		case ESTABLISH_SESSION_FAILED:
		case CLEAR_SESSION_SUCCESS:
			refreshOfferUI();
			break;
		case LOAD_OFFERS_FAILED:
			showNoDataNoNetworkErrorMessageIfNecessary();
			break;
		case ACTIVATE_OFFER_FAILED_CARD_NOT_ELIGIBLE:
		case ACTIVATE_OFFER_FAILED_SERVER_ERROR:
		case ACTIVATE_OFFER_FAILED_CARD_REGISTERED_WITH_DIFFERENT_USER:
		case ACTIVATE_OFFER_FAILED_OFFER_ON_CARD_WITH_DIFFERENT_PLATFORM:
		case ACTIVATE_OFFER_FAILED_UNKNOWN:
			dismissProgressView();
			if (mActivateOfferInProgress) {
				mActivateOfferInProgress = false;
				handleActivateOfferFailed(reason, payload);
			}
			break;
		default:
			// Ignore
			break;
		}
	}

	protected void handleActivateOfferFailed(LBCardLinkedOffersReason reason, LBCardLinkedOffersDataBroker.ListenerPayload payload) {
		// The payload object must be non-null; only its inner offer may be null, which skips
		// failure tracking. Only activation failure reasons open a dialog, and only when this
		// fragment is on top and the slot is free.
		LFCardLinkedOfferModel activateOfferModel = (LFCardLinkedOfferModel)payload.payload;
		if (activateOfferModel != null) {
			NCCardLinkedUIHelper.trackActivateOfferFailed(reason, activateOfferModel);
		}
		switch (reason) {
		case ACTIVATE_OFFER_SUCCESS:
		case CLEAR_SESSION_SUCCESS:
		case ESTABLISH_SESSION_SUCCESS:
		case ESTABLISH_SESSION_FAILED_INCORRECT_PASSWORD:
		case ESTABLISH_SESSION_FAILED:
		case LOAD_OFFERS_FAILED:
		case LOAD_CARDS_SUCCESS:
		case ADD_CARD_SUCCESS:
		case ADD_CARD_FAILED_INVALID_CARD_NUMBER:
		case ADD_CARD_FAILED_INVALID_PHONE_NUMBER:
		case ADD_CARD_FAILED_CARD_ALREADY_REGISTERED:
		case ADD_CARD_FAILED_SERVER_ERROR:
		case ADD_CARD_FAILED_CARD_LINKED_TO_OTHER_ACCOUNT:
		case ADD_CARD_FAILED_MAX_CARD_LIMIT_REACHED:
		case ADD_CARD_FAILED_UNKNOWN:
		case DELETE_CARD_SUCCESS:
		case DELETE_CARD_FAILED_INVALID_CARD:
		case DELETE_CARD_FAILED:
		case LOAD_CARDS_FAILED:
		case LOAD_OFFERS_SUCCESS:
		case LOAD_REDEEMED_OFFERS_SUCCESS:
		case LOAD_REDEEMED_OFFERS_FAILED:
			break;
		case ACTIVATE_OFFER_FAILED_INVALID_OFFER:
		case ACTIVATE_OFFER_FAILED_NO_CARD:
		case ACTIVATE_OFFER_FAILED_CARD_NOT_ELIGIBLE:
		case ACTIVATE_OFFER_FAILED_SERVER_ERROR:
		case ACTIVATE_OFFER_FAILED_CARD_REGISTERED_WITH_DIFFERENT_USER:
		case ACTIVATE_OFFER_FAILED_OFFER_ON_CARD_WITH_DIFFERENT_PLATFORM:
		case ACTIVATE_OFFER_FAILED_UNKNOWN:
			if (!isTopFragment()) {
				LFLog
						.assertFail(
								"NCCardLinkedOfferDetails",
								"Cannot show dialog, fragment is not on top");
			} else if (mAlertDialog != null && mAlertDialog.isShowing()) {
				LFLog.assertFail("NCCardLinkedOfferDetails",
						"Alert dialog is already showing");
			} else {
				AlertDialogListener listener = new AlertDialogListener();
				mAlertDialog = NCCardLinkedUIHelper.createActivateOfferFailedDialog(reason, activateOfferModel, payload.errorMessage,
																						getContext(), listener, listener);
				mAlertDialog.show();
			}
			break;
		default:
			LFLog.assertFail("NCCardLinkedOfferDetails", "Unhandled enum: "
					+ reason);
			break;
		}
	}

	/**
	 * Redeemed offers do not appear in this gallery, so both redeemed callbacks are empty.
	 */
	@Override
	public void onRedeemedOffersChanged(LBCardLinkedOffersDataBroker dataBroker, LBCardLinkedOffersReason reason, LBCardLinkedOffersDataBroker.ListenerPayload payload) {
	}

	@Override
	public void onRedeemedOffersNotChanged(LBCardLinkedOffersDataBroker dataBroker, LBCardLinkedOffersReason reason, LBCardLinkedOffersDataBroker.ListenerPayload payload) {
	}

	////////////// User Cards Delegate ///////////////////////////
	@Override
	public void onUserCardChanged(LBCardLinkedOffersDataBroker dataBroker,
			LBCardLinkedOffersReason reason,
			LBCardLinkedOffersDataBroker.ListenerPayload payload) {
		if (LFLog.isLogging(2)) {
			LFLog.v(TAG, LFReflectionUtils.getQualifiedCallingMethodName(this)
					+ ": reason=" + reason);
		}
		// Card changes other than a session clear reload the card UI with a possible network
		// update; a clear only hides progress. The TOS banner is checked in both cases.
		if (reason != LBCardLinkedOffersReason.CLEAR_SESSION_SUCCESS) {
			refreshCardUI();
		} else {
			hideProgress();
		}
		updateTOSUI();
	}

	@Override
	public void onUserCardNotChanged(LBCardLinkedOffersDataBroker dataBroker,
			LBCardLinkedOffersReason reason,
			LBCardLinkedOffersDataBroker.ListenerPayload payload) {
		if (LFLog.isLogging(2)) {
			LFLog.v(TAG, LFReflectionUtils.getQualifiedCallingMethodName(this)
					+ ": reason=" + reason);
		}
		// Session success or a session change during load refreshes cards. Add-card failures are
		// only logged here, and all other reasons are ignored.
		hideProgress();
		switch (reason) {
		case ESTABLISH_SESSION_SUCCESS:
		case LOAD_CARDS_FAILED_SESSION_CHANGED:
			refreshCardUI();
			break;
		case ADD_CARD_FAILED_INVALID_CARD_NUMBER:
		case ADD_CARD_FAILED_CARD_ALREADY_REGISTERED:
		case ADD_CARD_FAILED_SERVER_ERROR:
		case ADD_CARD_FAILED_CARD_LINKED_TO_OTHER_ACCOUNT:
		case ADD_CARD_FAILED_MAX_CARD_LIMIT_REACHED:
		case ADD_CARD_FAILED_UNKNOWN:
			LFLog.e(TAG, "Add card failed");
			break;

		default:
			// null op
		}
	}

	/////////////// Session Delegate ///////////////////////////////////
	@Override
	public void onSessionStatusChanged(
			LBCardLinkedOffersDataBroker dataBroker,
			LBCardLinkedOffersReason reason,
			LFUserAccountModel userAccount) {
		if (LFLog.isLogging(2)) {
			LFLog.v(TAG, LFReflectionUtils.getQualifiedCallingMethodName(this)
					+ ": reason=" + reason);
		}
		hideProgress();
		// Login tracking runs only for a session this fragment asked for. The session UI is
		// repainted for every reason, including unhandled ones.
		switch (reason) {
		case CLEAR_SESSION_SUCCESS:
			break;
		case ESTABLISH_SESSION_SUCCESS:
			if( mEstablishSessionInProgress) {
				mEstablishSessionInProgress = false;
				NCTrackingUtils.trackCardLinkedLogin(userAccount);
			}
			break;
		default:
			LFLog.assertFail("LBCardLinkedDataBroker", "Unhandled enum: " + reason);
			break;
		}
		updateSessionUI();
	}

	@Override
	public void onSessionStatusNotChanged(
			LBCardLinkedOffersDataBroker dataBroker,
			LBCardLinkedOffersReason reason,
			String errorMessage) {

		if (LFLog.isLogging(2)) {
			LFLog.v(TAG, LFReflectionUtils.getQualifiedCallingMethodName(this)
					+ ": reason=" + reason);
		}

		// Any not-changed reason ends a pending session attempt and is tracked as a failed login.
		if(mEstablishSessionInProgress) {
			mEstablishSessionInProgress = false;
			NCTrackingUtils.trackCardLinkedLoginFailed();
		}

		hideProgress();
		switch (reason) {
		// The toolbar switches to VERIFY even when the dialog cannot be shown because another
		// fragment is on top.
		case ESTABLISH_SESSION_FAILED_INCORRECT_PASSWORD:
			if (isTopFragment()) {
				showVerifyAccountAlertDialog();
			}
			updateToolbarButtonState(ToolbarButtonState.VERIFY);
			break;
		case ESTABLISH_SESSION_FAILED:
			showNoDataNoNetworkErrorMessage();
			break;
		default:
			LFLog.assertFail("LBCardLinkedDataBroker", "Unhandled enum: " + reason);
			break;
		}
	}

	/////////////// TOS Delegate ///////////////////////////////////
	@Override
	public void onTOSUpdate(LBCardLinkedOffersDataBroker dataBroker,
			LBCardLinkedOffersReason reason, LBCardLinkedOffersDataBroker.ListenerPayload payload) {
		/*
		 * TOS has nothing to do with normal behavior of the gallery. It comes
		 * into play when trying to activate an offer
		 */
	}

	/**
	 * Failures of TOS updates are not acted on in the gallery.
	 */
	@Override
	public void onTOSUpdateFailed(LBCardLinkedOffersDataBroker dataBroker,
			LBCardLinkedOffersReason reason, LBCardLinkedOffersDataBroker.ListenerPayload payload) {

	}

	///////////// Details Listener //////////////////////////
	@Override
	public void onDismissDetailsFragment() {
		// Only releases the reference and listener; unlike the other dismiss handlers it pops
		// nothing.
		if (mDetailsFragment != null) {
			mDetailsFragment.setListener(null);
			mDetailsFragment = null;
		}
	}

	/**
	 * Records at most one action per fragment instance, and empty actions are ignored. E.g. a
	 * scroll followed by an offer tap records only the scroll action.
	 */
	protected void trackFirstAction(String action) {
		if (!TextUtils.isEmpty(action) && TextUtils.isEmpty(mFirstAction)) {
			mFirstAction = action;

			HashMap<String,String> extraDetails = new HashMap<String,String>();
			extraDetails.put("firstAction", action);
			LBAnalyticsManager.getInstance().recordEvent("cliq.Act.firstAction",
					extraDetails, "firstAction");
		}
	}

	///////////////////// Account Event Listeners //////////////////
	protected void handleAccountLoginAndRegister() {
		// Repaints from the current account state, then asks for a session. The |= keeps the flag
		// set if an earlier attempt is still pending.
		updateSessionUI();
		boolean startedActivity = startSessionNetworkActivity();
		mEstablishSessionInProgress |= startedActivity;
		if (startedActivity) {
			showProgress();
		}
	}

	/**
	 * Registration and login events share handleAccountLoginAndRegister.
	 */
	private class AccountRegisterListener implements LMEventManager.LMEventListener {
		@Override
		public void onEvent(String eventType, Map<String, Object> payload) {
			if( LFLog.isLogging(2)) {
				LFLog.v(TAG,LFReflectionUtils.getQualifiedCallingMethodName(this));
			}
			handleAccountLoginAndRegister();
		}
	}

	private class AccountLoginListener implements LMEventManager.LMEventListener {
		@Override
		public void onEvent(String eventType, Map<String, Object> payload) {
			if( LFLog.isLogging(2)) {
				LFLog.v(TAG,LFReflectionUtils.getQualifiedCallingMethodName(this));
			}
			handleAccountLoginAndRegister();
		}
	}

	/**
	 * When the network comes back, errors are cleared and network work restarts, unless another
	 * fragment type is on top.
	 */
	private class ReachabilityChangedReachableListener implements LMEventManager.LMEventListener {
		@Override
		public void onEvent(String eventType, Map<String, Object> payload) {
			clearErrorsAndStartNetworkActivity();
		}
	}

	//////////////////// Dialog Listeners /////////////////////////
	private class NoNetworkAlertDialogListener implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
		/**
		 * Any button dismisses and frees the slot; onDismiss frees it too, so either path leaves
		 * mAlertDialog null.
		 */
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (mAlertDialog != null) {
				mAlertDialog.dismiss();
				mAlertDialog = null;
			}
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			mAlertDialog = null;
		}
	}

	/**
	 * The negative button dismisses; the positive button opens the login screen, the same as the
	 * login dialog. The slot is freed after either branch.
	 */
	private class VerifyAccountAlertDialogListener implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:
				mAlertDialog.dismiss();
				break;
			case DialogInterface.BUTTON_POSITIVE:
				showLoginFragment();
				break;
			default:
				LFLog.assertFail(TAG, "Unhandled alert dialog button: " + which);
				break;
			}
			mAlertDialog = null;
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			mAlertDialog = null;
		}

	}
	/**
	 * The positive button opens the add-card screen; the slot is freed after either branch.
	 */
	private class LinkCardAlertDialogListener implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:
				mAlertDialog.dismiss();
				break;
			case DialogInterface.BUTTON_POSITIVE:
				showLinkCardFragment();
				break;
			default:
				LFLog.assertFail(TAG, "Unhandled alert dialog button: " + which);
				break;
			}
			mAlertDialog = null;
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			mAlertDialog = null;
		}

	}
	/**
	 * Same as the verify dialog, with a null check before dismissing.
	 */
	private class LoginAlertDialogListener implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:
				if (mAlertDialog != null) {
					mAlertDialog.dismiss();
				}
				break;
			case DialogInterface.BUTTON_POSITIVE:
				showLoginFragment();
				break;
			default:
				LFLog.assertFail(TAG, "Unhandled alert dialog button: " + which);
				break;
			}
			mAlertDialog = null;
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			mAlertDialog = null;
		}

	}

	/**
	 * The positive button opens the TOS update screen; the offer that triggered it is not
	 * activated afterwards.
	 */
	private class MajorTOSAlertDialogListener implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:
				if (mAlertDialog != null) {
					mAlertDialog.dismiss();
				}
				break;
			case DialogInterface.BUTTON_POSITIVE:
				showTOSFragment();
				break;
			default:
				LFLog.assertFail(TAG, "Unhandled alert dialog button: " + which);
				break;
			}
			mAlertDialog = null;
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			mAlertDialog = null;
		}

	}

	/**
	 * Used for activation failure dialogs, where buttons only close the dialog; both callbacks
	 * just free the slot.
	 */
	private class AlertDialogListener implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
		@Override
		public void onDismiss(DialogInterface dialog) {
			mAlertDialog = null;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			mAlertDialog = null;
		}
	}

	/////////////////////// Fragment Listeners ///////////////////////////////
	private class ToolBarListener implements NCTextWithActionToolbar.NCTextWithActionToolbarListener {
		/**
		 * Clicks are ignored while the broker has network work running. PASSWORD_REQUIRED falls
		 * through to SESSION_REQUIRED, so both open the login screen. SETUP_COMPLETE opens the
		 * offers-on-card list.
		 */
		@Override
		public void onPrimaryActionClick(NCTextWithActionToolbar toolbar) {

			if (!mDataBroker.isBrokerNetworkActivityInProgress()) {
				AccountStatus accountStatus = getAccountStatusForUI();
				switch (accountStatus) {
				case PASSWORD_REQUIRED:

				case SESSION_REQUIRED:
					showLoginFragment();
					break;
				case CARD_REQUIRED:
					showLinkCardFragment();
					break;
				case SETUP_COMPLETE:
					showOffersOnCardFragment();
					break;
				default:
					LFLog.assertFail(TAG, "Unhandled enum: " + accountStatus);
					break;
				}
			}
		}

		@Override
		public void onSecondaryActionClick(NCTextWithActionToolbar toolbar) {
		}
	}

	/**
	 * Completion pops the login screen back to this gallery; the session itself is handled by the
	 * login event listener.
	 */
	private class LoginFragmentListener implements NCLoginFragment.NCLoginFragmentListener {

		@Override
		public void onLoginFragmentComplete(NCLoginFragment fragment) {
			onDismissLoginFragment();
		}

	}


	/**
	 * Completion pops the registration screen; the register event listener starts the session.
	 */
	private class RegisterFragmentListener implements NCRegisterFragment.NCRegisterFragmentListener {

		@Override
		public void onRegisterFragmentComplete(NCRegisterFragment fragment) {
			onDismissRegisterFragment();
		}

	}

	private class AddCardFragmentListener implements NCCardLinkedAddCardFragment.NCCardLinkedAddCardListener {

		@Override
		public void onCardLinkedAddCardComplete(NCCardLinkedAddCardFragment fragment) {
			// A fragment transaction while not resumed is avoided by deferring the pop to onStart
			// through mAddCardFragmentCompletedOnPause.
			if (!NCCardLinkedOffersGalleryOldSchoolFragment.this
					.isResumed()) {
				mAddCardFragmentCompletedOnPause = true;
			} else {
				onDismissAddCardFragment();
			}
		}
	}

	/**
	 * Completion pops the TOS update screen back to this gallery.
	 */
	private class UpdateTOSFragmentListener implements NCCardLinkedOffersUpdateTOSFragment.Listener {

		@Override
		public void onUpdateTOSFragmentComplete() {
			onDismissUpdateTOSFragment();
		}

	}

}
