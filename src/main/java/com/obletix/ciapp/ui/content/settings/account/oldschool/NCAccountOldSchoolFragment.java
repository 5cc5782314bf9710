/*
 * Drives an account settings screen that shows the signed-in user's email, the user's savings
 * cards in a list, an add-card button and a logout button. Model setup first takes any dated
 * cached merchant and user-card data from the savings-card offer manager, and onSetupCompleted
 * then starts network loads only for data that is missing or older than its configured reload
 * interval. Event listeners registered in onRegisterEvents feed loaded, added and removed data
 * back through the two update methods, which filter merchants against the user's cards and sort
 * both lists, then rebuild the UI. Two loading flags, guarded by one lock, keep the progress view
 * up until neither load is still pending. Tapping a card pushes a delete-card fragment, and the
 * add button pushes an available-cards fragment, onto the legend stack.
 */
package com.obletix.ciapp.ui.content.settings.account.oldschool;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obletix.ciapp.R;
import com.obletix.ciapp.manager.tracking.NCTrackingUtils;
import com.obletix.ciapp.ui.content.settings.account.NCAccountFragment;
import com.obletix.ciapp.ui.content.settings.savingcard.availablecards.NCAvailableCardsFragment;
import com.obletix.ciapp.ui.content.settings.savingcard.deletecard.NCDeleteCardFragment;
import com.obletix.mobile.businesslogic.LBSavingsCardUtils;
import com.obletix.mobile.businesslogic.LBUIUtils;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.account.LFUserAccountModel;
import com.obletix.mobile.foundation.model.savingscard.LFSavingsCardModel;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.account.LMAccountManager;
import com.obletix.mobile.manager.event.LMEventManager;
import com.obletix.mobile.manager.savingscard.LMSavingsCardOfferManager;
import com.obletix.mobile.ui.templates.adapter.LUBaseAdapter;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;
import com.obletix.mobile.ui.templates.fragment.LULegendFragment;

import java.util.Collections;
import java.util.Map;

/**
 * Implements the delete-card listener so that, when the pushed delete fragment reports completion,
 * this fragment can pop it and drop the reference.
 */
