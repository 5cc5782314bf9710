/*
 * Shows savings card offers grouped into category sections in a table, and lets the user search
 * them, jump to a category, open an offer's details, activate offers and open a cart of activated
 * offers. All offer data comes from an LBSavingsCardOffersDataBroker created in onSetupModel. Its
 * delegate (DataBrokerListener) and, during search, its search listener refresh the table, the
 * checkout bar and the error overlays. Every table callback reads rows through
 * getCurrentCategorizedModels, which picks search results or the full categorized list from
 * mIsSearching and mCurrentSearchTerm. Activation runs through activateOffer, which checks
 * network, login, cards and card compatibility in that order and opens a dialog for the first
 * blocking case. Each dialog and child fragment is tracked in a field whose non-null value blocks
 * other actions, and listeners reset those fields when the dialog or fragment goes away.
 */
package com.obletix.ciapp.ui.content.gallery.savingscard.oldschool;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obletix.ciapp.R;
import com.obletix.ciapp.manager.tracking.NCTrackingUtils;
import com.obletix.ciapp.ui.content.gallery.savingscard.NCSavingsCardOfferDetailsFragment;
import com.obletix.ciapp.ui.content.gallery.savingscard.NCSavingsCardOffersCartFragment;
import com.obletix.ciapp.ui.content.gallery.savingscard.NCSavingsCardOffersGalleryFragment;
import com.obletix.ciapp.ui.content.settings.account.NCLoginFragment;
import com.obletix.ciapp.ui.content.settings.savingcard.availablecards.NCAvailableCardsFragment;
import com.obletix.ciapp.ui.content.shared.NCTextWithActionToolbar;
import com.obletix.ciapp.ui.shared.templates.chooser.NCChooserFragmentTemplate;
import com.obletix.ciapp.ui.styleguide.NCStyleGuide;
import com.obletix.mobile.businesslogic.LBOfferUtils;
import com.obletix.mobile.businesslogic.LBSavingsCardOffersDataBroker;
import com.obletix.mobile.businesslogic.LBUIUtils;
import com.obletix.mobile.businesslogic.manager.LBAnalyticsManager;
import com.obletix.mobile.businesslogic.manager.LBKahunaManager;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.offer.LFBaseOfferModel;
import com.obletix.mobile.foundation.model.offer.LFOfferCategoryModel;
import com.obletix.mobile.foundation.model.savingscard.LFSavingsCardActivationModel;
import com.obletix.mobile.foundation.model.savingscard.LFSavingsCardModel;
import com.obletix.mobile.foundation.model.savingscard.LFSavingsCardOfferModel;
import org.apache.commons.collections.CollectionUtils;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.account.LMAccountManager;
import com.obletix.mobile.manager.event.LMEventManager;
import com.obletix.mobile.manager.reachability.LMReachabilityManager;
import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.templates.error.LUErrorViewTemplate;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;
import com.obletix.mobile.ui.templates.fragment.LULegendFragment;
import com.obletix.mobile.ui.templates.table.LUTableCellTemplate;
import com.obletix.mobile.ui.templates.table.LUTableSectionHeaderTemplate;
import com.obletix.mobile.ui.templates.table.LUTableViewTemplate;
import com.obletix.mobile.ui.util.LUViewUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * UI Fragment used to display categorized SavingsCard offers. It shows the
 * {@link NCSavingsCardOfferDetailsFragment} and {@link NCSavingsCardOffersCartFragment} on top of itself.
 */
