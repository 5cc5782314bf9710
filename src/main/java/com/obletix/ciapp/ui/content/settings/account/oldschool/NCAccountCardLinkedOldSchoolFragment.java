/*
 * Shows the signed-in account's settings as a four-section table: email, card-linked credit cards,
 * savings cards and a logout button. It keeps that table current from two sources. Savings cards
 * and merchants come from the savings card offer manager, first from its cache in onSetupModel and
 * then from network loads whose results arrive as events. Card-linked cards come from a card
 * linked offers data broker, whose listener callbacks reset and redraw the table. The table view
 * calls back into the header, count, cell-type, item and bind methods, which all choose row
 * content from the same userHasLinkedCards and userHasAddedSavingsCard checks, so they must change
 * together. Taps push login, add-card, delete-card or available-cards fragments onto the legend
 * stack, and a progress view stays up while isLoadingFromNetwork reports work.
 */
package com.obletix.ciapp.ui.content.settings.account.oldschool;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obletix.ciapp.R;
import com.obletix.ciapp.manager.tracking.NCTrackingUtils;
import com.obletix.ciapp.ui.content.gallery.cardlinked.NCCardLinkedAddCardFragment;
import com.obletix.ciapp.ui.content.gallery.cardlinked.NCCardLinkedOffersDeleteCardFragment;
import com.obletix.ciapp.ui.content.settings.account.NCAccountFragment;
import com.obletix.ciapp.ui.content.settings.account.NCLoginFragment;
import com.obletix.ciapp.ui.content.settings.savingcard.availablecards.NCAvailableCardsFragment;
import com.obletix.ciapp.ui.content.settings.savingcard.deletecard.NCDeleteCardFragment;
import com.obletix.mobile.businesslogic.LBCardLinkedOffersDataBroker;
import com.obletix.mobile.businesslogic.LBCardLinkedOffersReason;
import com.obletix.mobile.businesslogic.LBSavingsCardUtils;
import com.obletix.mobile.businesslogic.LBUIUtils;
import com.obletix.mobile.businesslogic.manager.LBAnalyticsManager;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.account.LFUserAccountModel;
import com.obletix.mobile.foundation.model.savingscard.LFSavingsCardModel;
import com.obletix.mobile.foundation.util.LFReflectionUtils;
import org.apache.commons.collections.CollectionUtils;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.account.LMAccountManager;
import com.obletix.mobile.manager.event.LMEventManager;
import com.obletix.mobile.manager.reachability.LMReachabilityManager;
import com.obletix.mobile.manager.savingscard.LMSavingsCardOfferManager;
import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;
import com.obletix.mobile.ui.templates.fragment.LULegendFragment;
import com.obletix.mobile.ui.templates.table.LUTableCellTemplate;
import com.obletix.mobile.ui.templates.table.LUTableSectionHeaderTemplate;
import com.obletix.mobile.ui.templates.table.LUTableViewTemplate;

import java.util.Collections;
import java.util.Map;

/**
 * Fragment for Card Linked Offers account information in the Settings section for the old-school UI.
 */