public class NCAccountOldSchoolFragment extends NCAccountFragment
        implements NCDeleteCardFragment.NCDeleteCardFragmentListener {
    private Button mAddSavingsCardButton;
    private Button mLogoutButton;
    private TextView mEmailTextView;
    private LinearLayout mCardsContainer;
    private ListView mCardsListView;
    /**
     * Replaced with a new adapter each time updateUI finds user-card data; the list position of a
     * row is also its index into mUserCardData.userCards.
     */
    private LUBaseAdapter<LFSavingsCardModel> mCardsAdapter;

    /**
     * The listener instances are kept in fields so that onUnregisterEvents can remove exactly the
     * objects that were registered; they are nulled afterwards.
     */
    private UserCardLoadedEventListener mUserCardLoadedEventListener;
    private UserCardLoadFailedEventListener mUserCardLoadFailedEventListener;
    private AddCardEventListener mAddCardEventListener;
    private RemoveCardEventListener mRemoveCardEventListener;
    private MerchantsLoadedEventListener mMerchantsLoadedEventListener;
    private MerchantsLoadFailedEventListener mMerchantsLoadFailedEventListener;

    /**
     * Shared by every adapter that updateUI builds; it is nulled in onDestroyView together with
     * the view.
     */
    private NCAccountCardAdapterItemTemplate mCardAdapterItemTemplate;
    private AddSavingsCardButtonClickListener mAddSavingsCardButtonClickListener;
    private LogoutButtonClickListener mLogoutButtonClickListener;
    private CardListItemClickListener mCardListItemClickListener;

    /**
     * Stays null until dated merchant data is accepted by updateMerchantModelWithMerchantData;
     * once set, its merchants list is never null.
     */
    private LMSavingsCardOfferManager.MerchantData mMerchantData;
    /**
     * Stays null until dated card data is accepted by updateUserCardModelWithCardData; once set,
     * its userCards list is never null.
     */
    private LMSavingsCardOfferManager.UserCardData mUserCardData;
    /**
     * These are references to child fragments pushed above this one, kept so that the delete
     * fragment's listener can be detached on pop or teardown.
     */
    private NCAvailableCardsFragment mAvailableCardsFragment;
    private NCDeleteCardFragment mDeleteCardFragment;
    /**
     * Each flag is true while its load is in flight, and each is read and written under
     * mIsLoadingLock. The progress view is dismissed only when the last of the two is cleared.
     */
    private boolean mIsLoadingUserCards;
    private boolean mIsLoadingMerchants;
    private final Object mIsLoadingLock = new Object();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * When the legend stack is restored, this recaptures whichever child fragment sits directly
     * above and reattaches this fragment as the delete fragment's listener, so its completion
     * callback reaches this instance again.
     */
    @Override
    public void onRestoreLegendStack(LULegendFragment legendFragment, LUBaseFragment fragmentAboveInLegendStack) {
        if (fragmentAboveInLegendStack != null) {
            if (fragmentAboveInLegendStack instanceof NCAvailableCardsFragment) {
                mAvailableCardsFragment = (NCAvailableCardsFragment) fragmentAboveInLegendStack;
            } else if (fragmentAboveInLegendStack instanceof NCDeleteCardFragment) {
                mDeleteCardFragment = (NCDeleteCardFragment) fragmentAboveInLegendStack;
                mDeleteCardFragment.setListener(this);
            }
        }
    }

    @Override
    public void onSetupLegend(LULegendFragment legendFragment, LUBaseFragment topFragment) {
        // The title is set only when this fragment is on top, so a child fragment pushed above it
        // keeps its own title.
        if (this == topFragment) {
            legendFragment.setPrimaryTitle(getString(R.string.nc_account_oldschool_fragment_title));
        }
    }

    @Override
    protected View onCreateContentView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.nc_account_oldschool_fragment,
                container, false);
        mEmailTextView = (TextView) v.findViewById(R.id.account_email);
        mCardsContainer = (LinearLayout) v.findViewById(R.id.cards_container);

        // cards list
        mCardsListView = (ListView) v.findViewById(android.R.id.list);
        // The ListView shows this empty view while no adapter is set or the adapter has no rows,
        // which covers the time before card data arrives.
        mCardsListView.setEmptyView(v.findViewById(android.R.id.empty));

        mAddSavingsCardButton = (Button) v.findViewById(R.id.add_savings_card_button);
        mLogoutButton = (Button) v.findViewById(R.id.logout_button);

        // A fresh set of click listeners and the item template is created each time the content
        // view is inflated.
        mCardListItemClickListener = new CardListItemClickListener();
        mAddSavingsCardButtonClickListener = new AddSavingsCardButtonClickListener();
        mLogoutButtonClickListener = new LogoutButtonClickListener();

        mCardAdapterItemTemplate = new NCAccountCardAdapterItemTemplate();

        mCardsListView.setOnItemClickListener(mCardListItemClickListener);
        mAddSavingsCardButton.setOnClickListener(mAddSavingsCardButtonClickListener);
        mLogoutButton.setOnClickListener(mLogoutButtonClickListener);

        return v;
    }

    /**
     * Each field is filled from the manager's cache only when it is still null, and cached data
     * without a cacheDate is skipped. A skipped field stays null, and startLoading* then always
     * requests it over the network. Merchants are applied first with the cards possibly still
     * null, and applying the cards afterwards reruns the merchant filter with both sets present.
     */
    @Override
    protected void onSetupModel() {
        LMSavingsCardOfferManager cardManager = LMManagerFactory.getInstance()
                .getSavingsCardOfferManager();
        if (mMerchantData == null) {
            LMSavingsCardOfferManager.MerchantData merchantData = cardManager.retrieveMerchants();
            if (merchantData != null && merchantData.cacheDate != null) {
                updateMerchantModelWithMerchantData(merchantData);
            }
        }
        if (mUserCardData == null) {
            LMSavingsCardOfferManager.UserCardData userCardData = cardManager
                    .retrieveUserCards(false);
            if (userCardData != null && userCardData.cacheDate != null) {
                updateUserCardModelWithCardData(userCardData);
            }
        }
    }

    @Override
    protected void onSetupUI() {
        updateUI();
    }

    @Override
    protected void onRestoreFragmentState(Bundle savedInstanceState) {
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
        eventManager.register("event.s2c.cards.loaded", mUserCardLoadedEventListener);
        eventManager.register("event.s2c.load.cards.failed",
                mUserCardLoadFailedEventListener);
        eventManager.register("event.s2c.cards.added", mAddCardEventListener);
        eventManager.register("event.s2c.cards.removed", mRemoveCardEventListener);
        eventManager.register("event.s2c.merchants.loaded",
                mMerchantsLoadedEventListener);
        eventManager.register("event.s2c.load.merchants.failed",
                mMerchantsLoadFailedEventListener);

    }

    @Override
    protected void onSetupCompleted() {
        // Loads start here rather than in onSetupModel, so cached data has already been applied
        // when the reload intervals are checked.
        startNetworkActivity();
    }

    @Override
    public void onPopToTopByLegend(LULegendFragment legendFragment) {
        // Popping back to this fragment discards the child references and detaches the delete
        // fragment's listener.
        cleanupFragments();
    }

    /**
     * The delete fragment's listener is cleared so that a leftover instance no longer calls back
     * into this fragment.
     */
    private void cleanupFragments() {
        mAvailableCardsFragment = null;
        if (mDeleteCardFragment != null) {
            mDeleteCardFragment.setListener(null);
            mDeleteCardFragment = null;
        }
    }

    @Override
    public void onDestroyView() {
        // This dismisses any progress view still shown for a pending load, so it does not outlive
        // this view.
        LBUIUtils.dismissProgressView();
        mCardAdapterItemTemplate = null;
        cleanupFragments();
        super.onDestroyView();
    }

    @Override
    protected void onUnregisterEvents() {
        LMEventManager eventManager = LMManagerFactory.getInstance().getEventManager();
        eventManager.unregister("event.s2c.cards.loaded", mUserCardLoadedEventListener);
        eventManager.unregister("event.s2c.load.cards.failed",
                mUserCardLoadFailedEventListener);
        eventManager.unregister("event.s2c.cards.added", mAddCardEventListener);
        eventManager.unregister("event.s2c.cards.removed", mRemoveCardEventListener);
        eventManager.unregister("event.s2c.merchants.loaded",
                mMerchantsLoadedEventListener);
        eventManager.unregister("event.s2c.load.merchants.failed",
                mMerchantsLoadFailedEventListener);

        mUserCardLoadedEventListener = null;
        mUserCardLoadFailedEventListener = null;
        mAddCardEventListener = null;
        mRemoveCardEventListener = null;
        mMerchantsLoadedEventListener = null;
        mMerchantsLoadFailedEventListener = null;
    }

    /**
     * The email is refreshed only when an account model exists. The add button is shown only if at
     * least one merchant remains after filtering: an empty list gives size 0, so the button is
     * GONE. The adapter is rebuilt only when card data exists; otherwise the previous adapter, or
     * the empty view, stays.
     */
    protected void updateUI() {
        LFUserAccountModel userAccountModel = LMManagerFactory.getInstance().getAccountManager()
                .getUserAccountModel();
        if (userAccountModel != null) {
            mEmailTextView.setText(userAccountModel.getUserEmail());
        }

        boolean hasMerchants = mMerchantData != null && mMerchantData.merchants != null
                && mMerchantData.merchants.size() > 0;
        // show/hide the add card button based on whether there are merchants or not
        if (hasMerchants) {
            mAddSavingsCardButton.setVisibility(View.VISIBLE);
        } else {
            mAddSavingsCardButton.setVisibility(View.GONE);
        }

        if (mUserCardData != null && mUserCardData.userCards != null) {
            mCardsAdapter = new LUBaseAdapter<LFSavingsCardModel>(getContext(),
                    mUserCardData.userCards, mCardAdapterItemTemplate);
            mCardsListView.setAdapter(mCardsAdapter);
        }
    }

    /**
     * Both loads are attempted every time, and the lock keeps a completion event that arrives on
     * another thread from clearing a flag before it has been set. For example, with valid cached
     * cards (false) and a started merchant load (true), the progress view shows and only the
     * merchants event dismisses it.
     */
    protected void startNetworkActivity() {
        synchronized (mIsLoadingLock) {
            mIsLoadingUserCards = startLoadingUserCards();
            mIsLoadingMerchants = startLoadingMerchants();
            if (mIsLoadingUserCards || mIsLoadingMerchants) {
                LBUIUtils.showProgressView(getString(R.string.progress_loading), getActivity());
            }
        }
    }

    /**
     * Returns true only when a merchant load was actually started. Dated data that is still within
     * the configured interval skips the request, and a refusal from the manager is logged as an
     * assert failure and reported as false, so no progress view waits for it.
     */
    protected boolean startLoadingMerchants() {
        LMManagerFactory managerFactory = LMManagerFactory.getInstance();

        if (mMerchantData != null) {
            long reloadInterval = managerFactory.getConfigurationManager().getLongValueForKey(
                    "mobile.ui.savingscard.merchant.reload.interval");
            if (LBSavingsCardUtils.isCacheStillValid(mMerchantData.cacheDate, reloadInterval, getCurrentTimeMillis())) {
                return false;
            }
        }

        LMSavingsCardOfferManager savingsCardOfferManager = managerFactory
                .getSavingsCardOfferManager();
        boolean loading = savingsCardOfferManager.loadMerchants();
        if (!loading) {
            LFLog
                    .assertFail("NCAccount", "LMSavingsCardOfferManager cannot loadMerchants()");
            loading = false;
        }
        return loading;
    }

    /**
     * Works the same way as startLoadingMerchants, but uses the user-card reload interval and
     * loadUserCards.
     */
    protected boolean startLoadingUserCards() {
        LMManagerFactory managerFactory = LMManagerFactory.getInstance();

        if (mUserCardData != null) {
            long reloadInterval = managerFactory.getConfigurationManager()
                    .getLongValueForKey("mobile.ui.savingscard.user.card.reload.interval");
            if (LBSavingsCardUtils.isCacheStillValid(mUserCardData.cacheDate, reloadInterval, getCurrentTimeMillis())) {
                return false;
            }
        }

        LMSavingsCardOfferManager savingsCardOfferManager = managerFactory
                .getSavingsCardOfferManager();
        boolean loading = savingsCardOfferManager.loadUserCards();
        if (!loading) {
            LFLog
                    .assertFail("NCAccount", "LMSavingsCardOfferManager cannot loadUserCards()");
            loading = false;
        }
        return loading;
    }

    /**
     * The clock for the cache-validity checks is kept in an overridable method, so it can be
     * replaced.
     */
    protected long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Null data or data with a null cacheDate is rejected with an assert failure, and the current
     * model is left unchanged. A null merchant list becomes the immutable empty list so that the
     * size checks in updateUI work. The merchants are then filtered against the current user
     * cards, either of which may still be null, and both lists are re-sorted.
     */
    protected void updateMerchantModelWithMerchantData(LMSavingsCardOfferManager.MerchantData merchantData) {
        if (merchantData == null) {
            LFLog.assertFail("NCAccount", "merchantData for updateMerchantModelWithMerchantData cannot be null");
        } else if (merchantData.cacheDate == null) {
            LFLog.assertFail("NCAccount", "merchantData.cacheDate for updateMerchantModelWithMerchantData cannot be null");
        } else {
            if (merchantData.merchants == null) {
                merchantData.merchants = Collections.EMPTY_LIST;
            }
            mMerchantData = merchantData;
            LBSavingsCardUtils.filterMerchantsThatUserCanAddCards(mMerchantData, mUserCardData);
            LBSavingsCardUtils.sortMerchantsByMerchantName(mMerchantData);
            LBSavingsCardUtils.sortUserCardsByMerchantName(mUserCardData);
        }
    }

    /**
     * This mirrors updateMerchantModelWithMerchantData for card data. The same filter and sorts
     * run afterwards, so the add button can change when only the cards change.
     */
    protected void updateUserCardModelWithCardData(LMSavingsCardOfferManager.UserCardData cardData) {
        if (cardData == null) {
            LFLog.assertFail("NCAccount", "cardData for updateUserCardModelWithCardData cannot be null");
        } else if (cardData.cacheDate == null) {
            LFLog.assertFail("NCAccount", "cardData.cacheDate for updateUserCardModelWithCardData cannot be null");
        } else {
            if (cardData.userCards == null) {
                cardData.userCards = Collections.EMPTY_LIST;
            }
            mUserCardData = cardData;
            LBSavingsCardUtils.filterMerchantsThatUserCanAddCards(mMerchantData, mUserCardData);
            LBSavingsCardUtils.sortMerchantsByMerchantName(mMerchantData);
            LBSavingsCardUtils.sortUserCardsByMerchantName(mUserCardData);
        }
    }

    @Override
    public void onDeleteCardFragmentComplete(NCDeleteCardFragment fragment) {
        // The delete fragment is popped first, and the listener is then detached so no further
        // callbacks arrive from it.
        getLegendFragment().popFragment(true);
        if (mDeleteCardFragment != null) {
            mDeleteCardFragment.setListener(null);
            mDeleteCardFragment = null;
        }
    }


    class CardListItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes mUserCardData.userCards directly, which holds because the
            // adapter was built over that same list.
            LFSavingsCardModel savingsCardModel = mUserCardData.userCards.get(position);
            mDeleteCardFragment = NCDeleteCardFragment.getInstance(savingsCardModel);
            mDeleteCardFragment.setListener(NCAccountOldSchoolFragment.this);
            getLegendFragment().pushFragment(mDeleteCardFragment, true, false);
        }
    }

    /**
     * Opens the available-cards screen. updateUI shows this button only when at least one merchant
     * remains after filtering.
     */
    class AddSavingsCardButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            mAvailableCardsFragment = NCAvailableCardsFragment.getInstance();
            getLegendFragment().pushFragment(mAvailableCardsFragment, true, false);
        }
    }

    class LogoutButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            LMAccountManager accountManager = LMManagerFactory.getInstance().getAccountManager();
            // save the userAccount model object here before logging out
            LFUserAccountModel userAccount = accountManager.getUserAccountModel();
            // On failure the user stays on this screen after the assert log. On success, logout
            // tracking gets the account captured above, and the listener, if one is set, is told
            // the screen is finished.
            boolean loggedOut = accountManager.logout();
            if (!loggedOut) {
                LFLog.assertFail("NCAccount", "logout failed!");
            } else {
                NCTrackingUtils.trackAccountLogout(userAccount);
                NCAccountFragment.NCAccountFragmentListener listener = getListener();
                if (listener != null) {
                    listener.onAccountFragmentComplete(NCAccountOldSchoolFragment.this);
                }
            }
        }
    }

    /**
     * Clears its own flag and dismisses progress only if the merchant load is also done. The
     * event's card payload is then applied; if that payload is null or undated, the update method
     * rejects it, but the UI is still refreshed.
     */
    class UserCardLoadedEventListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventType, Map<String, Object> event) {
            synchronized (mIsLoadingLock) {
                mIsLoadingUserCards = false;
                if (!mIsLoadingMerchants) {
                    LBUIUtils.dismissProgressView();
                }
            }

            LMSavingsCardOfferManager.UserCardData data = (LMSavingsCardOfferManager.UserCardData) event
                    .get("event.s2c.data.key.cards.data");
            updateUserCardModelWithCardData(data);
            updateUI();
        }
    }

    /**
     * Only the loading state is updated on failure. Any cached cards already shown stay as they
     * are.
     */
    class UserCardLoadFailedEventListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventType, Map<String, Object> event) {
            synchronized (mIsLoadingLock) {
                mIsLoadingUserCards = false;
                if (!mIsLoadingMerchants) {
                    LBUIUtils.dismissProgressView();
                }
            }
        }
    }

    /**
     * Rereads the cards from the manager's cache instead of the event payload, then reruns the
     * filter and sorts through the update method.
     */
    class AddCardEventListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventType, Map<String, Object> event) {
            LMSavingsCardOfferManager.UserCardData userCards = LMManagerFactory.getInstance().getSavingsCardOfferManager().retrieveUserCards(false);
            updateUserCardModelWithCardData(userCards);
            updateUI();
        }
    }

    /**
     * Both the cards and the merchants are taken again from the manager's cache, so the merchant
     * filter is rerun on the cached merchant data with the new card list.
     */
    class RemoveCardEventListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventType, Map<String, Object> event) {
            LMSavingsCardOfferManager savingsCardManager = LMManagerFactory.getInstance().getSavingsCardOfferManager();
            LMSavingsCardOfferManager.UserCardData userCards = savingsCardManager.retrieveUserCards(false);
            updateUserCardModelWithCardData(userCards);
            LMSavingsCardOfferManager.MerchantData merchantData = savingsCardManager.retrieveMerchants();
            updateMerchantModelWithMerchantData(merchantData);
            updateUI();
        }
    }

    /**
     * This mirrors the user-card loaded handler: it clears the merchant flag, dismisses progress
     * only when cards are not loading, and then applies the event's merchant payload.
     */
    class MerchantsLoadedEventListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventType, Map<String, Object> event) {
            synchronized (mIsLoadingLock) {
                mIsLoadingMerchants = false;
                if (!mIsLoadingUserCards) {
                    LBUIUtils.dismissProgressView();
                }
            }

            LMSavingsCardOfferManager.MerchantData data = (LMSavingsCardOfferManager.MerchantData) event
                    .get("event.s2c.data.key.merchants");
            updateMerchantModelWithMerchantData(data);
            updateUI();
        }
    }

    /**
     * Only the merchant loading state is updated on failure. The add button keeps whatever state
     * the last updateUI gave it.
     */
    class MerchantsLoadFailedEventListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventType, Map<String, Object> event) {
            synchronized (mIsLoadingLock) {
                mIsLoadingMerchants = false;
                if (!mIsLoadingUserCards) {
                    LBUIUtils.dismissProgressView();
                }
            }
        }
    }
}