public class NCSavingsCardOffersGalleryOldSchoolFragment
      extends NCSavingsCardOffersGalleryFragment
      implements LUTableViewTemplate.Listener, NCChooserFragmentTemplate.NCGroupedChooserListener {

   // Private Classes

   /**
    * Listener interface for LBSavingsCardOffersDataBroker events
    */
   private class DataBrokerListener implements LBSavingsCardOffersDataBroker.Delegate {

      /**
       * Refreshes everything that depends on the broker's offers: checkout totals, search and sort
       * controls and table rows. The no-data overlay is removed because offers now exist, and
       * progress started in startNetworkActivity ends here.
       */
      @Override
      public void onOffersUpdated(LBSavingsCardOffersDataBroker savingsCardOffersDataBroker) {
         updateCheckoutBarUI();
         updateSortButton();
         mTableView.reloadTableData(false);
         dismissNoDataNoNetworkErrorMessage();

         hideProgress();

         // The cart fragment received its activated offers when it was created, so it is given the
         // broker's current list after each reload to keep its totals in step with the table.
         if (mCartFragment != null) {
            mCartFragment.setActivatedOffers(mDataBroker.getAllActivatedOfferModels());
         }
      }

      /**
       * The no-data overlay appears only when there is nothing to list, so a failed reload leaves
       * offers that were loaded earlier on screen.
       */
      @Override
      public void onOffersNotUpdated(LBSavingsCardOffersDataBroker savingsCardOffersDataBroker) {
         showNoDataNoNetworkErrorMessageIfNecessary();
         hideProgress();
      }

      /**
       * Redraws the table so the activated row shows its new state, then reports the activation
       * and ends the progress view that activateOffer opened.
       */
      @Override
      public void onOfferActivated(LBSavingsCardOffersDataBroker dataBroker,
                                   LFSavingsCardActivationModel activationModel) {
         updateCheckoutBarUI();
         mTableView.reloadTableData(false);
         dismissNoDataNoNetworkErrorMessage();
         trackOfferActivated(activationModel);
         LBUIUtils.dismissProgressView();
      }

      @Override
      public void onOfferNotActivated(LBSavingsCardOffersDataBroker dataBroker,
                                      LFSavingsCardActivationModel savingsCardActivationModel) {
         // The progress view is dismissed before any branch, so it closes on every failure path,
         // including the early return below.
         LBUIUtils.dismissProgressView();

         // When the activation model carries errors, only the first one is shown, through its
         // reason text. A null model or an empty or missing error array falls through to the
         // generic failure dialog.
         if (savingsCardActivationModel != null) {
            LFSavingsCardActivationModel.Error[] errors = savingsCardActivationModel.getErrors();
            if (errors != null && errors.length > 0) {
               // Only show the activation error dialog if the details fragment isn't showing
               if (mDetailsFragment == null) {
                  showActivationErrorDialog(errors[0]);
               }
               // Returning here keeps the generic failure dialog from appearing when a specific
               // error existed, even when the details fragment suppressed the specific dialog.
               return;
            }
         }

         // Otherwise show the failure dialog
         if (mDetailsFragment == null) {
            showFailureAlertDialog();
         }
      }
   }

   /**
    * Listener interface for reachability events
    */
   private class ReachabilityChangedListener implements LMEventManager.LMEventListener {

      @Override
      public void onEvent(String eventType, Map<String, Object> eventData) {
         // Both reachability events reach this listener, but only the reachable one triggers a
         // reload; the unreachable event is ignored here.
         if ("event.reachability.changed.reachable".equals(eventType)) {
            onReachabilityChangedReachable();
         }
      }
   }

   /**
    * Listener interface for account login and registration events
    */
   private class UserLoginListener implements LMEventManager.LMEventListener {

      @Override
      public void onEvent(String eventType, Map<String, Object> eventData) {
         // The listener is registered for both the login and the register event, so either one
         // clears and reloads the offers for the new account.
         onUserLoginOrRegister();
      }
   }

   /**
    * Listener interface for NCLoginFragment events
    */
   private class LoginFragmentListener implements NCLoginFragment.NCLoginFragmentListener {

      @Override
      public void onLoginFragmentComplete(NCLoginFragment loginFragment) {
         // Runs when the login flow finishes and pops the login fragment back off the stack.
         onDismissLoginFragment();
      }
   }

   /**
    * Listener interface for login dialog events
    */
   private class LoginAlertDialogListener
         implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

      @Override
      public void onClick(DialogInterface dialogInterface, int which) {
         // The positive button opens the login fragment. The field is cleared because the standard
         // button click also closes the dialog, and the dismiss listener clears it as well.
         if (which == DialogInterface.BUTTON_POSITIVE) {
            onShowLoginFragment();
            mLoginAlertDialog = null;
         }
         else if (which == DialogInterface.BUTTON_NEGATIVE) {
            // isShowingAlertDialog is true whenever any tracked dialog field is set, and
            // mLoginAlertDialog is still set while this dialog is up, so the dialog is dismissed
            // before its field is cleared.
            if (isShowingAlertDialog()) {
               mLoginAlertDialog.dismiss();
            }
            mLoginAlertDialog = null;
         }
      }

      @Override
      public void onDismiss(DialogInterface dialog) {
         mLoginAlertDialog = null;
      }
   }

   /**
    * Listener interface for add card dialog events
    */
   private class AddCardAlertDialogListener
         implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

      @Override
      public void onClick(DialogInterface dialogInterface, int which) {
         if (which == DialogInterface.BUTTON_POSITIVE) {
            // The add card dialog and the incompatible card dialog both lead to the same available
            // cards fragment.
            onShowAddCardFragment();
            mAddCardAlertDialog = null;
         }
         else if (which == DialogInterface.BUTTON_NEGATIVE) {
            // As in the login listener, the any-dialog check passes while this dialog's own field
            // is still set.
            if (isShowingAlertDialog()) {
               mAddCardAlertDialog.dismiss();
            }
            mAddCardAlertDialog = null;
         }
      }

      @Override
      public void onDismiss(DialogInterface dialog) {
         mAddCardAlertDialog = null;
      }
   }

   /**
    * Listener interface for incompatible card dialog events
    */
   private class IncompatibleCardAlertDialogListener
         implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

      @Override
      public void onClick(DialogInterface dialogInterface, int which) {
         if (which == DialogInterface.BUTTON_POSITIVE) {
            onShowAddCardFragment();
            mIncompatibleCardAlertDialog = null;
         }
         else if (which == DialogInterface.BUTTON_NEGATIVE) {
            // The field is checked directly before dismissing, and it is nulled either way so the
            // next incompatible card check builds a new dialog.
            if (mIncompatibleCardAlertDialog != null) {
               mIncompatibleCardAlertDialog.dismiss();
            }
            mIncompatibleCardAlertDialog = null;
         }
      }

      @Override
      public void onDismiss(DialogInterface dialog) {
         mIncompatibleCardAlertDialog = null;
      }
   }

   /**
    * Listener interface for no network alert dialog events
    */
   private class NoNetworkAlertDialogListener
         implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

      @Override
      public void onClick(DialogInterface dialogInterface, int which) {
         // The dialog has only an OK button, so any click closes it and clears the field.
         if (mNoNetworkAlertDialog != null) {
            mNoNetworkAlertDialog.dismiss();
            mNoNetworkAlertDialog = null;
         }
      }

      @Override
      public void onDismiss(DialogInterface dialog) {
         mNoNetworkAlertDialog = null;
      }
   }

   /**
    * Listener interface for NC checkout bar events
    */
   private class CheckoutBarListener implements NCTextWithActionToolbar.NCTextWithActionToolbarListener {

      /**
       * Opens the cart with the broker's current activated offers. This is blocked while the
       * details fragment is open, so cart and details are never pushed together from here.
       */
      @Override
      public void onPrimaryActionClick(NCTextWithActionToolbar toolbar) {
         if (mDetailsFragment == null) {
            mCartFragment = NCSavingsCardOffersCartFragment.getInstance(
                  "mobile.ui.savingscard.cart", mDataBroker.getAllActivatedOfferModels());
            showFragment(mCartFragment, true);
         }
      }

      @Override
      public void onSecondaryActionClick(NCTextWithActionToolbar toolbar) {

      }
   }

   /**
    * Receives the results of startSearchWithText. It is installed in setupSearch and removed in
    * tearDownSearch, so results are only applied while in search mode.
    */
   private class SavingCardsDataBrokerOfferSearchListener implements LBSavingsCardOffersDataBroker.OfferSearchListener {

      @Override
      public void onOfferSearchCompleted(LBSavingsCardOffersDataBroker dataBroker,
                                         LBSavingsCardOffersDataBroker.OfferSearchData searchData) {
         // Searches may overlap while the user types, so results are applied only if their term
         // equals the latest mCurrentSearchTerm. For example, results for "mi" that arrive after
         // the term became "mil" are logged and dropped.
         if (TextUtils.equals(mCurrentSearchTerm, searchData.searchTerm)) {
            // Show/hide the no results message if needed
            if (CollectionUtils.isEmpty(searchData.offers)) {
               showNoResultsErrorMessage();
            }
            else {
               dismissNoResultsErrorMessage();
            }

            LFLog.v(TAG, "Search results updated for term: " + searchData.searchTerm);
            mTableView.reloadTableData(false);
            // Scrolling to the first row makes a new result set start at its top rather than at
            // the old scroll position.
            mTableView.scrollToRowAtIndex(0, false);
         }
         else {
            LFLog.v(TAG, "Discarding savingscard offer results for search term '" +
                    searchData.searchTerm + "' because current search term is '" +
                    mCurrentSearchTerm + "'");
         }
      }
   }

   /**
    * Runnable that will perform a search on the SavingsCard data broker when executed.
    */
   private class SearchRunnable implements Runnable {
      /**
       * Captured when the runnable is posted, so later edits to mCurrentSearchTerm do not change
       * what this runnable searches for.
       */
      private final String mFilterText;

      public SearchRunnable(String filterText) {
         mFilterText = filterText;
      }

      @Override
      public void run() {
         // The broker is null before onSetupModel and after onDestroyView; in that case no search
         // is started and only an assertion is logged.
         if (mDataBroker == null) {
            LFLog.assertFail(TAG, "DataBroker is null");
         }
         else {
            // Locks on the same handler object as clearSearchRunnable and onRequestFilter, so
            // clearing mSearchRunnable here cannot interleave with those methods replacing or
            // removing it.
            synchronized (mSearchHandler) {
               // This will execute the search; results will be delivered to
               // SavingCardsDataBrokerOfferSearchListener
               mDataBroker.startSearchWithText(mFilterText);

               // Clearing the field marks that nothing is pending, so clearSearchRunnable has
               // nothing left to remove for a search that already ran.
               mSearchRunnable = null;
            }
         }
      }
   }

   // Private Members
   private static final String TAG = "NCSavingsCardOffersGallery";

   /**
    * Created with no looper argument, so it posts to the thread that constructs the fragment. It
    * delays search requests and also serves as the lock that guards mSearchRunnable.
    */
   private final Handler mSearchHandler = new Handler();

   private DataBrokerListener mDataBrokerListener;
   private LBSavingsCardOffersDataBroker mDataBroker;

   private ReachabilityChangedListener mReachabilityChangedListener;

   private UserLoginListener mUserLoginListener;
   private CheckoutBarListener mCheckoutBarListener;

   private FrameLayout mTableContainer;
   private LUTableViewTemplate mTableView;

   private NCTextWithActionToolbar mCheckoutBar;

   /**
    * True between setupSearch and tearDownSearch. It chooses which legend controls are shown and,
    * together with a non-empty term, makes the table read search results.
    */
   private boolean mIsSearching;
   /**
    * Latest filter text typed, or null after tearDownSearch. It is used to drop stale results and
    * to prefill the filter control when search mode is set up again.
    */
   private String mCurrentSearchTerm;
   /**
    * Delayed search waiting to run, or null; read and written only while holding the
    * mSearchHandler lock.
    */
   private SearchRunnable mSearchRunnable;
   /**
    * The no results overlay; it is non-null exactly while it is attached over the table body.
    */
   private LUErrorViewTemplate mNoResultsView;
   /**
    * Action type recorded by trackFirstAction; once it is set, later actions are not recorded.
    */
   private String mFirstAction;

   /**
    * Each child fragment field holds the fragment pushed above this one. It is set when that
    * fragment is pushed or restored in onRestoreLegendStack and cleared by cleanupFragments. A
    * non-null details or cart fragment blocks actions in the table and checkout callbacks.
    */
   private NCLoginFragment mLoginFragment;
   private NCAvailableCardsFragment mAvailableCardsFragment;
   private NCSavingsCardOffersCartFragment mCartFragment;
   private NCSavingsCardOfferDetailsFragment mDetailsFragment;
   private NCChooserFragmentTemplate mChooserFragment;
   /**
    * Each dialog field is non-null while its dialog is up. Click and dismiss listeners reset it to
    * null, and isShowingAlertDialog relies on that to know whether a dialog is open.
    */
   private AlertDialog mLoginAlertDialog;
   private AlertDialog mAddCardAlertDialog;
   private AlertDialog mIncompatibleCardAlertDialog;
   private AlertDialog mFailureAlertDialog;
   private AlertDialog mActivationErrorAlertDialog;
   private AlertDialog mNoNetworkAlertDialog;

   // Public Methods

   // LUFragment

   @Override
   public void onRestoreLegendStack(LULegendFragment legendFragment,
                                    LUBaseFragment fragmentAboveInLegendStack) {
      // After the legend stack is restored, the fragment directly above this one is rebound to its
      // matching field by type. The login and chooser fragments get their listeners set again so
      // their callbacks reach this fragment.
      if (fragmentAboveInLegendStack != null) {
         if (fragmentAboveInLegendStack instanceof NCSavingsCardOfferDetailsFragment) {
            mDetailsFragment = (NCSavingsCardOfferDetailsFragment) fragmentAboveInLegendStack;
         }
         else if (fragmentAboveInLegendStack instanceof NCSavingsCardOffersCartFragment) {
            mCartFragment = (NCSavingsCardOffersCartFragment) fragmentAboveInLegendStack;
         }
         else if (fragmentAboveInLegendStack instanceof NCLoginFragment) {
            mLoginFragment = (NCLoginFragment) fragmentAboveInLegendStack;
            mLoginFragment.setListener(new LoginFragmentListener());
         }
         else if (fragmentAboveInLegendStack instanceof NCAvailableCardsFragment) {
            mAvailableCardsFragment = (NCAvailableCardsFragment) fragmentAboveInLegendStack;
         }
         else if (fragmentAboveInLegendStack instanceof NCChooserFragmentTemplate) {
            mChooserFragment = (NCChooserFragmentTemplate) fragmentAboveInLegendStack;
            mChooserFragment.setListener(this);
         }
      }
   }

   @Override
   public void onSetupLegend(LULegendFragment legendFragment, LUBaseFragment fragment) {
      // The legend calls this for fragments in its stack, so only a call for this fragment changes
      // anything.
      if (fragment == this) {
         // The proxy listener takes precedence over the legend fragment; showFragment,
         // setupSearch, tearDownSearch and updateSortButton use the same order.
         if (mLegendProxyListener != null) {
            // If search mode was active, it is entered again so the filter control returns with
            // mCurrentSearchTerm instead of the search and sort buttons.
            if (mIsSearching) {
               setupSearch();
            }
            else {
               mLegendProxyListener.hideFilterControl(this, false);
               mLegendProxyListener.showPrimaryControl(this,
                     R.drawable.android_ic_action_search, false);
               mLegendProxyListener.showSecondaryControl(this,
                     R.drawable.nc_shared_offers_gallery_fragment_button_sort, false);
            }
         }
         else if (legendFragment != null) {
            // Title and color are set only on the direct legend fragment path; the proxy branch
            // does not set them.
            legendFragment.setPrimaryTitle(
                  getString(R.string.nc_savingscard_offers_gallery_oldschool_fragment_title));

            final NCStyleGuide styleGuide = NCStyleGuide.getInstance();
            final int legendColor = styleGuide.getSavingsCardOffersGalleryLegendColor();
            legendFragment.setPrimaryColor(legendColor);

            if (mIsSearching) {
               setupSearch();
            }
            else {
               legendFragment.showPrimaryControl(R.drawable.android_ic_action_search, false);
               legendFragment.showSecondaryControl(
                     R.drawable.nc_shared_offers_gallery_fragment_button_sort, false);
            }
         }
         else {
            LFLog.assertFail(TAG, "A valid legend fragment or proxy listener must be set");
         }
      }
   }

   @Override
   protected View onCreateContentView(LayoutInflater inflater, ViewGroup container,
                                      Bundle savedInstanceState) {
      View view = null;

      view = inflater
            .inflate(R.layout.nc_savingscard_offers_gallery_oldschool_fragment, container, false);
      // When inflation returns null, only an assertion is logged and the table container and
      // toolbar fields are left unset.
      if (view == null) {
         LFLog.assertFail(TAG, "Inflated view is null");
      }
      else {
         mTableContainer = (FrameLayout) view.findViewById(R.id.table);
         mCheckoutBar = (NCTextWithActionToolbar) view.findViewById(R.id.toolbar);
      }

      return view;
   }

   /**
    * The delegate is set before setupModel is called, so the listener is in place for any callback
    * the broker makes from then on.
    */
   @Override
   protected void onSetupModel() {
      // Initialize the data broker and its listener
      mDataBrokerListener = new DataBrokerListener();
      mDataBroker = new LBSavingsCardOffersDataBroker();
      mDataBroker.setDelegate(mDataBrokerListener);
      mDataBroker.setupModel();
   }

   /**
    * Cell and section header classes come from configuration keys, so the row views are chosen by
    * configuration. This fragment serves as the table's data source and listener.
    */
   @Override
   protected void onSetupUI() {
      // Initialize the table
      mTableView = LUTableViewTemplate.getInstance(
            "mobile.ui.savingscard.gallery.table", this);
      mTableView.setCellClassType(LMClassUtils.getClassTypeFromConfigKey(
            "mobile.ui.savingscard.gallery.table.cell"));
      mTableView.setSectionHeaderClassType(LMClassUtils.getClassTypeFromConfigKey(
            "mobile.ui.savingscard.gallery.table.section.header"));
      mTableView.setListener(this);
      // A transparent selector keeps pressed rows from drawing the default list highlight.
      mTableView.setSelector(new ColorDrawable(Color.TRANSPARENT));
      mTableContainer.addView(mTableView);

      // Initialize checkout toolbar
      mCheckoutBarListener = new CheckoutBarListener();
      mCheckoutBar.setListener(mCheckoutBarListener);

      final NCStyleGuide styleGuide = NCStyleGuide.getInstance();
      mCheckoutBar.setBackgroundColor(styleGuide.getSavingsCardOffersGalleryLegendColor());
      mCheckoutBar.setLabelTextColor(styleGuide.getSavingsCardOffersGalleryLegendTextColor());

      Resources r = getResources();
      int color = r.getColor(R.color.nc_savingscard_podstyle_title_color);
      mCheckoutBar.setPrimaryActionTextColor(color);

      // If the broker already holds offers, the table and checkout bar are filled now rather than
      // waiting for onOffersUpdated.
      if (getCurrentCategorizedModels() != null) {
         mTableView.reloadTableData(false);
         updateCheckoutBarUI();
      }

      NCTrackingUtils.trackViewShowed(NCTrackingUtils.ViewSource.SAVINGSCARD_GALLERY);
      // Record the gallery visit analytics event
      LBAnalyticsManager.getInstance().recordEvent("s2c.Visit.gallery");
      // Track grocery gallery visit
      LBKahunaManager.getInstance().trackEvent("visit_s2c_grocery_gallery");

      // The visit date attribute is written every time the UI is set up, so it holds the date of
      // the most recent gallery visit.
      Map<String, String> kahunaAttributes = new HashMap<>();

      kahunaAttributes.put("date_of_last_s2c_grocery_visit", LBKahunaManager.prepareDateString(new Date()));
      LBKahunaManager.getInstance().setUserAttributes(kahunaAttributes);
   }

   /**
    * After a state restore, a cart fragment rebound in onRestoreLegendStack gets the broker's
    * current activated offers.
    */
   @Override
   protected void onRestoreFragmentState(Bundle savedInstanceState) {
      if (savedInstanceState != null && mCartFragment != null) {
         mCartFragment.setActivatedOffers(mDataBroker.getAllActivatedOfferModels());
      }
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);

      if (mIsSearching) {
         // If we are in search mode, then we may have hidden controls on a parent
         // fragment, so let's reset the state of the fragment before storing it
         // (so that upon recovery everything is as it was before we started searching)
         tearDownSearch();
      }
   }

   /**
    * Listeners are created fresh each time, and onUnregisterEvents unregisters through the same
    * fields. The two calls must therefore run in pairs, or the earlier listeners stay registered.
    */
   @Override
   protected void onRegisterEvents() {
      // Initialize event listeners
      mUserLoginListener = new UserLoginListener();
      mReachabilityChangedListener = new ReachabilityChangedListener();

      // Register for events
      LMEventManager eventManager = LMManagerFactory.getInstance().getEventManager();
      eventManager.register("event.reachability.changed.reachable", mReachabilityChangedListener);
      eventManager.register("event.reachability.changed.unreachable", mReachabilityChangedListener);
      eventManager.register("event.account.user.login", mUserLoginListener);
      eventManager.register("event.account.user.register", mUserLoginListener);
   }

   @Override
   protected void onSetupCompleted() {
      // The first load starts once setup is done. Results arrive through DataBrokerListener, which
      // also hides the progress shown by startNetworkActivity.
      startNetworkActivity();
   }

   /**
    * The pending search is removed before the broker is nulled, so a delayed SearchRunnable does
    * not fire afterward. Table, broker and toolbar listeners are detached so their callbacks no
    * longer reach this fragment once its views are gone. Dialogs and child fragment references are
    * then dropped, and super runs last.
    */
   @Override
   public void onDestroyView() {
      clearSearchRunnable();
      mTableView.setListener(null);
      mDataBroker.setDelegate(null);
      mDataBroker = null;
      mDataBrokerListener = null;
      mCheckoutBar.setListener(null);
      mCheckoutBarListener = null;

      // Dismiss any alert dialogs
      cleanupDialogs();

      cleanupFragments();

      hideProgress();

      super.onDestroyView();
   }

   // LUFragmentEvents

   @Override
   protected void onUnregisterEvents() {
      // Unregister for events
      LMEventManager eventManager = LMManagerFactory.getInstance().getEventManager();
      eventManager
            .unregister("event.reachability.changed.reachable", mReachabilityChangedListener);
      eventManager.unregister("event.reachability.changed.unreachable",
            mReachabilityChangedListener);
      eventManager.unregister("event.account.user.login", mUserLoginListener);
      eventManager.unregister("event.account.user.register", mUserLoginListener);
      // Nulling the fields leaves onRegisterEvents to create new listeners the next time events
      // are registered.
      mReachabilityChangedListener = null;
      mUserLoginListener = null;

   }
   // LULegendFragment.Listener interface

   @Override
   public void onPopToTopByLegend(LULegendFragment legendFragment) {
      // Popping to the top removes every fragment above this one, so their references are dropped
      // and the login and chooser listeners are detached.
      cleanupFragments();
   }

   @Override
   public void onPrimaryControlActivated(LULegendFragment legend, int viewId) {
      // The primary control is the search icon; tapping it again while already searching does
      // nothing.
      if (!mIsSearching) {
         setupSearch();
      }
   }

   @Override
   public void onSecondaryControlActivated(LULegendFragment legend, int viewId) {
      // Only one chooser is shown at a time, and the check needs the proxy listener. With only a
      // direct legend fragment, tapping the sort control does nothing here.
      if (mChooserFragment == null && mLegendProxyListener != null) {
         // Get top fragment
         LUBaseFragment topFragment = mLegendProxyListener.getTopFragment(this);

         // If this is the top fragment and the legend is absent or doesn't have this fragment
         // on top, proceed to show the chooser fragment
         if (topFragment == this && (legend == null || legend.getTopFragment() != this)) {
            // Show only if chooser has options
            List<String> categoryNames = mDataBroker.getAllAvailableCategoryNames();
            // A null or empty category list shows no chooser, since there is no section to jump
            // to.
            if (!CollectionUtils.isEmpty(categoryNames)) {
               mChooserFragment = NCChooserFragmentTemplate
                     .getInstance("mobile.ui.savingscard.gallery.offer.sort");

               // Set sort category options and show
               String sortString = getString(
                     R.string.nc_savingscard_offers_gallery_oldschool_fragment_sort_title);
               mChooserFragment.setChooserTitle(sortString);
               mChooserFragment.setOptions(categoryNames);
               mChooserFragment.setListener(this);

               showFragment(mChooserFragment, true);
            }
         }
      }
   }

   @Override
   public void onTitleControlActivated(LULegendFragment legend, int viewId) {
   }

   @Override
   public boolean onRequestFilter(LULegendFragment legend, String filterText, boolean isFinal) {
      // Three cases: null text comes from the clear button and ends search; final text comes from
      // the search button and only hides the keyboard, because searching already happened as the
      // text changed; any other text schedules a search.
      if (filterText == null) {
         LFLog.v(TAG, "Clear search button pressed");
         dismissNoResultsErrorMessage();
         tearDownSearch();
      }
      else if (isFinal) {
         // Search button activated
         LFLog.v(TAG, "Search button pressed");

         // Hide keyboard
         LUViewUtils.hideSoftKeyboard(getActivity());
      }
      else {
         LFLog.v(TAG, "Search initiated for: '" + filterText + "'");

         // The term is set before scheduling, so results for earlier terms are dropped by
         // SavingCardsDataBrokerOfferSearchListener.
         mCurrentSearchTerm = filterText;

         // Clear any pending search runnables
         clearSearchRunnable();

         // Empty text clears the broker's search at once. Because getCurrentCategorizedModels
         // falls back to the full list when the term is empty, the reload shows all offers again.
         if (TextUtils.isEmpty(filterText)) {
            dismissNoResultsErrorMessage();

            mDataBroker.clearSearch();
            mTableView.reloadTableData(false);
            mTableView.scrollToRowAtIndex(0, false);
         }
         else {
            // Each change cancels the pending runnable above and posts a new one 200 ms later, so
            // a burst of typing starts a single search. For example, typing "egg" within 200 ms
            // searches only "egg".
            synchronized (mSearchHandler) {
               // Setup the runnable
               mSearchRunnable = new SearchRunnable(filterText);

               // Execute it after a short delay
               mSearchHandler.postDelayed(mSearchRunnable, 200);
            }
         }
      }

      // Returns true in all three cases.
      return true;
   }

   /**
    * While searching, home leaves search mode and returns true. Otherwise it returns false and
    * changes nothing except removing any no results overlay.
    */
   @Override
   public boolean onHomeControlActivated(LULegendFragment legend) {
      dismissNoResultsErrorMessage();
      boolean result = false;
      if (mIsSearching) {
         result = true;
         tearDownSearch();
      }
      return result;
   }

   @Override
   public boolean onBackPressed() {
      // While searching, back leaves search mode instead of navigating; otherwise the superclass
      // decides.
      dismissNoResultsErrorMessage();
      boolean result = false;
      if (mIsSearching) {
         result = true;
         tearDownSearch();
      }
      else {
         result = super.onBackPressed();
      }
      return result;
   }

   /**
    * Set up the fragment to search
    */
   protected void setupSearch() {
      // The filter control is prefilled with mCurrentSearchTerm, so entering search again after
      // the legend is rebuilt keeps the typed text. The search and sort buttons are hidden while
      // the filter is shown.
      LULegendFragment legendFragment = getLegendFragment();
      if (mLegendProxyListener != null) {
         // Put us into in-legend-search-mode
         mLegendProxyListener.showFilterControl(this, mCurrentSearchTerm, getString(
               R.string.nc_savingscard_offers_gallery_oldschool_fragment_search_hint), true);
         mLegendProxyListener.hidePrimaryControl(this, false);
         mLegendProxyListener.hideSecondaryControl(this, false);
      }
      else if (legendFragment != null) {
         // Put us into in-legend-search-mode
         legendFragment.showFilterControl(mCurrentSearchTerm, getString(
               R.string.nc_savingscard_offers_gallery_oldschool_fragment_search_hint), true);
         legendFragment.hidePrimaryControl(false);
         legendFragment.hideSecondaryControl(false);
      }
      else {
         // Returning here leaves mIsSearching false and installs no search listener, so search
         // mode is not entered without a legend.
         LFLog.assertFail(TAG, "A valid legend fragment or proxy listener must be set");
         return;
      }

      // Update search listener
      mDataBroker.setOfferSearchListener(new SavingCardsDataBrokerOfferSearchListener());

      mIsSearching = true;
   }

   /**
    * Return to the normal state from search mode
    */
   protected void tearDownSearch() {
      // The flag and term are cleared first, so the table reload below reads the full categorized
      // list from getCurrentCategorizedModels.
      mIsSearching = false;
      mCurrentSearchTerm = null;

      dismissNoResultsErrorMessage();

      // Update search listener
      mDataBroker.setOfferSearchListener(null);

      // Repopulate table with top-level items
      mTableView.reloadTableData(false);
      mTableView.scrollToRowAtIndex(0, false);

      // Clear the search
      mDataBroker.clearSearch();

      // Hide the keyboard
      LUViewUtils.hideSoftKeyboard(getActivity());

      // Get legend fragment
      LULegendFragment legendFragment = getLegendFragment();

      // Restore legend state
      if (mLegendProxyListener != null) {
         // Brings back the same search and sort controls that onSetupLegend shows outside search
         // mode.
         mLegendProxyListener.hideFilterControl(this, false);
         mLegendProxyListener.showPrimaryControl(this,
               R.drawable.android_ic_action_search, false);
         mLegendProxyListener.showSecondaryControl(this,
               R.drawable.nc_shared_offers_gallery_fragment_button_sort, false);
      }
      else if (legendFragment != null) {
         legendFragment.hideFilterControl(false);
         legendFragment.showPrimaryControl(
               R.drawable.android_ic_action_search, false);
         legendFragment.showSecondaryControl(
               R.drawable.nc_shared_offers_gallery_fragment_button_sort, false);
      }
      else {
         LFLog.assertFail(TAG, "A valid legend fragment or proxy listener must be set");

      }
   }

   /**
    * Make sure that no search runnable is pending execution
    */
   protected void clearSearchRunnable() {
      // Uses the same lock as SearchRunnable.run; removeCallbacks affects only a runnable that has
      // not started yet.
      synchronized (mSearchHandler) {
         if (mSearchRunnable != null) {
            mSearchHandler.removeCallbacks(mSearchRunnable);
            mSearchRunnable = null;
         }
      }
   }

   @Override
   protected void retryActionOnError(LUErrorViewTemplate errorView) {
      // Retrying from the error view removes the overlay and then reloads.
      clearErrorAndStartNetworkActivity();
   }

   /**
    * Start network activity for fragment
    */
   protected void startNetworkActivity() {
      // Without a network, the no-data overlay appears only if nothing is listed. Otherwise
      // progress is shown and a broker update starts, which ends in onOffersUpdated or
      // onOffersNotUpdated; both hide the progress.
      LMReachabilityManager reachabilityManager = LMManagerFactory.getInstance()
            .getReachabilityManager();
      if (!reachabilityManager.isActiveNetworkReachable()) {
         showNoDataNoNetworkErrorMessageIfNecessary();
      }
      else {
         getCurrentCategorizedModels();
         showProgress();

         mDataBroker.startModelUpdate();
      }
   }

   /**
    * Show the login Alert dialog if the user is not logged in and return
    * true, otherwise return false
    */
   protected boolean showLoginAlertDialog() {
      // Returns true while the user is not logged in, whether the dialog is shown now or was
      // already up; activateOffer treats true as blocked. Returns false once logged in.
      boolean result = true;

      LMAccountManager accountManager = LMManagerFactory.getInstance().getAccountManager();
      if (accountManager.isLoggedIn()) {
         result = false;
      }
      else {
         // A dialog that is already showing is left in place rather than stacking a second one.
         if (mLoginAlertDialog == null || !mLoginAlertDialog.isShowing()) {
            LoginAlertDialogListener dialogListener = new LoginAlertDialogListener();

            mLoginAlertDialog = new AlertDialog.Builder(getContext())
                  .setTitle(R.string.nc_savingscard_offers_gallery_oldschool_fragment_login_alert_title)
                  .setMessage(
                        R.string.nc_savingscard_offers_gallery_oldschool_fragment_login_alert_message)
                  .setPositiveButton(
                        R.string.nc_savingscard_offers_gallery_oldschool_fragment_button_login,
                        dialogListener)
                  .setNegativeButton(R.string.lu_dialog_button_cancel, dialogListener)
                  .create();
            // One listener handles both buttons and the dismiss, so every way the dialog closes
            // clears its field.
            mLoginAlertDialog.setOnDismissListener(dialogListener);
            mLoginAlertDialog.show();
         }
      }

      return result;
   }

   /**
    * Show the add card Alert dialog if the user has no cards and return
    * true, otherwise return false
    */
   protected boolean showAddCardAlertDialog() {
      boolean result = true;

      // A null or empty card list counts as no cards, which shows the dialog and returns true.
      List<LFSavingsCardModel> userCardModels = mDataBroker.getUserCardModels();
      if (!CollectionUtils.isEmpty(userCardModels)) {
         result = false;
      }
      else {
         if (mAddCardAlertDialog == null || !mAddCardAlertDialog.isShowing()) {
            AddCardAlertDialogListener dialogListener = new AddCardAlertDialogListener();

            mAddCardAlertDialog = new AlertDialog.Builder(getContext())
                  .setTitle(
                        R.string.nc_savingscard_offers_gallery_oldschool_fragment_add_card_alert_title)
                  .setMessage(
                        R.string.nc_savingscard_offers_gallery_oldschool_fragment_add_card_alert_message)
                  .setPositiveButton(
                        R.string.nc_savingscard_offers_gallery_oldschool_fragment_button_add_card,
                        dialogListener)
                  .setNegativeButton(R.string.lu_dialog_button_cancel, dialogListener)
                  .create();
            mAddCardAlertDialog.setOnDismissListener(dialogListener);
            mAddCardAlertDialog.show();
         }
      }

      return result;
   }

   /**
    * Show the failure alert dialog
    */
   protected boolean showFailureAlertDialog() {
      // Always returns true, including when a failure dialog was already up; callers that pass on
      // its result keep activation blocked.
      boolean result = true;

      if (mFailureAlertDialog == null || !mFailureAlertDialog.isShowing()) {
         mFailureAlertDialog = new AlertDialog.Builder(getContext())
               .setTitle(
                     R.string.nc_savingscard_offers_gallery_oldschool_fragment_failure_alert_title)
               .setMessage(
                     R.string.nc_savingscard_offers_gallery_oldschool_fragment_failure_alert_message)
               .setNegativeButton(R.string.lu_dialog_button_continue,
                     new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                           // The Continue button clears the field; the dismiss listener below also
                           // clears it when the dialog closes some other way.
                           mFailureAlertDialog = null;
                        }
                     })
               .create();
         mFailureAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
               mFailureAlertDialog = null;
            }
         });
         mFailureAlertDialog.show();
      }

      return result;
   }

   /**
    * Show error dialog with explanation of error that occurred during offer activation.
    */
   protected void showActivationErrorDialog(LFSavingsCardActivationModel.Error activationError) {
      if (mActivationErrorAlertDialog == null || !mActivationErrorAlertDialog.isShowing()) {
         // The error's reason text is formatted into the message resource.
         String message = getString(
               R.string.nc_savingscard_offers_gallery_oldschool_fragment_activation_error_alert_message,
               activationError.getReason());

         mActivationErrorAlertDialog = new AlertDialog.Builder(getContext())
               .setTitle(
                     R.string.nc_savingscard_offers_gallery_oldschool_fragment_failure_alert_title)
               .setMessage(message)
               .setNegativeButton(R.string.lu_dialog_button_ok,
                     new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                           mActivationErrorAlertDialog = null;
                        }
                     })
               .create();
         mActivationErrorAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
               mActivationErrorAlertDialog = null;
            }
         });
         mActivationErrorAlertDialog.show();
      }
   }

   /**
    * Show the incompatible card Alert dialog if the user doesn't have a card for the 
    * merchant and return true, otherwise return false
    */
   protected boolean showIncompatibleCardAlertDialog(LFSavingsCardOfferModel offer) {
      // Returns false when the broker says the user's cards can activate this offer. Otherwise it
      // returns true even if an incompatible card dialog is already up and no new one is built.
      boolean result = true;

      if (mDataBroker.userCanActivateOffer(offer)) {
         result = false;
      }
      else {
         if (mIncompatibleCardAlertDialog == null || !mIncompatibleCardAlertDialog.isShowing()) {
            String message = getIncompatibleCardsMessage(offer);
            // When no message is produced, the generic failure dialog is used; its result is
            // always true, so activation stays blocked.
            if (message == null) {
               // No message available; show a generic error message
               result = showFailureAlertDialog();
            }
            else {
               IncompatibleCardAlertDialogListener dialogListener =
                     new IncompatibleCardAlertDialogListener();

               mIncompatibleCardAlertDialog = new AlertDialog.Builder(getContext())
                     .setTitle(
                           R.string.nc_savingscard_offers_gallery_oldschool_fragment_incompatible_card_alert_title)
                     .setMessage(message)
                     .setPositiveButton(
                           R.string.nc_savingscard_offers_gallery_oldschool_fragment_button_add_card,
                           dialogListener)
                     .setNegativeButton(R.string.lu_dialog_button_cancel, dialogListener)
                     .create();
               mIncompatibleCardAlertDialog.setOnDismissListener(dialogListener);
               mIncompatibleCardAlertDialog.show();
            }
         }
      }

      return result;
   }

   /**
    * Show no network alert dialog
    */
   protected void showNoNetworkAlertDialog() {
      // A second request while this dialog is showing is only logged, and the open dialog is left
      // as it is.
      if (mNoNetworkAlertDialog != null && mNoNetworkAlertDialog.isShowing()) {
         LFLog.assertFail("NCCardLinkedOffersGallery", "NoNetwork alert dialog is already showing");
      }
      else {
         NoNetworkAlertDialogListener noNetworkAlertDialogListener = new NoNetworkAlertDialogListener();

         mNoNetworkAlertDialog = new AlertDialog.Builder(getContext())
               .setTitle(R.string.nc_savingscard_offers_gallery_oldschool_fragment_link_card_alert_title)
               .setMessage(R.string.nc_savingscard_offers_oldschool_fragment_msg_no_network)
               .setPositiveButton(R.string.lu_dialog_button_ok, noNetworkAlertDialogListener)
               .create();

         mNoNetworkAlertDialog.setOnDismissListener(noNetworkAlertDialogListener);

         mNoNetworkAlertDialog.show();
      }
   }

   /**
    * Return whether or not the fragment is currently showing
    * an alert dialog
    */
   protected boolean isShowingAlertDialog() {
      // Tests field values rather than isShowing, relying on each listener to null its field. The
      // no-network dialog field is not included, so that dialog does not block opening details.
      return mLoginAlertDialog != null || mAddCardAlertDialog != null ||
            mIncompatibleCardAlertDialog != null || mFailureAlertDialog != null ||
            mActivationErrorAlertDialog != null;
   }

   /**
    * Update the UI in the NCTextWithActionToolbar
    */
   protected void updateCheckoutBarUI() {
      // Sums getSavingsAmount over the activated offers and counts them. For example, two
      // activated offers worth 100 and 50 give activatedAmount 150 and activatedCount 2, which the
      // summary shows alongside the total value of all categorized offers.
      int activatedAmount = 0;
      List<LFSavingsCardOfferModel> activatedOfferList = mDataBroker
            .getAllActivatedOfferModels();
      for (LFSavingsCardOfferModel activatedOffer : activatedOfferList) {
         activatedAmount += activatedOffer.getSavingsAmount();
      }

      int activatedCount = activatedOfferList.size();
      int totalSaveForAllOffers = mDataBroker.getTotalValueForCategorizedOfferModels();
      List<LFSavingsCardOfferModel> offers = mDataBroker.getUnsortedOfferModels();
      int totalOffers = 0;
      // A null offer list counts as zero offers.
      if (offers != null) {
         totalOffers = offers.size();
      }

      // If there are no offers disable the action and clear the label
      if (totalOffers == 0) {
         mCheckoutBar.setEnablePrimaryAction(false);
         mCheckoutBar.setLabel("");
      }
      else {
         Context context = getContext();
         // With at least one activated offer, the cart button is enabled and the summary is
         // left-aligned in the small text size. With none, the button is disabled and the summary
         // is centered in the large size.
         if (activatedCount > 0) {
            // Set label and action button
            mCheckoutBar.setEnablePrimaryAction(true);
            mCheckoutBar.setPrimaryActionText(context.getString(
                  R.string.nc_savingscard_offers_gallery_oldschool_fragment_button_on_card));
            mCheckoutBar.setLabel(LBOfferUtils.getSavingsCardSavingsSummary(context,
                  totalOffers, activatedCount, totalSaveForAllOffers, activatedAmount));
            mCheckoutBar.setLabelGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            int textSize = context.getResources().getDimensionPixelSize(
                  R.dimen.nc_savingscard_offers_gallery_oldschool_fragment_toolbar_text_size_small);
            mCheckoutBar.setLabelTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
         }
         else {
            // Set label with no action button
            mCheckoutBar.setEnablePrimaryAction(false);
            mCheckoutBar.setLabel(LBOfferUtils.getSavingsCardSavingsSummary(context, totalOffers,
                  activatedCount, totalSaveForAllOffers, activatedAmount));
            mCheckoutBar.setLabelGravity(Gravity.CENTER);
            int textSize = context.getResources().getDimensionPixelSize(
                  R.dimen.nc_savingscard_offers_gallery_oldschool_fragment_toolbar_text_size_large);
            mCheckoutBar.setLabelTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

         }
      }

   }

   /**
    * Show the fragment in the fragment container view
    */
   protected void showFragment(LUBaseFragment fragment, boolean animate) {
      // The proxy listener is preferred, then the legend fragment. With neither, the fragment is
      // not shown and only an assertion is logged.
      LULegendFragment legendFragment = getLegendFragment();
      if (mLegendProxyListener != null) {
         mLegendProxyListener.pushFragment(this, fragment, animate, false);
      }
      else if (legendFragment != null) {
         legendFragment.pushFragment(fragment, animate, false);
      }
      else {
         LFLog.assertFail(TAG, "A valid legend fragment or proxy listener must be set");
      }
   }

   // Helper Methods

   protected void clearErrorAndStartNetworkActivity() {
      dismissNoDataNoNetworkErrorMessage();
      startNetworkActivity();
   }

   /**
    * The overlay appears only when the current list is null or empty, so content already listed
    * stays visible.
    */
   protected void showNoDataNoNetworkErrorMessageIfNecessary() {
      List<LFOfferCategoryModel> models = getCurrentCategorizedModels();
      if (CollectionUtils.isEmpty(models)) {
         showNoDataNoNetworkErrorMessage();
      }
   }

   /**
    * When the overlay already exists, only its message is updated. Otherwise a full-size overlay
    * is built and attached over the table body.
    */
   protected void showNoResultsErrorMessage() {
      int messageID = R.string.nc_couponcode_offer_search_gallery_oldschool_view_no_coupons;

      if (mNoResultsView != null) {
         mNoResultsView.setMessage(getResources().getString(messageID));
      }
      else {
         mNoResultsView = LUErrorViewTemplate.getInstance("mobile.ui.error.nodata", getContext());

         mNoResultsView.setMessage(getResources().getString(messageID));

         mNoResultsView.setBackgroundColor(getResources().getColor(
               R.color.fragment_background_color));
         mNoResultsView.setLayoutParams(
               new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                     ViewGroup.LayoutParams.MATCH_PARENT));
         mTableView.attachOverlayViewToTableBody(mNoResultsView);
      }
   }

   /**
    * Detaching before nulling means the next showNoResultsErrorMessage builds and attaches a fresh
    * overlay instead of updating one that is no longer attached.
    */
   protected void dismissNoResultsErrorMessage() {
      if (mNoResultsView != null) {
         mTableView.detachOverlayViewFromTableBody();
         mNoResultsView = null;
      }
   }

   /**
    * Search results are used only when searching with a non-empty term and the broker already has
    * search data; otherwise the full categorized list is returned. For example, searching with
    * term "" gives the full list, and term "milk" still gives the full list until its results
    * arrive.
    */
   protected List<LFOfferCategoryModel> getCurrentCategorizedModels() {
      LBSavingsCardOffersDataBroker.OfferSearchData offerSearchData =
            mDataBroker.getOfferSearchData();

      return (mIsSearching && !TextUtils.isEmpty(mCurrentSearchTerm) && offerSearchData != null) ?
            offerSearchData.offers :
            mDataBroker.getCategorizedOfferModels();
   }

   /**
    * Get the offer for the specified section and item indexes
    */
   protected LFSavingsCardOfferModel getOfferModel(int sectionIndex, int itemIndex) {
      // Indexes are bounds-checked, and out-of-range indexes return null. The assert statements
      // only run when Java assertions are enabled; otherwise nothing is reported.
      LFSavingsCardOfferModel result = null;

      List<LFOfferCategoryModel> categorizedOfferModels = getCurrentCategorizedModels();
      if (categorizedOfferModels == null) {
         assert false : "Category models are null";
      }
      else if (sectionIndex >= 0 && sectionIndex < categorizedOfferModels.size()) {
         List<? extends LFBaseOfferModel> offerModels = categorizedOfferModels.get(sectionIndex)
               .getOfferModels();
         if (offerModels == null) {
            assert false : "Offer models are null";
         }
         else if (itemIndex >= 0 && itemIndex < offerModels.size()) {
            // This cast requires the categories to hold only LFSavingsCardOfferModel entries; any
            // other type throws ClassCastException here.
            result = (LFSavingsCardOfferModel) offerModels.get(itemIndex);
         }
         else {
            assert false : "Item index out of bounds: " + itemIndex;
         }
      }
      else {
         assert false : "Section index out of bounds: " + sectionIndex;
      }

      return result;
   }

   /**
    * Generate the message that will inform the user that they need to add a compatible card
    */
   protected String getIncompatibleCardsMessage(LFSavingsCardOfferModel offer) {
      // The offer's merchant names are formatted into the message resource.
      return getString(
            R.string.nc_savingscard_offers_gallery_oldschool_fragment_incompatible_card_alert_message,
            LBOfferUtils.getSavingsCardOfferMerchantNames(offer));
   }

   /**
    * Activate the offer
    */
   protected boolean activateOffer(LFSavingsCardOfferModel offer, boolean isFromDetailsView) {
      // result is never changed, so the method returns true on every path, including the
      // no-network and blocked cases.
      boolean result = true;

      LMReachabilityManager reachabilityManager = LMManagerFactory.getInstance()
            .getReachabilityManager();
      // Without a network, only the no-network dialog appears and none of the checks below run.
      if (!reachabilityManager.isActiveNetworkReachable()) {
         showNoNetworkAlertDialog();
      }
      else {
         // Activate offer if possible, if not show an alert dialog explaining the situation:
         // 1) Not logged into an account -> ask user to login
         // 2) If the user has no cards -> ask to add a card
         // 3) If no card for the offer's merchant exists -> prompt the user to add a card
         // 4) Otherwise start the activation

         LFSavingsCardOfferModel.Restrictions restrictions = offer.getRestrictions();
         // Only offers with null or NONE restrictions are checked and activated. Restricted
         // offers, which bindCellView draws in UI_STATE_1, are not activated.
         if (restrictions == null || restrictions == LFSavingsCardOfferModel.Restrictions.NONE) {
            // The checks stop at the first one that opens a dialog, and each blocked case is
            // tracked with its reason string. For example, a logged-in user with one card that
            // cannot activate this offer passes login and add card and is tracked as
            // "nocardforstore".
            if (showLoginAlertDialog()) {
               NCTrackingUtils
                     .trackCouponAddedToCard(offer, "noaccount",
                           isFromDetailsView);
            }
            else if (showAddCardAlertDialog()) {
               NCTrackingUtils
                     .trackCouponAddedToCard(offer, "nocards",
                           isFromDetailsView);
            }
            else if (showIncompatibleCardAlertDialog(offer)) {
               NCTrackingUtils.trackCouponAddedToCard(offer,
                     "nocardforstore", isFromDetailsView);
            }
            else if (mDataBroker.startActivateOffer(offer)) {
               NCTrackingUtils
                     .trackCouponAddedToCard(offer, "", isFromDetailsView);
               // The progress view stays up until onOfferActivated or onOfferNotActivated
               // dismisses it.
               LBUIUtils.showProgressView(
                     getString(R.string.nc_savingscard_offers_gallery_oldschool_fragment_activating_coupon), getActivity());
            }
         }
         else {
            // This should never occur because the details fragment should hide the add button
            // if a restriction is present
            if (isFromDetailsView) {
               LFLog.assertFail(TAG, "Offer has restrictions, details fragment should not ask to " +
                     "activate if already activated");
            }
         }
      }

      return result;
   }

   /**
    * Drops only the references and does not pop any fragment. The login and chooser listeners are
    * cleared so those fragments no longer call back into this one.
    */
   private void cleanupFragments() {
      mDetailsFragment = null;
      if (mLoginFragment != null) {
         mLoginFragment.setListener(null);
         mLoginFragment = null;
      }
      if (mChooserFragment != null) {
         mChooserFragment.setListener(null);
         mChooserFragment = null;
      }
      mAvailableCardsFragment = null;
      mCartFragment = null;
   }

   /**
    * Clean up alert dialogs
    */
   private void cleanupDialogs() {
      // Each of the six dialogs is dismissed if it is showing, and its field is nulled either way.
      if (mLoginAlertDialog != null && mLoginAlertDialog.isShowing()) {
         mLoginAlertDialog.dismiss();
      }
      mLoginAlertDialog = null;

      if (mActivationErrorAlertDialog != null && mActivationErrorAlertDialog.isShowing()) {
         mActivationErrorAlertDialog.dismiss();
      }
      mActivationErrorAlertDialog = null;

      if (mAddCardAlertDialog != null && mAddCardAlertDialog.isShowing()) {
         mAddCardAlertDialog.dismiss();
      }
      mAddCardAlertDialog = null;

      if (mFailureAlertDialog != null && mFailureAlertDialog.isShowing()) {
         mFailureAlertDialog.dismiss();
      }
      mFailureAlertDialog = null;

      if (mIncompatibleCardAlertDialog != null && mIncompatibleCardAlertDialog.isShowing()) {
         mIncompatibleCardAlertDialog.dismiss();
      }
      mIncompatibleCardAlertDialog = null;

      if (mNoNetworkAlertDialog != null && mNoNetworkAlertDialog.isShowing()) {
         mNoNetworkAlertDialog.dismiss();
      }
      mNoNetworkAlertDialog = null;
   }

   /**
    * Event handler when device reachability has changed to reachable
    */
   protected void onReachabilityChangedReachable() {
      clearErrorAndStartNetworkActivity();
   }

   /**
    * Event handler when user logs or registers into an account
    */
   protected void onUserLoginOrRegister() {
      // The previous account's offers are dropped and the table emptied before the reload, so they
      // are not shown while the new account's offers load.
      mDataBroker.clearModels();
      mTableView.reloadTableData(false);
      startNetworkActivity();
   }

   /**
    * Action to show the login fragment
    */
   protected void onShowLoginFragment() {
      // A second login fragment is not pushed while one is still referenced; the request is only
      // logged.
      if (mLoginFragment != null) {
         LFLog.assertFail(TAG, "Login fragment already showing");
      }
      else {
         mLoginFragment = NCLoginFragment.getInstance();
         mLoginFragment.setListener(new LoginFragmentListener());

         showFragment(mLoginFragment, true);
      }
   }

   /**
    * Action to dismiss login fragment
    */
   protected void onDismissLoginFragment() {
      // The proxy listener pops the top fragment, a legend fragment pops back to this fragment,
      // and with neither the gallery listener is asked to dismiss the login fragment.
      if (mLoginFragment != null) {
         // Find a legend
         LULegendFragment legendFragment = getLegendFragment();

         if (mLegendProxyListener != null) {
            mLegendProxyListener.popFragment(this, true);
         }
         else if (legendFragment != null) {
            legendFragment.popToFragment(this, true);
         }
         else {
            // If there's no legend then tell the listener to dismiss
            // the login fragment
            NCSavingsCardOffersGalleryFragment.Listener listener = getListener();
            if (listener != null) {
               listener.dismissFragment(this, mLoginFragment);
            }
            else {
               LFLog.assertFail(TAG, "Unable to dismiss fragment");
            }
         }
      }
   }

   /**
    * Action to show the add card fragment
    */
   protected void onShowAddCardFragment() {
      // A second available cards fragment is not pushed while one is still referenced; the request
      // is only logged.
      if (mAvailableCardsFragment != null) {
         LFLog.assertFail(TAG, "AddCard fragment already showing");
      }
      else {
         mAvailableCardsFragment = NCAvailableCardsFragment.getInstance();

         showFragment(mAvailableCardsFragment, true);
      }
   }

   // LUTableViewTemplate.Listener Methods

   @Override
   public boolean onPrimaryActivationForCell(LUTableViewTemplate table, LUTableCellTemplate cell,
                                             int sectionIndex, int itemIndex) {
      // While the details fragment is open, a tap is ignored but reported as handled. Otherwise
      // the indexes are checked against the current list, which holds search results when
      // searching, and the offer goes to activateOffer as a table action. Missing data or bad
      // indexes return false.
      boolean result = true;

      // Don't respond to primary selection if the details fragment is in use
      if (mDetailsFragment != null) {
         result = true;
      }
      else {
         List<LFOfferCategoryModel> categorizedOffers = getCurrentCategorizedModels();
         if (CollectionUtils.isEmpty(categorizedOffers)) {
            LFLog.assertFail(TAG, "Categorized offers is null or empty");
            result = false;
         }
         else {
            if (sectionIndex >= categorizedOffers.size()) {
               LFLog.assertFail(TAG, "Section index out of bounds: " + sectionIndex);
               result = false;
            }
            else {
               List<? extends LFBaseOfferModel> offers =
                     categorizedOffers.get(sectionIndex).getOfferModels();
               if (CollectionUtils.isEmpty(offers)) {
                  LFLog.assertFail(TAG, "Offer models is null or empty");
                  result = false;
               }
               else {
                  if (itemIndex >= offers.size()) {
                     LFLog.assertFail(TAG, "Item index is out of bounds: " + itemIndex);
                     result = false;
                  }
                  else {
                     // Get models
                     LFSavingsCardOfferModel offer = (LFSavingsCardOfferModel) offers.get(itemIndex);
                     result = activateOffer(offer, false);
                  }
               }
            }
         }
      }

      return result;
   }

   /**
    * Opening details is blocked while the cart, details or any tracked dialog is present.
    */
   @Override
   public void onSecondaryActivationForCell(LUTableViewTemplate table, LUTableCellTemplate cell,
                                            final int sectionIndex, int itemIndex) {
      // If any alert dialogs or fragments are showing, don't continue
      if (mCartFragment != null || mDetailsFragment != null || isShowingAlertDialog()) {
         return;
      }

      List<LFOfferCategoryModel> categorizedOffers = getCurrentCategorizedModels();
      if (CollectionUtils.isEmpty(categorizedOffers)) {
         LFLog.assertFail(TAG, "Categorized offers is null or empty");
      }
      else {
         if (sectionIndex >= categorizedOffers.size()) {
            LFLog.assertFail(TAG, "Section index out of bounds: " + sectionIndex);
         }
         else {
            List<? extends LFBaseOfferModel> offers = categorizedOffers.get(sectionIndex).getOfferModels();
            if (CollectionUtils.isEmpty(offers)) {
               LFLog.assertFail(TAG, "Offer models is null or empty");
            }
            else {
               if (itemIndex >= offers.size()) {
                  LFLog.assertFail(TAG, "Item index is out of bounds: " + itemIndex);
               }
               else {
                  // Get models
                  LFSavingsCardOfferModel offer = (LFSavingsCardOfferModel) offers.get(itemIndex);

                  // mDetailsFragment is set before the fragment is shown, so table taps and the
                  // broker's activation error dialogs are suppressed while it is up.
                  mDetailsFragment = NCSavingsCardOfferDetailsFragment.getInstance(offer);

                  // If the table can host the details fragment, it gets the fragment with the cell
                  // and its indexes; otherwise the fragment is pushed onto the legend stack like
                  // the other child fragments.
                  if (mTableView.canShowDetailsFragment()) {
                     mTableView.showDetailsFragment(mDetailsFragment, cell, sectionIndex,
                           itemIndex);
                  }
                  else {
                     showFragment(mDetailsFragment, true);
                  }

                  // Track coupon details viewed event
                  NCTrackingUtils.trackCouponDetailsViewed(offer);
               }
            }
         }
      }
   }

   @Override
   public void onTertiaryActivationForCell(LUTableViewTemplate table, LUTableCellTemplate cell,
                                           int sectionIndex, int itemIndex) {

   }

   @Override
   public void onRequestDeleteCell(LUTableViewTemplate tableView, LUTableCellTemplate cell,
                                   int sectionIndex, int itemIndex) {

   }

   @Override
   public void onTableViewBeginScroll(LUTableViewTemplate tableView) {
      // Starting a scroll hides the soft keyboard, such as the one opened by the search filter.
      LUViewUtils.hideSoftKeyboard(getActivity());
   }

   @Override
   public boolean onPrimaryActivationForSectionHeader(LUTableViewTemplate table,
                                                      LUTableSectionHeaderTemplate header, int sectionIndex) {
      // Headers ignore taps, and isHeaderEnabled also reports them as disabled.
      return false;
   }

   /**
    * Each header shows the category name and a details text that LBOfferUtils builds from that
    * category.
    */
   @Override
   public void bindHeaderView(LUTableViewTemplate table, LUTableSectionHeaderTemplate header,
                              int sectionIndex) {
      List<LFOfferCategoryModel> offers = getCurrentCategorizedModels();
      if (offers == null || sectionIndex >= offers.size()) {
         LFLog.assertFail(TAG, "Section index out of bounds.");
      }
      else {

         LFOfferCategoryModel categoryModel = offers.get(sectionIndex);
         if (categoryModel == null) {
            LFLog.assertFail(TAG, "Offer is null.");
         }
         else {
            header.setSectionTitle(categoryModel.getCategoryName());
            header.setSectionAttribute(LBOfferUtils
                  .getDetailsTextForCategoryModel(getContext(), categoryModel));
         }
      }
   }

   /**
    * Returns the category model for a section, or null when the list is null or the index is out
    * of range.
    */
   @Override
   public Object getHeaderItem(LUTableViewTemplate table, int sectionIndex) {
      Object result = null;
      List<LFOfferCategoryModel> offers = getCurrentCategorizedModels();
      if (offers == null) {
         assert false : "Category models are null";
      }
      else if (sectionIndex >= 0 && sectionIndex < offers.size()) {
         result = offers.get(sectionIndex);
      }
      else {
         assert false : "Index out of bounds: " + sectionIndex;
      }

      return result;
   }

   /**
    * The section count is the number of categories in the current list, or 0 when it is null.
    */
   @Override
   public int getHeaderCount(LUTableViewTemplate table) {
      List<LFOfferCategoryModel> offers = getCurrentCategorizedModels();
      return offers != null ? offers.size() : 0;
   }

   @Override
   public boolean isHeaderEnabled(LUTableViewTemplate table, int section) {
      return false;
   }

   @Override
   public void bindCellView(LUTableViewTemplate table, LUTableCellTemplate cell, int sectionIndex,
                            int itemIndex) {
      // getOfferModel returns null for bad indexes, and in that case the cell is left unchanged.
      LFSavingsCardOfferModel offer = getOfferModel(sectionIndex, itemIndex);
      if (offer != null) {
         cell.setPrimaryText(offer.getSavingsSummary());
         cell.setSecondaryText(offer.getProductSummary());
         cell.setDetailDescription(offer.getLongDescription());
         // The burst text is derived from the offer's savings amount.
         cell.setAttributeText(LBOfferUtils.getBurstText(getContext(), offer.getSavingsAmount()));
         // If it's restricted set to UI State 1
         LFSavingsCardOfferModel.Restrictions restrictions = offer.getRestrictions();
         // Uses the same restriction test as activateOffer, so rows in UI_STATE_1 are exactly
         // those that a tap will not activate.
         if (restrictions != null && restrictions != LFSavingsCardOfferModel.Restrictions.NONE) {
            cell.setUIState(LUTableCellTemplate.UIState.UI_STATE_1);
         }
         else {
            cell.setUIState(LUTableCellTemplate.UIState.UI_STATE_0);
         }
         cell.setPrimaryImageURL(offer.getImageUrl());
      }
   }

   @Override
   public Object getCellItem(LUTableViewTemplate table, int sectionIndex, int itemIndex) {
      return getOfferModel(sectionIndex, itemIndex);
   }

   @Override
   public int getCellCount(LUTableViewTemplate table, int sectionIndex) {
      List<LFOfferCategoryModel> offers = getCurrentCategorizedModels();
      // Requires a non-null list to have an entry with a non-null offer list at sectionIndex; the
      // table is expected to ask only for sections below getHeaderCount.
      return offers != null ? offers.get(sectionIndex).getOfferModels().size() : 0;
   }

   @Override
   public boolean isCellEnabled(LUTableViewTemplate table, int sectionIndex, int itemIndex) {
      return true;
   }

   // NCGroupedChooserListener Methods

   @Override
   public void onOptionSelected(NCChooserFragmentTemplate source, List<String> options) {
      // The chooser reference is dropped first, so the sort chooser can be opened again whatever
      // the outcome below.
      mChooserFragment.setListener(null);
      mChooserFragment = null;

      // The chooser must return exactly one option, the selected category name.
      if (options.size() != 1) {
         LFLog.assertFail(TAG, "Option count != 1");
      }
      else {
         String category = options.get(0);
         if (TextUtils.isEmpty(category)) {
            LFLog.assertFail(TAG, "Category name is null or empty");
         }
         else {
            // The category is looked up by name in the broker, and its position in the current
            // list becomes the section to scroll to. For example, choosing the second of
            // categories A, B and C gives index 1. In search mode the current list is the search
            // results.
            LFOfferCategoryModel model = mDataBroker.getCategoryModelWithName(category);
            if (model == null) {
               LFLog.assertFail(TAG, "Category mode is null for category: " + category);
            }
            else {
               List<LFOfferCategoryModel> categorizedOfferModels = getCurrentCategorizedModels();
               // Get index for category
               int sectionIndex = 0;
               if (categorizedOfferModels != null) {
                  sectionIndex = categorizedOfferModels.indexOf(model);
               }

               if (categorizedOfferModels != null) {
                  NCTrackingUtils.trackCouponGallerySorted(categorizedOfferModels.get(sectionIndex),
                        NCTrackingUtils.GallerySource.SAVINGSCARD);
               }

               mTableView.scrollToSectionAtIndex(sectionIndex, -1, false);
            }
         }
      }
   }

   /**
    * Runs after each offer update and reads the broker's full categorized list, not the search
    * results. With no categories only the primary (search) control is hidden; otherwise both the
    * search and sort controls are shown.
    */
   private void updateSortButton() {
      LULegendFragment legendFragment = getLegendFragment();

      List<LFOfferCategoryModel> models = mDataBroker.getCategorizedOfferModels();
      if (CollectionUtils.isEmpty(models)) {
         if (mLegendProxyListener != null) {
            mLegendProxyListener.hidePrimaryControl(this, false);
         }
         else if (legendFragment != null) {
            legendFragment.hidePrimaryControl(false);
         }
         else {
            LFLog.assertFail(TAG, "A valid legend fragment or proxy listener must be set");
         }
      }
      else {
         if (mLegendProxyListener != null) {
            mLegendProxyListener.showPrimaryControl(this,
                  R.drawable.android_ic_action_search, false);
            mLegendProxyListener.showSecondaryControl(this,
                  R.drawable.nc_shared_offers_gallery_fragment_button_sort, false);
         }
         else if (legendFragment != null) {
            legendFragment.showPrimaryControl(
                  R.drawable.android_ic_action_search, false);
            legendFragment.showSecondaryControl(
                  R.drawable.nc_shared_offers_gallery_fragment_button_sort, false);
         }
         else {
            LFLog.assertFail(TAG, "A valid legend fragment or proxy listener must be set");
         }
      }
   }

   /**
    * Records only the first non-empty action type for the life of this fragment instance; later
    * calls do nothing once mFirstAction is set.
    */
   protected void trackFirstAction(String actionType) {
      if (!TextUtils.isEmpty(actionType)) {
         if (TextUtils.isEmpty(mFirstAction)) {
            mFirstAction = actionType;

            HashMap<String,String> params = new HashMap<>();
            params.put("firstAction", actionType);

            // Publish event
            LBAnalyticsManager.getInstance().recordEvent(
                  "s2c.Act.firstAction", params, "firstAction");
         }
      }
   }

   /**
    * For each activation, every offer in the broker's unsorted list with the same offer id is
    * tracked and stored as a user attribute. The cost is activations times offers, and a duplicate
    * id is tracked once per matching offer.
    */
   protected void trackOfferActivated(LFSavingsCardActivationModel activationModel) {
      List<LFSavingsCardOfferModel> mOffersList = mDataBroker.getUnsortedOfferModels();

      if(activationModel != null && activationModel.getActivations() != null) {
         for(LFSavingsCardActivationModel.Activation activation : activationModel.getActivations()) {
            String offerId = activation.getOfferId();
            for (LFSavingsCardOfferModel offer : mOffersList) {
               if (offer.getOfferId().equals(offerId)) {
                  // Track offer added to SavingsCard event
                  LBKahunaManager.getInstance().trackEvent("add_s2c_grocery_offer");

                  // The product summary, cleaned for analytics, is used as the offer name; when it
                  // is missing, this placeholder is used instead.
                  String offerName = "no offer name found";
                  if (offer.getProductSummary() != null) {
                     offerName = LBAnalyticsManager
                           .cleanupAnalyticString(offer.getProductSummary(), false);
                  }

                  // Set user attributes
                  LBKahunaManager.getInstance().setUserAttributesForOffer(offer, offerName,
                        "last_s2c_grocery_offer_added", null);
               }
            }
         }
      }
   }

}