public class NCAccountCardLinkedOldSchoolFragment extends NCAccountFragment
        implements LUTableViewTemplate.Listener,
                    NCDeleteCardFragment.NCDeleteCardFragmentListener,
                    NCLoginFragment.NCLoginFragmentListener,
                    NCCardLinkedAddCardFragment.NCCardLinkedAddCardListener,
                    NCCardLinkedOffersDeleteCardFragment.Listener,
                    LUTableViewTemplate.OnGetCellClassTypeListener {

    /**
     * Section indexes as the table view passes them in sectionIndex. getHeaderCount returns
     * SECTION_COUNT, so adding a section means raising the count and adding a case to every switch
     * on sectionIndex.
     */
    private static final int SECTION_EMAIL = 0;
    private static final int SECTION_CARD_LINKED_CARDS = 1;
    private static final int SECTION_SAVINGS_CARDS = 2;
    private static final int SECTION_LOGOUT = 3;
    private static final int SECTION_COUNT = 4;


    /**
     * Created in onSetupUI and added to mTableContainer. onDestroyView dereferences it without a
     * null check, so onSetupUI must have run before the view is destroyed.
     */
    private LUTableViewTemplate mTableView;
    private FrameLayout mTableContainer;
    /**
     * Fragments this one has pushed, or null. A non-null login, delete or add-card field makes the
     * matching show path skip a second push. The completion callbacks and cleanupFragments clear
     * them, and onRestoreLegendStack sets them again after a restore.
     */
    private NCLoginFragment mLoginFragment;
    private NCAvailableCardsFragment mAvailableCardsFragment;
    private NCDeleteCardFragment mDeleteCardFragment;
    private NCCardLinkedAddCardFragment mAddCardLinkedCardFragment;
    private NCCardLinkedOffersDeleteCardFragment mDeleteCardLinkedCardFragment;
    /**
     * Savings card and merchant data, null until an update method accepts a copy that has a
     * cacheDate. After that, userCards and merchants are never null, because the update methods
     * replace a null list with an empty one.
     */
    private LMSavingsCardOfferManager.UserCardData mUserCardData;
    private LMSavingsCardOfferManager.MerchantData mMerchantData;
    /**
     * Created in onRegisterEvents and dropped in onUnregisterEvents. The same instances must be
     * passed to unregister as were registered, so these fields are kept until then.
     */
    private UserCardLoadedEventListener mUserCardLoadedEventListener;
    private UserCardLoadFailedEventListener mUserCardLoadFailedEventListener;
    /**
     * Created in onSetupModel, so onSetupUI, startNetworkActivity and every row method that calls
     * getUserCards() depend on onSetupModel having run first.
     */
    private LBCardLinkedOffersDataBroker mCardLinkedDataBroker;
    private CardLinkedDataBrokerListener mCardLinkedDataBrokerListener;
    private AddCardEventListener mAddCardEventListener;
    private RemoveCardEventListener mRemoveCardEventListener;

    private MerchantsLoadedEventListener mMerchantsLoadedEventListener;
    private MerchantsLoadFailedEventListener mMerchantsLoadFailedEventListener;

    private UserLoginSuccessEventListener mUserLoginSuccessEventListener;
    private UserLogoutSuccessEventListener mUserLogoutSuccessEventListener;

    /**
     * Each is true from a load the manager accepted until its loaded or failed event arrives. Both
     * feed isLoadingFromNetwork.
     */
    private boolean mIsLoadingUserCards;
    private boolean mIsLoadingMerchants;

    /**
     * The dialog currently tracked, or null. Each dialog's listener clears its field. While
     * mVerifyLogoutAlertDialog is non-null, the logout event leaves closing this fragment to that
     * dialog.
     */
    private AlertDialog mVerifyAccountAlertDialog;
    private AlertDialog mVerifyLogoutAlertDialog;
    private AlertDialog mStoreRemovedAlertDialog;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRestoreLegendStack(LULegendFragment legendFragment, LUBaseFragment fragmentAboveInLegendStack) {
        // Re-links the fragment pushed above this one after the legend stack is restored, so
        // cleanupFragments() and the show* guards see it again. Fragments with a listener get it
        // re-attached.
        if (fragmentAboveInLegendStack != null) {
            if (fragmentAboveInLegendStack instanceof NCAvailableCardsFragment) {
                mAvailableCardsFragment = (NCAvailableCardsFragment) fragmentAboveInLegendStack;
            } else if (fragmentAboveInLegendStack instanceof NCDeleteCardFragment) {
                mDeleteCardFragment = (NCDeleteCardFragment) fragmentAboveInLegendStack;
                mDeleteCardFragment.setListener(this);
            } else if (fragmentAboveInLegendStack instanceof NCLoginFragment) {
                mLoginFragment = (NCLoginFragment) fragmentAboveInLegendStack;
                mLoginFragment.setListener(this);
            } else if (fragmentAboveInLegendStack instanceof NCCardLinkedAddCardFragment) {
                mAddCardLinkedCardFragment = (NCCardLinkedAddCardFragment) fragmentAboveInLegendStack;
                mAddCardLinkedCardFragment.setListener(this);
            } else if (fragmentAboveInLegendStack instanceof NCCardLinkedOffersDeleteCardFragment) {
                mDeleteCardLinkedCardFragment = (NCCardLinkedOffersDeleteCardFragment) fragmentAboveInLegendStack;
                mDeleteCardLinkedCardFragment.setListener(this);
            }
        }
    }

    @Override
    public void onSetupLegend(LULegendFragment legendFragment, LUBaseFragment topFragment) {
        // The title is set only while this fragment is on top, so a fragment pushed above keeps
        // its own title.
        if (this == topFragment) {
            legendFragment.setPrimaryTitle(getString(R.string.nc_account_oldschool_cardlinked_fragment_title));
        }
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nc_account_oldschool_cardlinked_fragment, container, false);
        mTableContainer = (FrameLayout) view.findViewById(R.id.table);

        // The table view itself is created and added to this container in onSetupUI().

        return view;
    }

    @Override
    protected void onSetupModel() {
        // Seeds the models from the manager's cache so the first table draw has data before any
        // network load ends. Cached data with no cacheDate is skipped here because the update
        // methods would reject it through assertFail. Models already held are not replaced.
        LMSavingsCardOfferManager cardManager = LMManagerFactory.getInstance().getSavingsCardOfferManager();
        if (mMerchantData == null) {
            LMSavingsCardOfferManager.MerchantData merchantData = cardManager.retrieveMerchants();
            if (merchantData != null) {
                if (merchantData.cacheDate != null) {
                    updateMerchantModelWithMerchantData(merchantData);
                }
            }
        }
        if (mUserCardData == null) {
            LMSavingsCardOfferManager.UserCardData userCardData = cardManager.retrieveUserCards(false);
            if (userCardData != null) {
                if (userCardData.cacheDate != null) {
                    updateUserCardModelWithCardData(userCardData);
                }
            }
        }

        // Each call makes a new broker. setupSessionStatus and setupUserCardModels prepare its
        // state before onSetupUI reads getUserCards() and startNetworkActivity starts the session.
        mCardLinkedDataBrokerListener = new CardLinkedDataBrokerListener();
        mCardLinkedDataBroker = new LBCardLinkedOffersDataBroker();
        mCardLinkedDataBroker.setListener(mCardLinkedDataBrokerListener);
        mCardLinkedDataBroker.setupSessionStatus();
        mCardLinkedDataBroker.setupUserCardModels();
    }

    @Override
    protected void onSetupUI() {


        // The table, its header class and its cell classes are all looked up from configuration
        // keys, and this fragment serves as both data source and cell-type provider.
        mTableView = LUTableViewTemplate.getInstance("mobile.ui.account.table", this);
        mTableView.setTableViewStyle(LUTableViewTemplate.TableViewStyle.SECTIONED);
        mTableView.setSectionHeaderClassType(LMClassUtils.getClassTypeFromConfigKey("mobile.ui.account.table.section.header"));
        mTableView.setOnGetCellClassTypeListener(this);
        mTableView.setListener(this);

        mTableContainer.addView(mTableView);
        mCardLinkedDataBroker.getUserCards();
        LBAnalyticsManager.getInstance().recordEvent("acc.Visit.status");

        // The first draw uses whatever cached data onSetupModel found. Network results redraw the
        // table later through the event and broker listeners.
        updateUI();
    }

    @Override
    protected void onRestoreFragmentState(Bundle savedInstanceState) {
        // Runs this check only when restoring from saved state. If the user is no longer logged
        // in, the listener is told the account fragment is done rather than showing an account
        // with no user.
        if (null != savedInstanceState) {
            boolean loggedIn = getAccountManager().isLoggedIn();
            if (!loggedIn) {
                dismissAccountFragment();
            }
        }
    }

    @Override
    protected void onRegisterEvents() {
        LMEventManager eventManager = LMManagerFactory.getInstance().getEventManager();

        mUserCardLoadedEventListener = new UserCardLoadedEventListener();
        mUserCardLoadFailedEventListener = new UserCardLoadFailedEventListener();
        mAddCardEventListener = new AddCardEventListener();
        mRemoveCardEventListener = new RemoveCardEventListener();

        mMerchantsLoadedEventListener = new MerchantsLoadedEventListener();
        mMerchantsLoadFailedEventListener = new MerchantsLoadFailedEventListener();

        mUserLoginSuccessEventListener = new UserLoginSuccessEventListener();
        mUserLogoutSuccessEventListener = new UserLogoutSuccessEventListener();

        // These eight event keys must match those in onUnregisterEvents exactly, or a listener
        // would stay registered after this fragment is gone.
        eventManager.register("event.s2c.cards.loaded", mUserCardLoadedEventListener);
        eventManager.register("event.s2c.load.cards.failed", mUserCardLoadFailedEventListener);
        eventManager.register("event.s2c.cards.added", mAddCardEventListener);
        eventManager.register("event.s2c.cards.removed", mRemoveCardEventListener);
        eventManager.register("event.s2c.merchants.loaded", mMerchantsLoadedEventListener);
        eventManager.register("event.s2c.load.merchants.failed", mMerchantsLoadFailedEventListener);
        eventManager.register("event.account.user.login", mUserLoginSuccessEventListener);
        eventManager.register("event.account.user.logout.completed", mUserLogoutSuccessEventListener);
    }

    @Override
    protected void onSetupCompleted() {
        // Loads start only once setup has finished, so the table, the broker and the event
        // listeners all exist before results can arrive.
        startNetworkActivity();
    }

    @Override
    public void onPopToTopByLegend(LULegendFragment legendFragment) {
        // Everything above this fragment has been popped, so the stale references are cleared and
        // detached first, letting the show paths push again.
        cleanupFragments();

        // Don't do anything unless we need to log in
        if (null == getAccountManager().getUserAccountModel()) {
            getListener().onAccountFragmentComplete(this);
        }
    }

    /**
     * Detaches this fragment as listener from each tracked child and forgets it, so no later
     * callback reaches this fragment. NCAvailableCardsFragment never gets a listener here, so it
     * is only forgotten.
     */
    private void cleanupFragments() {
        if (mLoginFragment != null) {
            mLoginFragment.setListener(null);
            mLoginFragment = null;
        }

        if (mDeleteCardFragment != null) {
            mDeleteCardFragment.setListener(null);
            mDeleteCardFragment = null;
        }

        if (mAddCardLinkedCardFragment != null) {
            mAddCardLinkedCardFragment.setListener(null);
            mAddCardLinkedCardFragment = null;
        }

        if (mDeleteCardLinkedCardFragment != null) {
            mDeleteCardLinkedCardFragment.setListener(null);
            mDeleteCardLinkedCardFragment = null;
        }

        mAvailableCardsFragment = null;
    }

    @Override
    public void onDestroyView() {
        // The progress view is hidden first so it does not outlive this view. The table and broker
        // listeners are then removed so callbacks stop reaching a destroyed view. super runs last.
        LBUIUtils.dismissProgressView();

        mTableView.setListener(null);
        mTableView.setOnGetCellClassTypeListener(null);
        mCardLinkedDataBroker.setListener(null);
        mCardLinkedDataBrokerListener = null;

        cleanupDialogs();
        cleanupFragments();

        super.onDestroyView();
    }

    /**
     * Each dialog is dismissed only if showing, and its field is nulled either way. Dismissing
     * runs the dialog's dismiss listener, so a showing verify-logout dialog also calls
     * dismissAccountFragment during teardown.
     */
    private void cleanupDialogs() {
        if (mVerifyAccountAlertDialog != null && mVerifyAccountAlertDialog.isShowing()) {
            mVerifyAccountAlertDialog.dismiss();
        }
        mVerifyAccountAlertDialog = null;

        if (mVerifyLogoutAlertDialog != null && mVerifyLogoutAlertDialog.isShowing()) {
            mVerifyLogoutAlertDialog.dismiss();
        }
        mVerifyLogoutAlertDialog = null;

        if (mStoreRemovedAlertDialog != null && mStoreRemovedAlertDialog.isShowing()) {
            mStoreRemovedAlertDialog.dismiss();
        }
        mStoreRemovedAlertDialog = null;
    }

    @Override
    protected void onUnregisterEvents() {
        LMEventManager eventManager = LMManagerFactory.getInstance().getEventManager();

        eventManager.unregister("event.s2c.cards.loaded", mUserCardLoadedEventListener);
        eventManager.unregister("event.s2c.load.cards.failed", mUserCardLoadFailedEventListener);
        eventManager.unregister("event.s2c.cards.added", mAddCardEventListener);
        eventManager.unregister("event.s2c.cards.removed", mRemoveCardEventListener);
        eventManager.unregister("event.s2c.merchants.loaded", mMerchantsLoadedEventListener);
        eventManager.unregister("event.s2c.load.merchants.failed", mMerchantsLoadFailedEventListener);
        eventManager.unregister("event.account.user.login", mUserLoginSuccessEventListener);
        eventManager.unregister("event.account.user.logout.completed", mUserLogoutSuccessEventListener);

        mUserLoginSuccessEventListener = null;
        mUserLogoutSuccessEventListener = null;

        mUserCardLoadedEventListener = null;
        mUserCardLoadFailedEventListener = null;
        mAddCardEventListener = null;
        mRemoveCardEventListener = null;
        mMerchantsLoadedEventListener = null;
        mMerchantsLoadFailedEventListener = null;
    }

    protected void updateUI() {
        // Passing true reloads the whole table, so every count, cell type and item is asked for
        // again from the current models.
        mTableView.reloadTableData(true);
    }

    protected void startNetworkActivity() {
        // Offline this does nothing, and the cached models and existing table stay as they are.
        // Online, all four loads are started and the progress view is shown if any is still
        // running. Example: merchant cache still valid and user card cache stale gives
        // mIsLoadingUserCards true and mIsLoadingMerchants false, so progress is shown.
        LMReachabilityManager reachabilityManager = LMManagerFactory.getInstance().getReachabilityManager();
        if (reachabilityManager.isActiveNetworkReachable()) {
            mIsLoadingUserCards = startLoadingUserCards();
            mIsLoadingMerchants = startLoadingMerchants();

            establishCardLinkedSession();
            startLoadingCardLinkedCards();

            if (isLoadingFromNetwork()) {
                LBUIUtils.showProgressView(getString(R.string.progress_loading), getActivity());
            }
        }
    }

    protected synchronized boolean isLoadingFromNetwork() {
        // True while any user card or merchant load, the broker's session setup, or its card model
        // update is in progress. Every progress dismissal goes through this check.
        return mIsLoadingUserCards || mIsLoadingMerchants || mCardLinkedDataBroker.isEstablishSessionInProgress() || mCardLinkedDataBroker.isUserCardModelsUpdateInProgress();
    }

    protected boolean startLoadingMerchants() {
        boolean startedTask = false;
        LMManagerFactory managerFactory = LMManagerFactory.getInstance();

        // A held merchant model that isCacheStillValid accepts for the configured reload interval
        // means no load. A null model always asks the manager to load. The return value is true
        // only when loadMerchants() accepted the request.
        if (mMerchantData != null) {
            final long reloadInterval = managerFactory.getConfigurationManager().getLongValueForKey("mobile.ui.savingscard.merchant.reload.interval");
            if (LBSavingsCardUtils.isCacheStillValid(mMerchantData.cacheDate, reloadInterval, getCurrentTimeMillis())) {
                startedTask = false;
            } else {
                startedTask = true;
            }
        } else {
            startedTask = true;
        }

        if (startedTask) {
            LMSavingsCardOfferManager savingsCardOfferManager = managerFactory.getSavingsCardOfferManager();
            startedTask = savingsCardOfferManager.loadMerchants();
            // When the manager refuses, the failure is logged through assertFail and progress is
            // dismissed if nothing else runs. This check runs before the caller stores false in
            // mIsLoadingMerchants, so it sees the flag's earlier value.
            if (!startedTask) {
                LFLog.assertFail("NCAccount", "LMSavingsCardOfferManager cannot loadMerchants()");
                dismissProgressViewIfNoNetworkActivity();
            }
        }

        return startedTask;
    }

    protected boolean startLoadingUserCards() {
        boolean startedTask = false;
        LMManagerFactory managerFactory = LMManagerFactory.getInstance();

        // Same decision as startLoadingMerchants, but using the user card model and the user card
        // reload interval key.
        if (mUserCardData != null) {
            final long reloadInterval = managerFactory.getConfigurationManager().getLongValueForKey("mobile.ui.savingscard.user.card.reload.interval");
            if (LBSavingsCardUtils.isCacheStillValid(mUserCardData.cacheDate, reloadInterval, getCurrentTimeMillis())) {
                startedTask = false;
            } else {
                startedTask = true;
            }
        } else {
            startedTask = true;
        }

        if (startedTask) {
            LMSavingsCardOfferManager savingsCardOfferManager = managerFactory.getSavingsCardOfferManager();
            startedTask = savingsCardOfferManager.loadUserCards();
            if (!startedTask) {
                LFLog.assertFail("NCAccount", "LMSavingsCardOfferManager cannot loadUserCards()");
                dismissProgressViewIfNoNetworkActivity();
            }
        }

        return startedTask;
    }

    /**
     * Protected so a subclass can replace how the session starts. startNetworkActivity ignores
     * this result and reads the broker's in-progress flag instead.
     */
    protected boolean establishCardLinkedSession() {
        return mCardLinkedDataBroker.startEstablishSession();
    }

    /**
     * Also used by resetCLOEUI, where a true result shows the progress view.
     */
    protected boolean startLoadingCardLinkedCards() {
        return mCardLinkedDataBroker.startUserCardModelUpdates();
    }

    protected void updateMerchantModelWithMerchantData(LMSavingsCardOfferManager.MerchantData merchantData) {
        // Null data or data without a cacheDate is rejected through assertFail and leaves the
        // current model untouched.
        boolean isValid = true;

        if (null == merchantData) {
            LFLog.assertFail("NCAccount", "merchantData for updateMerchantModelWithMerchantData cannot be null");
            isValid = false;
        } else if (null == merchantData.cacheDate) {
            LFLog.assertFail("NCAccount", "merchantData.cacheDate for updateMerchantModelWithMerchantData cannot be null");
            isValid = false;
        }

        if (isValid) {
            // An empty list stands in for null so the count and row methods can call size()
            // safely.
            if (null == merchantData.merchants) {
                merchantData.merchants = Collections.emptyList();
            }

            // After either model changes, merchant filtering and both sorts run again against both
            // models. That decides whether the savings add-button row exists and keeps rows in
            // merchant-name order. mUserCardData can still be null here when merchants arrive
            // first.
            mMerchantData = merchantData;
            LBSavingsCardUtils.filterMerchantsThatUserCanAddCards(mMerchantData, mUserCardData);
            LBSavingsCardUtils.sortMerchantsByMerchantName(mMerchantData);
            LBSavingsCardUtils.sortUserCardsByMerchantName(mUserCardData);
        }
    }

    protected void updateUserCardModelWithCardData(LMSavingsCardOfferManager.UserCardData cardData) {
        boolean isValid = true;

        // Same checks and null-list handling as updateMerchantModelWithMerchantData, applied to
        // the user card data.
        if (null == cardData) {
            LFLog.assertFail("NCAccount", "cardData for updateUserCardModelWithCardData cannot be null");
            isValid = false;
        } else if (null == cardData.cacheDate) {
            LFLog.assertFail("NCAccount", "cardData.cacheDate for updateUserCardModelWithCardData cannot be null");
            isValid = false;
        }

        if (isValid) {
            if (null == cardData.userCards) {
                cardData.userCards = Collections.<LFSavingsCardModel>emptyList();
            }

            // The same filter and sorts run here because the merchants a user can add depend on
            // the cards they already hold.
            mUserCardData = cardData;
            LBSavingsCardUtils.filterMerchantsThatUserCanAddCards(mMerchantData, mUserCardData);
            LBSavingsCardUtils.sortMerchantsByMerchantName(mMerchantData);
            LBSavingsCardUtils.sortUserCardsByMerchantName(mUserCardData);
        }
    }

    /**
     * Re-creates the broker's session and card models, redraws the table from them, then starts a
     * card model update. The progress view is shown only if that update actually began.
     */
    private void resetCLOEUI() {
        mCardLinkedDataBroker.setupSessionStatus();
        mCardLinkedDataBroker.setupUserCardModels();
        updateUI();
        if (startLoadingCardLinkedCards()) {
            LBUIUtils.showProgressView(getString(R.string.progress_loading), getActivity());
        }
    }

    /**
     * Protected so a subclass can supply another clock for the cache-validity checks.
     */
    protected long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    private boolean verifyPasswordRequired() {
        LMAccountManager accountManager = getAccountManager();
        // True only when an account model exists and holds no password. With no account model it
        // is false, so the add-card button goes straight to the add fragment.
        boolean isVerifyPasswordRequired = (accountManager.getUserAccountModel() != null && accountManager.getUserAccountModel().getPassword() == null);

        return isVerifyPasswordRequired;
    }

    @Override
    public boolean onPrimaryActivationForCell(LUTableViewTemplate table, LUTableCellTemplate cell, int sectionIndex, int index) {
        boolean isEventHandled = true;

        // Only real card rows are handled, because the index check excludes the add-button row.
        // Example: 3 savings cards with merchants available gives 4 rows, and tapping index 3
        // returns false. A delete fragment that is already tracked also returns false, so repeated
        // taps push only one.
        if (SECTION_SAVINGS_CARDS == sectionIndex
                && userHasAddedSavingsCard()
                && index < mUserCardData.userCards.size()) {
            if (null == mDeleteCardFragment) {
                LFSavingsCardModel savingsCardModel = mUserCardData.userCards.get(index);
                mDeleteCardFragment = NCDeleteCardFragment.getInstance(savingsCardModel);
                mDeleteCardFragment.setListener(this);
                getLegendFragment().pushFragment(mDeleteCardFragment, true, false);
            } else {
                isEventHandled = false;
            }
        } else if (SECTION_CARD_LINKED_CARDS == sectionIndex
                && userHasLinkedCards()
                && index < mCardLinkedDataBroker.getUserCards().userCards.size()) {
            // This path returns false when a delete fragment is already tracked or the index is
            // out of range.
            isEventHandled = showDeleteCardLinkedCardFragment(index);
        } else {
            isEventHandled = false;
        }

        return isEventHandled;
    }

    @Override
    public void onSecondaryActivationForCell(LUTableViewTemplate table, LUTableCellTemplate cell, int sectionIndex, int index) {
        // No op
    }

    @Override
    public void onTertiaryActivationForCell(LUTableViewTemplate table, LUTableCellTemplate cell, int sectionIndex, int index) {
        // No op
    }



    @Override
    public boolean onPrimaryActivationForSectionHeader(LUTableViewTemplate table, LUTableSectionHeaderTemplate header, int index) {
        // No op
        return false;
    }


    @Override
    public void bindHeaderView(LUTableViewTemplate table, LUTableSectionHeaderTemplate header, int index) {
        // The cast relies on getHeaderItem always returning a SectionHeaderItem. For an index
        // outside the four sections, its text is null.
        SectionHeaderItem sectionHeaderItem = (SectionHeaderItem) getHeaderItem(table, index);
        header.setSectionTitle(sectionHeaderItem.getSectionText());
    }

    @Override
    public Object getHeaderItem(LUTableViewTemplate table, int index) {
        String sectionText = null;

        switch (index) {
            case SECTION_EMAIL: {
                sectionText = getString(R.string.nc_account_oldschool_fragment_email_label);
            } break;
            case SECTION_CARD_LINKED_CARDS: {
                sectionText = getString(R.string.nc_account_oldschool_fragment_my_credit_cards);
            } break;
            case SECTION_SAVINGS_CARDS: {
                sectionText = getString(R.string.nc_account_oldschool_fragment_my_savings_cards);
            } break;
            case SECTION_LOGOUT: {
                sectionText = getString(R.string.nc_account_oldschool_fragment_logout);
            } break;
        }

        return new SectionHeaderItem(sectionText);
    }

    @Override
    public int getHeaderCount(LUTableViewTemplate table) {
        return SECTION_COUNT;
    }

    @Override
    public boolean isHeaderEnabled(LUTableViewTemplate table, int position) {
        // Section headers are never enabled for selection.
        return false;
    }

    @Override
    public void bindCellView(LUTableViewTemplate table, LUTableCellTemplate cell, int sectionIndex, int index) {
        // Each branch must agree with getCellCount and getCellLayoutClassType, so button rows
        // receive the button cell class. The card-linked branches cast without an instanceof
        // check, so the button-cell configuration key must map to
        // NCAccountCardLinkedOldSchoolButtonCell.
        switch (sectionIndex) {
            case SECTION_EMAIL: {
                cell.setPrimaryText((String) getCellItem(table, sectionIndex, index));
            } break;
            case SECTION_CARD_LINKED_CARDS: {
                // With no linked cards, getCellCount gives two rows: index 0 is the placeholder
                // text and index 1 is the add button.
                if (!userHasLinkedCards()) {
                    if (0 == index) {
                        cell.setPrimaryText((String) getCellItem(table, sectionIndex, index));
                    } else {
                        ButtonItem buttonItem = (ButtonItem)getCellItem(table, sectionIndex, index);
                        NCAccountCardLinkedOldSchoolButtonCell buttonCell = (NCAccountCardLinkedOldSchoolButtonCell) cell;
                        buttonCell.setButtonText(buttonItem.getButtonText());
                        buttonCell.setButtonClickListener(new AddCardLinkedCardButtonClickListener());
                    }
                } else if (index < mCardLinkedDataBroker.getUserCards().userCards.size()) {
                    cell.setPrimaryText(mCardLinkedDataBroker.getUserCards().userCards.get(index).getFriendlyCardAndNumberDisplayName());
                } else {
                    ButtonItem buttonItem = (ButtonItem)getCellItem(table, sectionIndex, index);
                    NCAccountCardLinkedOldSchoolButtonCell buttonCell = (NCAccountCardLinkedOldSchoolButtonCell) cell;
                    buttonCell.setButtonText(buttonItem.getButtonText());
                    buttonCell.setButtonClickListener(new AddCardLinkedCardButtonClickListener());
                }
            } break;
            case SECTION_SAVINGS_CARDS: {
                // With no savings cards, index 0 shows the placeholder and index 1 the add-savings
                // button. The placeholder text comes straight from resources, not from
                // getCellItem.
                if (!userHasAddedSavingsCard()) {
                    if (0 == index) {
                        cell.setPrimaryText(getString(R.string.nc_account_oldschool_fragment_no_card_added));
                    } else {
                        if (cell instanceof NCAccountCardLinkedOldSchoolButtonCell) {
                            ButtonItem buttonItem = (ButtonItem)getCellItem(table, sectionIndex, index);
                            NCAccountCardLinkedOldSchoolButtonCell buttonCell = (NCAccountCardLinkedOldSchoolButtonCell) cell;
                            buttonCell.setButtonText(buttonItem.getButtonText());
                            buttonCell.setButtonClickListener(new AddSavingsCardButtonClickListener());
                        }
                    }
                } else if (index < mUserCardData.userCards.size()) {
                    LFSavingsCardModel cardModel = mUserCardData.userCards.get(index);
                    cell.setPrimaryText(cardModel.getMerchant().getMerchantName());
                } else {
                    // Add button
                    if (cell instanceof NCAccountCardLinkedOldSchoolButtonCell) {
                        ButtonItem buttonItem = (ButtonItem)getCellItem(table, sectionIndex, index);
                        NCAccountCardLinkedOldSchoolButtonCell buttonCell = (NCAccountCardLinkedOldSchoolButtonCell) cell;
                        buttonCell.setButtonText(buttonItem.getButtonText());
                        buttonCell.setButtonClickListener(new AddSavingsCardButtonClickListener());
                    }
                }
            } break;
            case SECTION_LOGOUT: {
                if (cell instanceof NCAccountCardLinkedOldSchoolButtonCell) {
                    ButtonItem buttonItem = (ButtonItem)getCellItem(table, sectionIndex, index);
                    NCAccountCardLinkedOldSchoolButtonCell buttonCell = (NCAccountCardLinkedOldSchoolButtonCell) cell;
                    buttonCell.setButtonText(buttonItem.getButtonText());
                    buttonCell.setButtonClickListener(new LogoutButtonClickListener());
                }
            } break;
        }
    }

    @Override
    public Object getCellItem(LUTableViewTemplate table, int sectionIndex, int index) {
        Object item = null;

        // Text rows yield a String, card rows their model and button rows a ButtonItem.
        // bindCellView casts to these types, so the two methods must stay in step.
        switch (sectionIndex) {
            case SECTION_EMAIL: {
                item = getUserEmail();
            } break;
            case SECTION_CARD_LINKED_CARDS: {
                if (!userHasLinkedCards() && 0 == index) {
                    item = getString(R.string.nc_account_oldschool_fragment_no_credit_card_added);
                } else if (userHasLinkedCards() && index < mCardLinkedDataBroker.getUserCards().userCards.size()) {
                    item = mCardLinkedDataBroker.getUserCards().userCards.get(index);
                } else {
                    item = new ButtonItem(getString(R.string.nc_account_oldschool_fragment_add_credit_card));
                }
            } break;
            case SECTION_SAVINGS_CARDS: {
                if (!userHasAddedSavingsCard()) {
                    if (0 == index) {
                        item = getString(R.string.nc_account_oldschool_fragment_no_card_added);
                    } else {
                        item = new ButtonItem(getString(R.string.nc_account_oldschool_fragment_add_savings_card));
                    }
                } else if (index < mUserCardData.userCards.size()) {
                    item = mUserCardData.userCards.get(index);
                } else {
                    // Add button
                    item = new ButtonItem(getString(R.string.nc_account_oldschool_fragment_add_savings_card));
                }
            } break;
            case SECTION_LOGOUT: {
                item = new ButtonItem(getString(R.string.nc_account_oldschool_fragment_logout));
            } break;

            default: {
                // The assert fires only when assertions are enabled. Otherwise null is returned
                // for an unknown section.
                assert false : "Section index out of bounds:  " + sectionIndex;
            } break;
        }

        return item;
    }

    @Override
    public int getCellCount(LUTableViewTemplate table, int sectionIndex) {
        int count = 0;

        // Examples: no linked cards gives 2 rows (placeholder and button), and 3 linked cards
        // gives 3 rows with no add button. Savings with 2 cards gives 3 rows when merchants are
        // non-empty and 2 when they are empty.
        switch (sectionIndex) {
            case SECTION_EMAIL: {
                count = 1;
            } break;
            case SECTION_CARD_LINKED_CARDS: {
                if (userHasLinkedCards()) {
                    count = mCardLinkedDataBroker.getUserCards().userCards.size();
                } else {
                    count = 2; // Add button or no cards added
                }
            } break;
            case SECTION_SAVINGS_CARDS: {
                if (!userHasAddedSavingsCard()) {
                    count = 2; // Add button or no cards added
                } else {
                    count = mUserCardData.userCards.size();
                    count += (savingsCardsAvailable() ? 1 : 0);// Add button is added to count
                }
            } break;
            case SECTION_LOGOUT: {
                count = 1;
            } break;
        }

        return count;
    }

    @Override
    public boolean isCellEnabled(LUTableViewTemplate table, int sectionIndex, int index) {
        // Only rows holding an actual card are enabled, which matches onPrimaryActivationForCell.
        // Example: 2 savings cards plus the add button enables indexes 0 and 1, not 2. Email,
        // logout and placeholder rows are never enabled.
        return (SECTION_SAVINGS_CARDS == sectionIndex && userHasAddedSavingsCard())
                ? index < mUserCardData.userCards.size() :
                (SECTION_CARD_LINKED_CARDS == sectionIndex && userHasLinkedCards())
                        ? index < mCardLinkedDataBroker.getUserCards().userCards.size() : false;
    }

    @Override
    public void onRequestDeleteCell(LUTableViewTemplate tableView, LUTableCellTemplate cell, int sectionIndex, int index) {

    }

    @Override
    public void onTableViewBeginScroll(LUTableViewTemplate tableView) {

    }

    @Override
    public Class<? extends LUTableCellTemplate> getCellLayoutClassType(LUTableViewTemplate table, int sectionIndex, int index) {
        String classTypeConfigKey = null;

        // When linked cards exist, every row uses the linked-card cell, which matches getCellCount
        // giving no button row in that case.
        switch (sectionIndex) {
            case SECTION_EMAIL: {
                classTypeConfigKey = "mobile.ui.account.table.text.cell";
            } break;
            case SECTION_CARD_LINKED_CARDS: {
                if (userHasLinkedCards()) {
                    classTypeConfigKey = "mobile.ui.account.table.linked.card.cell";
                } else if (0 == index) {
                    classTypeConfigKey = "mobile.ui.account.table.text.cell";
                } else {
                    classTypeConfigKey = "mobile.ui.account.table.button.cell";
                }
            } break;
            case SECTION_SAVINGS_CARDS: {
                if (!userHasAddedSavingsCard()) {
                    if (0 == index) {
                        classTypeConfigKey = "mobile.ui.account.table.text.cell";
                    } else {
                        classTypeConfigKey = "mobile.ui.account.table.button.cell";
                    }
                } else if (index < mUserCardData.userCards.size()) {
                    classTypeConfigKey = "mobile.ui.account.table.savings.card.cell";
                } else {
                    // Add button
                    classTypeConfigKey = "mobile.ui.account.table.button.cell";
                }
            } break;
            case SECTION_LOGOUT: {
                classTypeConfigKey = "mobile.ui.account.table.button.cell";
            } break;
        }

        return LMClassUtils.getClassTypeFromConfigKey(classTypeConfigKey);
    }

    private void dismissAccountFragment() {
        // The listener may be null, in which case nothing is notified.
        NCAccountFragmentListener listener = getListener();
        if (listener != null) {
            listener.onAccountFragmentComplete(NCAccountCardLinkedOldSchoolFragment.this);
        }
    }
    @Override
    public void onLoginFragmentComplete(NCLoginFragment fragment) {
        // Pops the login fragment and forgets it so a later verify alert can push a new one.
        // Reloading after login is left to UserLoginSuccessEventListener.
        getLegendFragment().popFragment(true);
        mLoginFragment = null;
    }

    @Override
    public void onDeleteCardFragmentComplete(NCDeleteCardFragment fragment) {
        // Pop the delete card fragment
        getLegendFragment().popFragment(true);
        // Forgetting the reference lets the next card tap push a new delete fragment. Table
        // refreshes come from the card event listeners, not from here.
        mDeleteCardFragment = null;
    }

    @Override
    public void onCardLinkedAddCardComplete(NCCardLinkedAddCardFragment fragment) {

        // Pop our add card fragment and move on
        getLegendFragment().popFragment(true);
        // Same pop-and-forget pattern, which re-enables showAddCardLinkedCardFragment.
        mAddCardLinkedCardFragment = null;

    }

    @Override
    public void onSuccessRemoveCard(NCCardLinkedOffersDeleteCardFragment fragment) {

        // Pop the delete card fragment
        getLegendFragment().popFragment(true);
        // Clearing this lets showDeleteCardLinkedCardFragment push again. The linked-card rows are
        // redrawn from broker callbacks.
        mDeleteCardLinkedCardFragment = null;

    }

    private void dismissProgressViewIfNoNetworkActivity() {
        // Called after each load or session step ends, so the progress view goes away only once
        // all four kinds of work in isLoadingFromNetwork are finished.
        if (!isLoadingFromNetwork()) {
            LBUIUtils.dismissProgressView();
        }
    }

    private boolean userHasAddedSavingsCard() {
        // False when the model is null or has no cards. This choice switches the savings section
        // between its two-row empty layout and its card rows.
        return null != mUserCardData && !CollectionUtils.isEmpty(mUserCardData.userCards);
    }

    private boolean userHasLinkedCards() {
        // False when the broker has no user card model or its list is empty.
        return mCardLinkedDataBroker.getUserCards() != null &&
                CollectionUtils.isNotEmpty(mCardLinkedDataBroker.getUserCards().userCards);
    }

    private boolean savingsCardsAvailable() {
        // Decides whether the savings section gets its trailing add-button row when the user
        // already has cards.
        return mMerchantData != null && CollectionUtils.isNotEmpty(mMerchantData.merchants);
    }

    private boolean showLoginFragment() {
        boolean shown = false;

        // Returns true only if a new login fragment was pushed. An already tracked one suppresses
        // the push.
        if (null == mLoginFragment) {
            mLoginFragment = NCLoginFragment.getInstance();
            mLoginFragment.setListener(this);
            getLegendFragment().pushFragment(mLoginFragment, true, false);
            shown = true;
        }

        return shown;
    }

    private boolean showAddCardLinkedCardFragment() {
        boolean shown = false;

        // Returns true only if a new add fragment was pushed.
        if (mAddCardLinkedCardFragment == null) {
            mAddCardLinkedCardFragment = NCCardLinkedAddCardFragment.getInstance();
            mAddCardLinkedCardFragment.setListener(NCAccountCardLinkedOldSchoolFragment.this);
            getLegendFragment().pushFragment(mAddCardLinkedCardFragment, true, false);
            shown = true;
        }

        return shown;
    }

    private boolean showDeleteCardLinkedCardFragment(final int cardLinkedCardIndex) {

        boolean shown = false;

        if (null == mDeleteCardLinkedCardFragment) {
            // A negative index, a missing card model or an index past the end returns false
            // without pushing.
            if (cardLinkedCardIndex >= 0
                    && mCardLinkedDataBroker.getUserCards() != null
                    && cardLinkedCardIndex < mCardLinkedDataBroker.getUserCards().userCards.size()) {
                mDeleteCardLinkedCardFragment = NCCardLinkedOffersDeleteCardFragment.getInstance(mCardLinkedDataBroker.getUserCards().userCards.get(cardLinkedCardIndex));
                mDeleteCardLinkedCardFragment.setListener(NCAccountCardLinkedOldSchoolFragment.this);
                getLegendFragment().pushFragment(mDeleteCardLinkedCardFragment, true, false);
                shown = true;
            }
        }

        return shown;
    }

    private void showVerifyAccountAlert() {
        // A second verify alert while one is showing is reported through assertFail and not shown.
        if (mVerifyAccountAlertDialog != null && mVerifyAccountAlertDialog.isShowing()) {
            LFLog.assertFail("NCCardLinkedOffersGallery", "VerifyAccount alert dialog is already showing");
            return;
        }

        // One listener serves both buttons and the dismiss event, so every way the dialog closes
        // clears mVerifyAccountAlertDialog.
        NCAccountCardLinkedOldSchoolFragment.VerifyAccountAlertDialogListener dialogListener = new NCAccountCardLinkedOldSchoolFragment.VerifyAccountAlertDialogListener();

        mVerifyAccountAlertDialog = new AlertDialog.Builder(this.getContext())
                .setTitle(R.string.nc_account_oldschool_cardlinked_fragment_title)
                .setMessage(R.string.nc_account_oldschool_cardlinked_fragment_verify_account_alert_message)
                .setPositiveButton(R.string.nc_account_oldschool_cardlinked_fragment_button_verify_account, dialogListener)
                .setNegativeButton(R.string.lu_dialog_button_cancel, dialogListener)
                .create();
        mVerifyAccountAlertDialog.setOnDismissListener(dialogListener);
        mVerifyAccountAlertDialog.show();
    }

    private void showVerifyLogoutAlert() {
        if (mVerifyLogoutAlertDialog != null && mVerifyLogoutAlertDialog.isShowing()) {
            LFLog.assertFail("NCCardLinkedOffersGallery", "CLIQ session failed alert dialog is already showing");
            return;
        }

        // The alert is shown only when this fragment is on top. Otherwise no dialog is created and
        // the field stays null, so a logout event would close the fragment directly.
        if (isTopFragment()) {
            NCAccountCardLinkedOldSchoolFragment.VerifyLogoutAccountAlertDialogListener dialogListener = new NCAccountCardLinkedOldSchoolFragment.VerifyLogoutAccountAlertDialogListener();

            // The dialog's only button is the negative one, labelled OK. Any way it closes ends in
            // dismissAccountFragment through the listener.
            mVerifyLogoutAlertDialog = new AlertDialog.Builder(this.getContext())
                    .setTitle(R.string.nc_account_oldschool_cardlinked_fragment_title)
                    .setMessage(R.string.nc_account_oldschool_cardlinked_fragment_verify_logged_out_alert_message)
                    .setNegativeButton(R.string.lu_dialog_button_ok, dialogListener)
                    .create();
            mVerifyLogoutAlertDialog.setOnDismissListener(dialogListener);
            mVerifyLogoutAlertDialog.show();
        }
    }

    protected boolean showStoreRemovedAlertDialog() {
        // A new dialog is built only when none is showing. The method returns true whether it
        // built a new one or left the current one in place.
        if (mStoreRemovedAlertDialog == null || !mStoreRemovedAlertDialog.isShowing()) {
            NCAccountCardLinkedOldSchoolFragment.StoreRemovedAlertDialogListener dialogListener = new NCAccountCardLinkedOldSchoolFragment.StoreRemovedAlertDialogListener();
            mStoreRemovedAlertDialog = new AlertDialog.Builder(this.getContext())
                    .setTitle(R.string.nc_account_oldschool_fragment_store_removed_alert_title)
                    .setMessage(R.string.nc_account_oldschool_fragment_store_removed_alert_message)
                    .setPositiveButton(R.string.lu_dialog_button_ok, dialogListener)
                    .create();
            mStoreRemovedAlertDialog.setOnDismissListener(dialogListener);
            mStoreRemovedAlertDialog.show();
        }

        return true;
    }

    private String getUserEmail() {
        LMAccountManager accountManager = getAccountManager();
        LFUserAccountModel userAccountModel = accountManager.getUserAccountModel();

        // An empty string is shown when no account model exists.
        return userAccountModel != null ? userAccountModel.getUserEmail() : "";
    }

    private LMAccountManager getAccountManager() {
        return LMManagerFactory.getInstance().getAccountManager();
    }

    /**
     * Row model returned by getHeaderItem and read by bindHeaderView.
     */
    class SectionHeaderItem {
        private String mSectionText;

        public SectionHeaderItem(final String sectionText) {
            mSectionText = sectionText;
        }

        public String getSectionText() {
            return mSectionText;
        }
    }

    /**
     * Marks a button row for bindCellView and carries its label.
     */
    class ButtonItem {
        private String mButtonText;

        public ButtonItem(final String buttonText) {
            mButtonText = buttonText;
        }

        public String getButtonText() {
            return mButtonText;
        }
    }

    class UserCardLoadFailedEventListener implements LMEventManager.LMEventListener {

        @Override
        public void onEvent(String eventType, Map<String, Object> event) {
            // The flag is cleared before the check so progress can go away once the other work is
            // done. The model and table are left as they were.
            mIsLoadingUserCards = false;
            dismissProgressViewIfNoNetworkActivity();
        }

    }

    class UserCardLoadedEventListener implements LMEventManager.LMEventListener {

        @Override
        public void onEvent(String eventType, Map<String, Object> event) {
            mIsLoadingUserCards = false;
            dismissProgressViewIfNoNetworkActivity();

            // The payload is read from this map key. Null data or data without a cacheDate is
            // rejected through assertFail, but the table is still redrawn.
            LMSavingsCardOfferManager.UserCardData cardData = (LMSavingsCardOfferManager.UserCardData) event.get("event.s2c.data.key.cards.data");
            updateUserCardModelWithCardData(cardData);
            updateUI();
        }

    }

    class RemoveCardEventListener implements LMEventManager.LMEventListener {

        @Override
        public void onEvent(String eventType, Map<String, Object> event) {

            // Re-reads both models from the manager rather than from the event payload. Merchants
            // are reloaded too because merchant filtering depends on the user's cards.
            LMSavingsCardOfferManager savingsCardManager = LMManagerFactory.getInstance()
                    .getSavingsCardOfferManager();

            LMSavingsCardOfferManager.UserCardData userCards = savingsCardManager.retrieveUserCards(false);
            updateUserCardModelWithCardData(userCards);

            LMSavingsCardOfferManager.MerchantData merchantData = savingsCardManager.retrieveMerchants();
            updateMerchantModelWithMerchantData(merchantData);

            updateUI();

        }

    }

    class AddCardEventListener implements LMEventManager.LMEventListener {

        @Override
        public void onEvent(String eventType, Map<String, Object> event) {

            // Only user cards are re-read. updateUserCardModelWithCardData already re-filters and
            // re-sorts the current merchant model.
            LMSavingsCardOfferManager.UserCardData userCards = LMManagerFactory.getInstance().getSavingsCardOfferManager().retrieveUserCards(false);
            updateUserCardModelWithCardData(userCards);
            updateUI();

        }

    }

    class MerchantsLoadFailedEventListener implements LMEventManager.LMEventListener {

        @Override
        public void onEvent(String eventType, Map<String, Object> event) {
            mIsLoadingMerchants = false;
            dismissProgressViewIfNoNetworkActivity();
        }

    }

    class MerchantsLoadedEventListener implements LMEventManager.LMEventListener {

        @Override
        public void onEvent(String eventType, Map<String, Object> event) {
            // Same pattern as the user card events: clear the flag, check progress, then apply the
            // payload under its key and redraw.
            mIsLoadingMerchants = false;
            dismissProgressViewIfNoNetworkActivity();

            LMSavingsCardOfferManager.MerchantData data = (LMSavingsCardOfferManager.MerchantData) event.get("event.s2c.data.key.merchants");
            updateMerchantModelWithMerchantData(data);
            updateUI();
        }

    }

    class UserLoginSuccessEventListener implements LMEventManager.LMEventListener {

        @Override
        public void onEvent(String eventType, Map<String, Object> event) {
            // Starts the same loads as onSetupCompleted. Caches that are still valid keep their
            // loads from starting.
            startNetworkActivity();
        }

    }

    class UserLogoutSuccessEventListener implements LMEventManager.LMEventListener {

        @Override
        public void onEvent(String eventType, Map<String, Object> event) {
            // If a verify-logout dialog exists, its dismissal closes this fragment. Otherwise the
            // fragment closes now.
            if (null == mVerifyLogoutAlertDialog) {
                dismissAccountFragment();
            }
        }

    }

    class AddSavingsCardButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // This path has no duplicate check: each click pushes a new instance and overwrites
            // the reference.
            mAvailableCardsFragment = NCAvailableCardsFragment.getInstance();
            getLegendFragment().pushFragment(mAvailableCardsFragment, true, false);
        }
    }

    class AddCardLinkedCardButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // An account without a stored password is sent through the verify alert and login
            // first. Otherwise the add-card fragment is pushed.
            final boolean isVerifyPasswordRequired = verifyPasswordRequired();
            if (isVerifyPasswordRequired) {
                showVerifyAccountAlert();
            } else {
                showAddCardLinkedCardFragment();
            }
        }
    }

    class LogoutButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The model is read before logout() so tracking receives the account active when the
            // button was pressed. Closing this fragment is left to UserLogoutSuccessEventListener.
            LMAccountManager accountManager = LMManagerFactory.getInstance().getAccountManager();
            LFUserAccountModel userAccount = accountManager.getUserAccountModel();
            boolean loggedOut = accountManager.logout();
            if (!loggedOut) {
                LFLog.assertFail("NCAccount", "logout failed!");
            } else {
                NCTrackingUtils.trackAccountLogout(userAccount);
            }
        }
    }

    /**
     * Listener to receive callbacks from the card linked offers data broker.
     */
    class CardLinkedDataBrokerListener implements LBCardLinkedOffersDataBroker.LBCardLinkedOffersDataBrokerListener {

        /**
         * Offer and redeemed-offer callbacks are ignored because this screen shows no offers.
         */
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

        @Override
        public void onUserCardChanged(LBCardLinkedOffersDataBroker dataBroker, LBCardLinkedOffersReason reason, LBCardLinkedOffersDataBroker.ListenerPayload payload) {
            // resetCLOEUI may start a new card model update, so the progress check runs after it
            // and keeps the view up while that update runs.
            resetCLOEUI();
            dismissProgressViewIfNoNetworkActivity();
        }

        @Override
        public void onUserCardNotChanged(LBCardLinkedOffersDataBroker dataBroker, LBCardLinkedOffersReason reason, LBCardLinkedOffersDataBroker.ListenerPayload payload) {
            dismissProgressViewIfNoNetworkActivity();
        }

        @Override
        public void onSessionStatusChanged(LBCardLinkedOffersDataBroker dataBroker, LBCardLinkedOffersReason reason, LFUserAccountModel userAccount) {
            // No dismissal here. resetCLOEUI shows progress if it starts an update, and that
            // update's callback ends it.
            resetCLOEUI();
        }

        @Override
        public void onSessionStatusNotChanged(LBCardLinkedOffersDataBroker dataBroker, LBCardLinkedOffersReason reason, String errorMessage) {

            dismissProgressViewIfNoNetworkActivity();

            // Only a failed session is acted on. Any other reason, or a session that still exists,
            // only goes through the progress check.
            if (LBCardLinkedOffersDataBroker.SessionStatus.NO_SESSION == dataBroker.getSessionStatus()) {

                // We have failed to establish a session

                switch (reason) {

                    case ESTABLISH_SESSION_FAILED: {
                        // Logs the calling method name only at verbose level, then records the
                        // failed login.
                        if (LFLog.isLogging(Log.VERBOSE)) {
                            LFLog.v("NCAccount", LFReflectionUtils.getQualifiedCallingMethodName(this));
                        }

                        // Login failed
                        NCTrackingUtils.trackCardLinkedLoginFailed();
                    } break;

                    case ESTABLISH_SESSION_FAILED_INCORRECT_PASSWORD: {
                        // An incorrect password leads to the verify-logout alert, whose dismissal
                        // closes this fragment.
                        showVerifyLogoutAlert();
                    } break;

                }

            }
        }

        @Override
        public void onTOSUpdate(LBCardLinkedOffersDataBroker dataBroker, LBCardLinkedOffersReason reason, LBCardLinkedOffersDataBroker.ListenerPayload payload) {

        }

        @Override
        public void onTOSUpdateFailed(LBCardLinkedOffersDataBroker dataBroker, LBCardLinkedOffersReason reason, LBCardLinkedOffersDataBroker.ListenerPayload payload) {

        }

    }

    private class VerifyLogoutAccountAlertDialogListener implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The button routes to onDismiss, so pressing OK and dismissing the dialog both forget
            // it and close this fragment.
            onDismiss(dialog);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            mVerifyLogoutAlertDialog = null;
            dismissAccountFragment();
        }
    }

    private class StoreRemovedAlertDialogListener implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Dismissing also runs onDismiss. The field is cleared in both places so either path
            // leaves it null.
            dialog.dismiss();
            mStoreRemovedAlertDialog = null;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            mStoreRemovedAlertDialog = null;
        }
    }

    private class VerifyAccountAlertDialogListener implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case AlertDialog.BUTTON_POSITIVE: {
                    // Pushes the login fragment. showLoginFragment skips the push if one is
                    // already tracked.
                    showLoginFragment();
                } break;

                case AlertDialog.BUTTON_NEGATIVE: {
                    mVerifyAccountAlertDialog.dismiss();
                } break;

                default: {
                    LFLog.assertFail("NCAccount", "Unhandled alert dialog button: " + which);
                }
            }

            // Cleared after any button so the next add-card tap can build a fresh alert.
            mVerifyAccountAlertDialog = null;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            mVerifyAccountAlertDialog = null;
        }
    }

}
