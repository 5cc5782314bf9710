/*
 * Shows a two-section table of savings cards: first the user's own cards, then a merchant list
 * that is filtered against those cards. onSetupModel seeds both models from the data the offer
 * manager already holds. onSetupUI builds the table and fills it right away only when both models
 * are present. onSetupCompleted asks for reloads, and a progress view stays up while either load
 * runs. Listeners registered in onRegisterEvents feed loaded or changed data back through the two
 * update methods, which refilter and resort both lists before the table redraws. Tapping a card
 * pushes a delete screen and tapping a merchant pushes an add screen; each reports completion back
 * here so it can be popped.
 */
package com.obletix.ciapp.ui.content.settings.savingcard.availablecards.oldschool;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obletix.ciapp.R;
import com.obletix.ciapp.manager.tracking.NCTrackingUtils;
import com.obletix.ciapp.ui.content.settings.savingcard.addcard.NCAddCardFragment;
import com.obletix.ciapp.ui.content.settings.savingcard.availablecards.NCAvailableCardsFragment;
import com.obletix.ciapp.ui.content.settings.savingcard.deletecard.NCDeleteCardFragment;
import com.obletix.mobile.businesslogic.LBSavingsCardUtils;
import com.obletix.mobile.businesslogic.LBUIUtils;
import com.obletix.mobile.businesslogic.manager.LBAnalyticsManager;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.retail.LFMerchantModel;
import com.obletix.mobile.foundation.model.savingscard.LFSavingsCardModel;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.event.LMEventManager;
import com.obletix.mobile.manager.savingscard.LMSavingsCardOfferManager;
import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;
import com.obletix.mobile.ui.templates.fragment.LULegendFragment;
import com.obletix.mobile.ui.templates.table.LUTableCellTemplate;
import com.obletix.mobile.ui.templates.table.LUTableSectionHeaderTemplate;
import com.obletix.mobile.ui.templates.table.LUTableViewTemplate;

import java.util.Collections;
import java.util.Map;

public class NCAvailableCardsOldSchoolFragment extends NCAvailableCardsFragment
    implements
        LUTableViewTemplate.Listener,
        NCAddCardFragment.NCAddCardFragmentListener,
        NCDeleteCardFragment.NCDeleteCardFragmentListener
{
    /**
     * Sets the title only when the legend is being set up for this fragment itself, not for an add
     * or delete screen pushed onto the same legend.
     */
    @Override
    public void onSetupLegend( final LULegendFragment legendFragment, final LUBaseFragment fragment )
    {
        if ( this == fragment ) {
            legendFragment.setPrimaryTitle( getString( R.string.nc_available_cards_oldschool_fragment_title ) );
        }
    }

    /**
     * Re-attaches this fragment as listener to an add or delete screen that the legend restored.
     * Without this, their completion callbacks would not reach this fragment, and the
     * one-at-a-time guards in onPrimaryActivationForCell would not see them as open. Other
     * fragment types are ignored.
     */
    @Override
    public void onRestoreLegendStack( final LULegendFragment legendFragment, final LUBaseFragment fragment )
    {
        if ( fragment != null ) {
            if ( fragment instanceof NCAddCardFragment ) {
                mAddCardFragment = ( NCAddCardFragment ) fragment;
                mAddCardFragment.setListener( this );
            }
            else if ( fragment instanceof NCDeleteCardFragment ) {
                mDeleteCardFragment = ( NCDeleteCardFragment ) fragment;
                mDeleteCardFragment.setListener( this );
            }
        }
    }

    @Override
    protected View onCreateContentView( final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState )
    {
        final View v = inflater.inflate( R.layout.nc_available_cards_oldschool_fragment, container, false );

        // Kept so onSetupUI can add the table view into it.
        mTableContainer = ( LinearLayout ) v.findViewById( R.id.table );

        return v;
    }

    /**
     * Asks the offer manager for the data it currently holds, but only for a model that is still
     * null, so a model already filled is reused. Data with a null list or null cache date is
     * skipped and the field stays null, so the matching start-loading method treats it as missing
     * and loads it.
     */
    @Override
    protected void onSetupModel()
    {
        final LMSavingsCardOfferManager cardManager = LMManagerFactory.getInstance().getSavingsCardOfferManager();

        if ( mMerchantData == null ) {
            final LMSavingsCardOfferManager.MerchantData merchantData = cardManager.retrieveMerchants();

            if ( merchantData != null && merchantData.merchants != null && merchantData.cacheDate != null ) {
                updateMerchantModelWithMerchantData( merchantData );
            }
        }

        if ( mUserCardData == null ) {
            final LMSavingsCardOfferManager.UserCardData userCardData = cardManager.retrieveUserCards( false );

            if ( userCardData != null && userCardData.userCards != null && userCardData.cacheDate != null ) {
                updateUserCardModelWithCardData( userCardData );
            }
        }
    }

    @Override
    protected void onSetupUI()
    {
        // The table, cell and header classes all come from configuration keys rather than being
        // fixed here.
        mTableView = LUTableViewTemplate.getInstance( "mobile.ui.savingscard.manage.availablecard.table", this );
        mTableView.setCellClassType( LMClassUtils.<LUTableCellTemplate>getClassTypeFromConfigKey( "mobile.ui.savingscard.manage.availablecard.table.cell" ) );
        mTableView.setSectionHeaderClassType( LMClassUtils.<LUTableSectionHeaderTemplate>getClassTypeFromConfigKey( "mobile.ui.savingscard.manage.availablecard.table.section.header" ) );
        // This fragment is both the activation listener and the data source: the header and cell
        // count and binding methods below are reached through it.
        mTableView.setListener( this );

        final int marginLeftRightScaledPixels = getResources().getDimensionPixelSize( R.dimen.spacing_fragment_border );
        mTableView.setTablePadding( marginLeftRightScaledPixels, 0, marginLeftRightScaledPixels, 0 );
        mTableContainer.addView( mTableView );

        // With only one model present, the first fill is left to the load events; getHeaderCount
        // and getCellCount still cope with null models.
        if ( mMerchantData != null && mUserCardData != null ) {
            mTableView.reloadTableData( false );
        }

        LBAnalyticsManager.getInstance().recordEvent( "s2c.Visit.cards" );
    }

    @Override
    protected void onRestoreFragmentState( final Bundle savedInstanceState )
    {
    }

    @Override
    protected void onRegisterEvents()
    {
        final LMEventManager eventManager = LMManagerFactory.getInstance().getEventManager();
        // Each listener is kept in a field so onUnregisterEvents can pass the same instance to
        // unregister.
        mUserCardLoadedEventListener = new UserCardLoadedEventListener();
        mUserCardLoadFailedEventListener = new UserCardLoadFailedEventListener();
        mAddCardEventListener = new AddCardEventListener();
        mRemoveCardEventListener = new RemoveCardEventListener();
        mMerchantsLoadedEventListener = new MerchantsLoadedEventListener();
        mMerchantsLoadFailedEventListener = new MerchantsLoadFailedEventListener();

        eventManager.register( "event.s2c.cards.loaded", mUserCardLoadedEventListener );
        eventManager.register( "event.s2c.load.cards.failed", mUserCardLoadFailedEventListener );
        eventManager.register( "event.s2c.cards.added", mAddCardEventListener );
        eventManager.register( "event.s2c.cards.removed", mRemoveCardEventListener );
        eventManager.register( "event.s2c.merchants.loaded", mMerchantsLoadedEventListener );
        eventManager.register( "event.s2c.load.merchants.failed", mMerchantsLoadFailedEventListener );
    }

    @Override
    protected void onSetupCompleted()
    {
        // Starts the cache checks and any reloads; their results come back only through the
        // listeners created in onRegisterEvents.
        startNetworkActivity();
    }

    @Override
    public void onPopToTopByLegend( final LULegendFragment legendFragment )
    {
        // Popping back to this screen drops the add or delete screen references and listeners, so
        // a new one can be opened.
        cleanupFragments();
    }

    /**
     * Detaching the listener before dropping the reference stops a popped child from calling back
     * into this fragment. Clearing the fields reopens the guards in onPrimaryActivationForCell.
     */
    private void cleanupFragments()
    {
        if ( mAddCardFragment != null ) {
            mAddCardFragment.setListener( null );
            mAddCardFragment = null;
        }

        if ( mDeleteCardFragment != null ) {
            mDeleteCardFragment.setListener( null );
            mDeleteCardFragment = null;
        }
    }

    @Override
    public void onDestroyView()
    {
        // Closes a progress view that startNetworkActivity may still be showing, so it does not
        // outlive this view.
        LBUIUtils.dismissProgressView();

        // Detaching the table's callbacks stops it from calling into this fragment after its view
        // is gone.
        mTableView.setListener( null );
        mTableView.setOnGetCellClassTypeListener( null );

        cleanupFragments();

        super.onDestroyView();
    }

    @Override
    protected void onUnregisterEvents()
    {
        final LMEventManager eventManager = LMManagerFactory.getInstance().getEventManager();

        eventManager.unregister( "event.s2c.cards.loaded", mUserCardLoadedEventListener );
        eventManager.unregister( "event.s2c.load.cards.failed", mUserCardLoadFailedEventListener );
        eventManager.unregister( "event.s2c.cards.added", mAddCardEventListener );
        eventManager.unregister( "event.s2c.cards.removed", mRemoveCardEventListener );
        eventManager.unregister( "event.s2c.merchants.loaded", mMerchantsLoadedEventListener );
        eventManager.unregister( "event.s2c.load.merchants.failed", mMerchantsLoadFailedEventListener );

        // The listeners are inner classes that hold this fragment, so clearing the fields drops
        // those references.
        mUserCardLoadedEventListener = null;
        mUserCardLoadFailedEventListener = null;
        mAddCardEventListener = null;
        mRemoveCardEventListener = null;
        mMerchantsLoadedEventListener = null;
        mMerchantsLoadFailedEventListener = null;
    }

    /**
     * Redraws the whole table from the current models; the loaded, added and removed listeners
     * call it after updating a model.
     */
    protected void updateUI()
    {
        mTableView.reloadTableData( false );
    }

    /**
     * Both loads are asked to start, and each one skips itself when its cache is still fresh; the
     * progress view appears only if at least one load really started. The flags are set under
     * mIsLoadingLock, the same lock the listeners use, so a completion event handled during this
     * block waits and cannot clear a flag before it is set. Example: fresh merchants and stale
     * user cards give false and true, so the progress view shows and closes when the user-card
     * loaded or failed event clears the last flag.
     */
    protected void startNetworkActivity()
    {
        synchronized ( mIsLoadingLock ) {
            mIsLoadingUserCards = startLoadingUserCards();
            mIsLoadingMerchants = startLoadingMerchants();

            if ( mIsLoadingUserCards || mIsLoadingMerchants ) {
                LBUIUtils.showProgressView( getString( R.string.progress_loading ), getActivity() );
            }
        }
    }

    /**
     * Returns true only when the offer manager accepted a new merchant load. With no model yet,
     * the load always goes ahead; otherwise the cache date is compared against the configured
     * merchant reload interval and the time from getCurrentTimeMillis.
     */
    protected boolean startLoadingMerchants()
    {
        final LMManagerFactory managerFactory = LMManagerFactory.getInstance();

        if ( mMerchantData != null ) {
            final long reloadInterval = managerFactory.getConfigurationManager().getLongValueForKey( "mobile.ui.savingscard.merchant.reload.interval" );

            if ( LBSavingsCardUtils.isCacheStillValid( mMerchantData.cacheDate, reloadInterval, getCurrentTimeMillis() ) ) {
                // no need to load, return false.
                return false;
            }
        }

        final LMSavingsCardOfferManager savingsCardOfferManager = managerFactory.getSavingsCardOfferManager();
        final boolean loading = savingsCardOfferManager.loadMerchants();

        // A refused load is logged as an assertion failure and returned as false, so the progress
        // view does not wait for it.
        if ( !loading ) {
            LFLog.assertFail( "NCSavingsCardOffersGallery", "LMSavingsCardOfferManager cannot loadMerchants()" );
        }

        return loading;
    }

    /**
     * Same decision as startLoadingMerchants, but for user cards and with the user-card reload
     * interval key.
     */
    protected boolean startLoadingUserCards()
    {
        final LMManagerFactory managerFactory = LMManagerFactory.getInstance();

        if ( mUserCardData != null ) {
            final long reloadInterval = managerFactory.getConfigurationManager().getLongValueForKey( "mobile.ui.savingscard.user.card.reload.interval" );

            if ( LBSavingsCardUtils.isCacheStillValid( mUserCardData.cacheDate, reloadInterval, getCurrentTimeMillis() ) ) {
                // no need to load, return false.
                return false;
            }
        }

        final LMSavingsCardOfferManager savingsCardOfferManager = managerFactory.getSavingsCardOfferManager();
        final boolean loading = savingsCardOfferManager.loadUserCards();

        if ( !loading ) {
            LFLog.assertFail( "NCSavingsCardOffersGallery", "LMSavingsCardOfferManager cannot loadUserCards()" );
        }

        return loading;
    }

    /**
     * Rejects null data, or data without a cache date, by logging and leaving the current model as
     * it is; the cache date is what the reload check reads. A null merchant list becomes an empty
     * list, so the count methods see zero merchants.
     */
    protected void updateMerchantModelWithMerchantData( final LMSavingsCardOfferManager.MerchantData merchantData )
    {
        if ( merchantData == null ) {
            LFLog.assertFail( "NCSavingsCardOffersGallery", "merchantData for updateMerchantModelWithMerchantData cannot be null" );
        }
        else if ( merchantData.cacheDate == null ) {
            LFLog.assertFail( "NCSavingsCardOffersGallery", "merchantData.cacheDate for updateMerchantModelWithMerchantData cannot be null" );
        }
        else {
            if ( merchantData.merchants == null ) {
                merchantData.merchants = Collections.emptyList();
            }

            mMerchantData = merchantData;

            // Both lists are filtered and resorted on every update, whichever one changed, because
            // the merchant filter takes the user's cards as input. The other model may still be
            // null here, for example when merchants arrive before user cards.
            LBSavingsCardUtils.filterMerchantsThatUserCanAddCards( mMerchantData, mUserCardData );
            LBSavingsCardUtils.sortMerchantsByMerchantName( mMerchantData );
            LBSavingsCardUtils.sortUserCardsByMerchantName( mUserCardData );
        }
    }

    /**
     * Mirrors the merchant update for user cards, with the same null and cache-date rules and the
     * same refilter and resort of both lists.
     */
    protected void updateUserCardModelWithCardData( final LMSavingsCardOfferManager.UserCardData cardData )
    {
        if ( cardData == null ) {
            LFLog.assertFail( "NCSavingsCardOffersGallery", "cardData for updateUserCardModelWithCardData cannot be null" );
        }
        else if ( cardData.cacheDate == null ) {
            LFLog.assertFail( "NCSavingsCardOffersGallery", "cardData.cacheDate for updateUserCardModelWithCardData cannot be null" );
        }
        else {
            if ( cardData.userCards == null ) {
                cardData.userCards = Collections.emptyList();
            }

            mUserCardData = cardData;

            LBSavingsCardUtils.filterMerchantsThatUserCanAddCards( mMerchantData, mUserCardData );
            LBSavingsCardUtils.sortMerchantsByMerchantName( mMerchantData );
            LBSavingsCardUtils.sortUserCardsByMerchantName( mUserCardData );
        }
    }

    /**
     * Section 0 holds the user's cards and opens a delete screen for the tapped card; section 1
     * holds merchants and opens an add screen for the tapped merchant. Returns true only when a
     * screen was pushed. At most one of each screen may be open: the field is set here and cleared
     * by the completion callback or by cleanupFragments.
     */
    @Override
    public boolean onPrimaryActivationForCell( final LUTableViewTemplate table, final LUTableCellTemplate cell, final int sectionIndex, final int index )
    {
        boolean success = false;
        if ( sectionIndex == 0 ) {
            if ( mDeleteCardFragment != null ) {
                LFLog.assertFail( "NCSavingsCardOffersGallery", "Do not show a Delete Card Fragment while one is still being shown" );
            }
            else if ( mUserCardData == null || mUserCardData.userCards == null ) {
                LFLog.assertFail( "NCSavingsCardOffersGallery", "mUserCardData is null despite user card item is clicked, section: " + sectionIndex + " itemIndex: " + index );
            }
            else {
                // The index maps straight into userCards, the same list getCellCount uses to size
                // section 0.
                final LFSavingsCardModel savingsCardModel = mUserCardData.userCards.get( index );
                if ( savingsCardModel == null ) {
                    LFLog.assertFail( "NCSavingsCardOffersGallery", "savingsCardModel for section "+ sectionIndex + " itemIndex " + index +" should not be null" );
                }
                else {
                    mDeleteCardFragment = NCDeleteCardFragment.getInstance( savingsCardModel );
                    mDeleteCardFragment.setListener( this );

                    final LULegendFragment legendFragment = getLegendFragment();
                    legendFragment.pushFragment( mDeleteCardFragment, true, false );

                    success = true;
                }
            }
        }
        else if ( sectionIndex == 1 ) {
            if ( mAddCardFragment != null ) {
                LFLog.assertFail( "NCSavingsCardOffersGallery", "Do not show a Add Card Fragment while one is still being shown" );
            }
            else {
                // Goes through getCellItem so the merchant matches the row that bindCellView drew.
                final LFMerchantModel merchant = ( LFMerchantModel ) getCellItem( table, sectionIndex, index );

                if ( merchant == null ) {
                    LFLog.assertFail( "NCSavingsCardOffersGallery", "LFMerchantModel for adapter position should not be null " + index );
                }
                else {
                    // The user account is passed only when user-card data exists; otherwise
                    // tracking receives null.
                    NCTrackingUtils.trackSavingsCardViewAddCard( mUserCardData != null ? mUserCardData.userAccount : null, merchant );
                    mAddCardFragment = NCAddCardFragment.getInstance( merchant );
                    mAddCardFragment.setListener( this );

                    final LULegendFragment legendFragment = getLegendFragment();
                    legendFragment.pushFragment( mAddCardFragment, true, false );

                    success = true;
                }
            }
        }
        else {
            LFLog.assertFail( "NCSavingsCardOffersGallery", "unknown section clicked: " + sectionIndex );
        }

        return success;
    }

    @Override
    public void onSecondaryActivationForCell( final LUTableViewTemplate table, final LUTableCellTemplate cell, final int sectionIndex, final int index )
    {
    }

    @Override
    public void onTertiaryActivationForCell( final LUTableViewTemplate table, final LUTableCellTemplate cell, final int sectionIndex, final int index )
    {
    }

    @Override
    public boolean onPrimaryActivationForSectionHeader( final LUTableViewTemplate table, final LUTableSectionHeaderTemplate header, final int index )
    {
        return false;
    }

    @Override
    public void bindHeaderView( final LUTableViewTemplate table, final LUTableSectionHeaderTemplate header, final int index )
    {
        // getHeaderItem returns a String for index 0 or 1 and null for any other index.
        final String headerLabel = ( String ) getHeaderItem( table, index );
        header.setSectionTitle( headerLabel );
    }

    @Override
    public Object getHeaderItem( final LUTableViewTemplate table, final int index )
    {
        String headerLabel = null;

        if ( index == 0 ) {
            headerLabel = getString( R.string.nc_available_cards_oldschool_fragment_my_savings_cards );
        }
        else if ( index == 1 ) {
            headerLabel = getString( R.string.nc_available_cards_oldschool_fragment_available_savings_cards );
        }
        else {
            assert false: "unknown section in bindHeaderView " + index;
        }

        return headerLabel;
    }

    /**
     * The available-cards section and its header appear only when the merchant list is non-empty.
     * For example, zero or missing merchants give 1, so only the user's card section is shown.
     */
    @Override
    public int getHeaderCount( final LUTableViewTemplate table )
    {
        return ( mMerchantData != null && mMerchantData.merchants != null && mMerchantData.merchants.size() > 0 ) ? 2 : 1;
    }

    /**
     * Headers are never tappable, which matches onPrimaryActivationForSectionHeader returning
     * false.
     */
    @Override
    public boolean isHeaderEnabled( final LUTableViewTemplate table, final int index )
    {
        return false;
    }

    @Override
    public void bindCellView( final LUTableViewTemplate table, final LUTableCellTemplate cell, final int sectionIndex, final int index )
    {
        // Both sections show merchant names: a user card shows the merchant it belongs to, and an
        // empty user section shows a placeholder merchant named No cards.
        final LFMerchantModel merchant = ( LFMerchantModel ) getCellItem( table, sectionIndex, index );
        if ( merchant == null ) {
            LFLog.assertFail( "NCSavingsCardOffersGallery", "Null Merchant!" );
        }
        else {
            cell.setPrimaryText( merchant.getMerchantName() );
        }
    }

    @Override
    public Object getCellItem( final LUTableViewTemplate table, final int sectionIndex, final int index )
    {
        return getMerchantModelForListViewSection( sectionIndex, index );
    }

    /**
     * Section 0 never has fewer than one row: with no user cards it keeps one row for the No cards
     * placeholder, otherwise it has one row per card. Section 1 has one row per merchant, and any
     * other index or missing merchant data gives zero. Example: no cards and three merchants give
     * counts of 1 and 3.
     */
    @Override
    public int getCellCount( final LUTableViewTemplate table, final int sectionIndex )
    {
        int size = 1;

        if ( sectionIndex == 0 ) {
            // users card
            if ( hasUserCards() ) {
                size = mUserCardData.userCards.size();
            }
        }
        else {
            // available cards of other merchant
            if ( sectionIndex == 1 && mMerchantData != null && mMerchantData.merchants != null ) {
                size = mMerchantData.merchants.size();
            }
            else {
                size = 0;
            }
        }

        return size;
    }

    @Override
    public boolean isCellEnabled( final LUTableViewTemplate table, final int sectionIndex, final int index )
    {
        return sectionIndex > 0 || hasUserCards();     // the user card section is disabled while it only shows the "No cards" placeholder.
    }

    @Override
    public void onRequestDeleteCell( final LUTableViewTemplate adapter, final LUTableCellTemplate cell, final int sectionIndex, final int index )
    {
        // delete cell is not supported by this fragment.
    }

    @Override
    public void onTableViewBeginScroll( final LUTableViewTemplate tableViewTemplate )
    {
    }

    /**
     * Clears the user-card loading flag and closes the progress view only if the merchant load is
     * also done. It then takes the card data from the event bundle, updates the model and redraws.
     * A null or date-less payload is only logged by the update method, and the table redraws with
     * the old model.
     */
    class UserCardLoadedEventListener implements LMEventManager.LMEventListener
    {
        @Override
        public void onEvent( final String type, final Map<String, Object> bundle )
        {
            synchronized ( mIsLoadingLock ) {
                mIsLoadingUserCards = false;

                if ( !mIsLoadingMerchants ) {
                    LBUIUtils.dismissProgressView();
                }
            }

            final LMSavingsCardOfferManager.UserCardData cardData = ( LMSavingsCardOfferManager.UserCardData ) bundle.get( "event.s2c.data.key.cards.data" );

            updateUserCardModelWithCardData( cardData );
            updateUI();
        }
    }

    /**
     * Only ends the user-card loading state; the current model and table stay as they were.
     */
    class UserCardLoadFailedEventListener implements LMEventManager.LMEventListener
    {
        @Override
        public void onEvent( final String type, final Map<String, Object> bundle )
        {
            synchronized ( mIsLoadingLock ) {
                mIsLoadingUserCards = false;

                if ( !mIsLoadingMerchants ) {
                    LBUIUtils.dismissProgressView();
                }
            }
        }
    }

    /**
     * Reads the current user cards back from the offer manager instead of the event bundle, then
     * updates the model and redraws.
     */
    class AddCardEventListener implements LMEventManager.LMEventListener
    {
        @Override
        public void onEvent( final String type, final Map<String, Object> bundle )
        {
            final LMSavingsCardOfferManager.UserCardData cardData = LMManagerFactory.getInstance().getSavingsCardOfferManager().retrieveUserCards( false );

            updateUserCardModelWithCardData( cardData );
            updateUI();
        }
    }

    /**
     * Rereads both user cards and merchants from the offer manager before a single redraw, so the
     * merchant list is refiltered against the card list as it is after the removal.
     */
    class RemoveCardEventListener implements LMEventManager.LMEventListener
    {
        @Override
        public void onEvent( final String type, final Map<String, Object> bundle )
        {
            final LMSavingsCardOfferManager savingsCardManager = LMManagerFactory.getInstance().getSavingsCardOfferManager();
            final LMSavingsCardOfferManager.UserCardData cardData = savingsCardManager.retrieveUserCards( false );

            updateUserCardModelWithCardData( cardData );

            final LMSavingsCardOfferManager.MerchantData merchantData = savingsCardManager.retrieveMerchants();

            updateMerchantModelWithMerchantData( merchantData );
            updateUI();
        }
    }

    /**
     * Merchant counterpart of UserCardLoadedEventListener; it reads the merchant data from its own
     * bundle key.
     */
    class MerchantsLoadedEventListener implements LMEventManager.LMEventListener
    {
        @Override
        public void onEvent( final String type, final Map<String, Object> bundle )
        {
            synchronized ( mIsLoadingLock ) {
                mIsLoadingMerchants = false;

                if ( !mIsLoadingUserCards ) {
                    LBUIUtils.dismissProgressView();
                }
            }

            final LMSavingsCardOfferManager.MerchantData merchantData = ( LMSavingsCardOfferManager.MerchantData ) bundle.get( "event.s2c.data.key.merchants" );

            updateMerchantModelWithMerchantData( merchantData );
            updateUI();
        }
    }

    /**
     * Only ends the merchant loading state; the current model and table stay as they were.
     */
    class MerchantsLoadFailedEventListener implements LMEventManager.LMEventListener
    {
        @Override
        public void onEvent( final String type, final Map<String, Object> bundle )
        {
            synchronized ( mIsLoadingLock ) {
                mIsLoadingMerchants = false;

                if ( !mIsLoadingUserCards ) {
                    LBUIUtils.dismissProgressView();
                }
            }
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onAddCardFragmentComplete( final NCAddCardFragment fragment )
    {
        // Pops the add screen off the legend and clears the field so another one can be opened; a
        // change to the card list arrives through the cards-added event, not here.
        final LULegendFragment legendFragment = getLegendFragment();
        legendFragment.popFragment( true );

        mAddCardFragment = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDeleteCardFragmentComplete( final NCDeleteCardFragment fragment )
    {
        // Pops the delete screen and clears the field; the lists themselves are refreshed by the
        // cards-removed event.
        final LULegendFragment legendFragment = getLegendFragment();
        legendFragment.popFragment( true );

        mDeleteCardFragment = null;
    }

    /**
     * Protected and non-final, so a subclass can replace the clock used by both cache checks.
     */
    protected long getCurrentTimeMillis()
    {
        return System.currentTimeMillis();
    }

    /**
     * For section 0, returns the merchant of the card at itemIndex, or a new placeholder merchant
     * named No cards when the user has no cards. For section 1, returns the merchant at itemIndex,
     * or null when the list is empty or missing. Any other section returns null, after an
     * AssertionError when assertions are enabled.
     */
    protected LFMerchantModel getMerchantModelForListViewSection( final int sectionIndex, final int itemIndex )
    {
        LFMerchantModel model = null;
        if ( sectionIndex == 0 ) {
            if ( hasUserCards() ) {
                model = mUserCardData.userCards.get( itemIndex ).getMerchant();
            }
            else {
                model = new LFMerchantModel();
                model.setMerchantName( "No cards" );
            }
        }
        else if ( sectionIndex == 1 ) {
            if ( mMerchantData != null && mMerchantData.merchants != null && mMerchantData.merchants.size() > 0 ) {
                model = mMerchantData.merchants.get( itemIndex );
            }
        }
        else {
            assert false: "unknown section for getMerchantModelForListViewSection " + sectionIndex;
        }

        return model;
    }

    private boolean hasUserCards()
    {
        return mUserCardData != null && mUserCardData.userCards != null && mUserCardData.userCards.size() > 0;
    }

    /**
     * Guards both loading flags, which are written in startNetworkActivity and in the four loaded
     * and failed listeners.
     */
    private final Object mIsLoadingLock = new Object();
    private LinearLayout mTableContainer;
    /**
     * True while a load started by startNetworkActivity has not yet reported success or failure;
     * the progress view closes once both flags are false.
     */
    private boolean mIsLoadingUserCards;
    private boolean mIsLoadingMerchants;
    /**
     * Null until data with a cache date arrives; once set, the list inside is never null because
     * the update methods replace null with an empty list.
     */
    private LMSavingsCardOfferManager.UserCardData mUserCardData;
    private LMSavingsCardOfferManager.MerchantData mMerchantData;
    private LUTableViewTemplate mTableView;
    private UserCardLoadedEventListener mUserCardLoadedEventListener;
    private UserCardLoadFailedEventListener mUserCardLoadFailedEventListener;
    private AddCardEventListener mAddCardEventListener;
    private RemoveCardEventListener mRemoveCardEventListener;
    private MerchantsLoadedEventListener mMerchantsLoadedEventListener;
    private MerchantsLoadFailedEventListener mMerchantsLoadFailedEventListener;
    /**
     * Non-null while the pushed screen is open; onPrimaryActivationForCell uses it to refuse
     * opening a second one.
     */
    private NCAddCardFragment mAddCardFragment;
    private NCDeleteCardFragment mDeleteCardFragment;
}
