/*
 * Shows the user's clipped printable coupons in a single-section table sorted by expiration date,
 * with a toolbar that shows their savings summary and an email button. The fragment runs in one of
 * two modes: in the clipped mode the toolbar is visible and the legend's primary control enters
 * selection mode, and in selection mode taps toggle coupons into a selected list and the primary
 * control deletes them through the favorite offers manager. Home and back leave selection mode,
 * and saving the instance state keeps the mode and the selected coupons as serialized strings.
 * Emailing pushes an email fragment onto the legend stack, and once it reports the offers as sent,
 * this fragment pops back to itself and asks its listener to close it.
 */
package com.obletix.ciapp.ui.content.gallery.printable.oldschool;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obletix.ciapp.R;
import com.obletix.ciapp.manager.NCManagerFactory;
import com.obletix.ciapp.manager.favoriteoffer.NCFavoriteOffersManager;
import com.obletix.ciapp.manager.tracking.NCTrackingUtils;
import com.obletix.ciapp.ui.content.gallery.printable.NCEmailPrintableOffersFragment;
import com.obletix.ciapp.ui.content.gallery.printable.NCPrintableOffersCartFragment;
import com.obletix.ciapp.ui.content.shared.NCTextWithActionToolbar;
import com.obletix.ciapp.ui.styleguide.NCStyleGuide;
import com.obletix.mobile.businesslogic.LBOfferUtils;
import com.obletix.mobile.businesslogic.manager.LBAnalyticsManager;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.LFModel;
import com.obletix.mobile.foundation.model.printableoffer.LFPrintableOfferModel;
import com.obletix.mobile.foundation.util.LFCollectionUtils;
import com.obletix.mobile.foundation.util.LFDateUtils;
import com.obletix.mobile.foundation.util.LFOfferUtils;
import org.apache.commons.collections.CollectionUtils;
import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;
import com.obletix.mobile.ui.templates.fragment.LULegendFragment;
import com.obletix.mobile.ui.templates.table.LUTableCellTemplate;
import com.obletix.mobile.ui.templates.table.LUTableSectionHeaderTemplate;
import com.obletix.mobile.ui.templates.table.LUTableViewTemplate;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * UI that shows the current Clipped Coupons, allowing them to be removed.
 */
public class NCPrintableOffersCartOldSchoolFragment extends NCPrintableOffersCartFragment implements LUTableViewTemplate.Listener {

    /**
     * Bundle keys: one holds the mode, the other holds the selected coupons as serialized strings.
     */
    private static final String CURRENT_STATE = "current_state";
    private static final String SAVED_SELECTED_COUPONS_LIST = "selected_coupons_list";
    /**
     * The two values of mCurrentState: CLIPPED_STATE for browsing with the toolbar shown,
     * SELECTION_STATE for picking coupons to delete with the toolbar hidden.
     */
    private static final int CLIPPED_STATE = 0;
    private static final int SELECTION_STATE = 1;

    /**
     * Written only by setSelectionMode; its default of 0 means a new fragment starts in
     * CLIPPED_STATE.
     */
    private int mCurrentState;

    private LUTableViewTemplate mTableLayout;
    private FrameLayout mTableContainer;
    private NCTextWithActionToolbar mToolBar;
    private int mLegendBackgroundColor = -1;
    private int mLegendTextColor = -1;
    /**
     * The coupons picked in selection mode, a subset of mSortedClippedCoupons. Membership is
     * tested with contains and remove, so matching relies on the model's equals.
     */
    private List<LFPrintableOfferModel> mSelectedClippedCoupons;
    /**
     * Backs the table rows, with row index equal to list index. It is the very list handed to
     * onSetupUI or setClippedCoupons, and deletions remove from it directly.
     */
    private List<LFPrintableOfferModel> mSortedClippedCoupons;
    /**
     * Set while the email fragment is on the legend stack, so its listener can be detached again
     * by cleanupFragments.
     */
    private NCEmailPrintableOffersFragment mEmailOffersFragment;

    /**
     * When the legend stack is rebuilt, the email fragment above this one gets a new listener, so
     * sending mail from it still reaches onOffersEmailSent.
     */
    @Override
    public void onRestoreLegendStack(LULegendFragment legendFragment, LUBaseFragment fragmentAboveInLegendStack) {
        if (fragmentAboveInLegendStack != null) {
            if (fragmentAboveInLegendStack instanceof NCEmailPrintableOffersFragment){
                mEmailOffersFragment = (NCEmailPrintableOffersFragment) fragmentAboveInLegendStack;
                mEmailOffersFragment.setListener(new EmailOffersFragmentListener());
            }
        }
    }

    /**
     * setSelectionMode also redraws the title and controls, so coming back here from the email
     * fragment shows the cart title with the edit control.
     */
    @Override
    public void onSetupLegend(final LULegendFragment legendFragment, final LUBaseFragment topFragment) {
        // Set selection mode back when this is the top/current fragment
        if (topFragment == this) {
            setSelectionMode(CLIPPED_STATE);
        }
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the container and toolbar are looked up here; onSetupUI fills them.
        View view = inflater.inflate(R.layout.nc_printable_offers_cart_oldschool_fragment, container, false);
        mTableContainer = (FrameLayout) view.findViewById(R.id.table);
        mToolBar = (NCTextWithActionToolbar) view.findViewById(R.id.toolbar);
        return view;
    }

    @Override
    protected void onRegisterEvents() {
        // Not Needed.
    }

    @Override
    protected void onUnregisterEvents() {
        // Not Needed.
    }

    @Override
    protected void onSetupModel() {
        // Not Needed.
    }

    @Override
    protected void onSetupUI() {

        // The table and its cell class come from config keys, and this fragment acts as both the
        // data source and the listener, answering getCellCount, getCellItem and bindCellView.
        mTableLayout = LUTableViewTemplate.getInstance("mobile.ui.printable.cart.table", this);
        mTableLayout.setCellClassType(LMClassUtils.getClassTypeFromConfigKey("mobile.ui.printable.cart.table.cell"));
        mTableLayout.setTableViewStyle(LUTableViewTemplate.TableViewStyle.PLAIN);
        mTableLayout.setAllowDeleteCell(false);
        mTableLayout.setListener(this);
        // Set the selector to be transparent
        mTableLayout.setSelector(new ColorDrawable(Color.TRANSPARENT));

        mTableContainer.addView(mTableLayout);

        NCStyleGuide styleGuide = NCStyleGuide.getInstance();

        mToolBar.setBackgroundColor(styleGuide.getPrintableOffersGalleryLegendColor());
        mToolBar.setLabelTextColor(styleGuide.getPrintableOffersGalleryLegendTextColor());
        mToolBar.setListener(new ToolBarListener());

        // The size is read in pixels, so it is applied with COMPLEX_UNIT_PX to avoid scaling it a
        // second time.
        int textSize = getResources().getDimensionPixelSize(R.dimen.nc_printable_offers_cart_oldschool_fragment_toolbar_text_size_small);
        mToolBar.setLabelTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mToolBar.setEnablePrimaryAction(true);

        String primaryActionText = getString(R.string.nc_printable_offers_cart_oldschool_fragment_button_email_coupons);
        mToolBar.setPrimaryActionText(primaryActionText);

        int color = getResources().getColor(R.color.nc_navigation_zurb_redo_text_blue);
        mToolBar.setPrimaryActionTextColor(color);

        mToolBar.setLabelGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        // The sort's result is not assigned, so it acts on the list itself. On null, the summary
        // and table reload are skipped, and the table callbacks report the null list through
        // LFLog.assertFail.
        List<LFPrintableOfferModel> clippedCoupons = getClippedCoupons();
        LFOfferUtils.sortByExpirationDateFromBaseOfferModels(clippedCoupons);
        mSortedClippedCoupons = clippedCoupons;
        // The selection starts empty here; onRestoreFragmentState may replace it afterwards.
        mSelectedClippedCoupons = new ArrayList<>();

        if (clippedCoupons != null) {
            updateToolBarSavingsSummary();
            // Force a reload of the table (even if the toolbar summary isn't changed)
            mTableLayout.reloadTableData(false);
        }

        LBAnalyticsManager.getInstance().recordEvent("pah.Visit.cart");
    }

    /**
     * Runs only with a saved bundle. The restored email fragment is given the current sorted list
     * because its offers are set again here.
     */
    @Override
    protected void onRestoreFragmentState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (mEmailOffersFragment != null) {
                mEmailOffersFragment.setOffers(mSortedClippedCoupons);
            }

            // If the key is missing, getInt returns 0, which is CLIPPED_STATE.
            int viewState = savedInstanceState.getInt(CURRENT_STATE);

            if (viewState == CLIPPED_STATE) {
                mToolBar.setVisibility(View.VISIBLE);
            } else {
                mToolBar.setVisibility(View.GONE);
                ArrayList<LFPrintableOfferModel> couponlist = new ArrayList<>();

                // The list is absent when nothing was selected at save time, since
                // onSaveInstanceState writes it only when the selection is non-empty.
                ArrayList<String> inputList = savedInstanceState.getStringArrayList(SAVED_SELECTED_COUPONS_LIST);

                if (inputList != null && inputList.size() > 0) {
                    LFPrintableOfferModel  model;
                    for (String json : inputList) {
                        // Each entry becomes a new model object rather than one from
                        // mSortedClippedCoupons, so later contains and remove calls match them
                        // only through equals.
                        model = LFModel.deserialize(json, LFPrintableOfferModel.class);
                        couponlist.add(model);
                    }

                    // Deep copy not really needed, just assigning a new list.
                    mSelectedClippedCoupons = new ArrayList<>(couponlist);
                } else {
                    mSelectedClippedCoupons = new ArrayList<>();
                }
            }

            // Called after the selection is rebuilt, so the selection title shows the restored
            // count.
            setSelectionMode(viewState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The mode is always saved, but the selected list is saved only when it has at least one
        // coupon.
        outState.putInt(CURRENT_STATE, getCurrentState());

        if (mSelectedClippedCoupons.size() > 0) {
            ArrayList<String> outList = new ArrayList<>();

            for (LFPrintableOfferModel coupon : mSelectedClippedCoupons) {
                // Each coupon is stored as its serialized string so the selection fits in a string
                // list in the Bundle.
                outList.add(coupon.serialize());
            }

            outState.putStringArrayList(SAVED_SELECTED_COUPONS_LIST, outList);
        }
    }

    @Override
    protected void onSetupCompleted() {
        // Not needed.
    }

    @Override
    public void onPopToTopByLegend(LULegendFragment legendFragment) {
        // Clean up in case the user pressed the back key to get here
        cleanupFragments();
    }

    /**
     * Detaching the listener stops a lingering email fragment from calling onOffersEmailSent on
     * this fragment.
     */
    private void cleanupFragments() {
        if (mEmailOffersFragment != null) {
            // Unregister listener and delete reference
            mEmailOffersFragment.setListener(null);
            mEmailOffersFragment = null;
        }
    }

    /**
     * Stores the mode first, so the state changes even without a context; the legend is only
     * redrawn when getContext is non-null. In selection mode with 2 coupons selected, the title is
     * the plural string for 2, the home control is shown, and the delete icon is the primary
     * control. With 0 selected, the primary control is hidden. In clipped mode, the cart title is
     * shown, the home control is hidden, and the edit icon is the primary control. The secondary
     * control is hidden in both modes.
     */
    private void setSelectionMode(int currentState) {
        mCurrentState = currentState;
        LULegendFragment legend = getLegendFragment();
        if (getContext() != null) {
            Resources resources = getContext().getResources();
            String title;
            if (mCurrentState == SELECTION_STATE) {

                int selectedCouponCount = mSelectedClippedCoupons.size();

                title = resources.getQuantityString(R.plurals.nc_printable_offers_cart_oldschool_fragment_selected,
                        selectedCouponCount, selectedCouponCount);

                legend.showHomeControl(R.drawable.nc_printable_offers_cart_oldschool_fragment_icon_home, true);

                if (selectedCouponCount > 0) {
                    legend.showPrimaryControl(R.drawable.nc_printable_offers_cart_oldschool_fragment_icon_delete, false);
                } else {
                    legend.hidePrimaryControl(false);
                }

            } else {
                title = resources.getString(R.string.nc_printable_offers_cart_oldschool_fragment_title);
                legend.hideHomeControl(true);
                legend.showPrimaryControl(R.drawable.nc_printable_offers_cart_oldschool_fragment_icon_edit, false);
            }

            legend.hideSecondaryControl(false);
            legend.setPrimaryTitle(title);
        }
    }

    private int getCurrentState() {
        return mCurrentState;
    }

    /**
     * The primary control is the edit icon in clipped mode and the delete icon in selection mode
     * when at least one coupon is selected. So the first tap enters selection mode and hides the
     * toolbar, and a tap with a selection deletes those coupons and shows the toolbar again.
     */
    @Override
    public void onPrimaryControlActivated(LULegendFragment legend, int id) {
        if (getCurrentState() == SELECTION_STATE && mSelectedClippedCoupons.size() > 0) {
            deleteCoupons();
            mToolBar.setVisibility(View.VISIBLE);
        } else {
            setSelectionMode(SELECTION_STATE);
            mToolBar.setVisibility(View.GONE);
        }
    }

    /**
     * Removes coupons one at a time. Only those the manager reports as removed leave
     * mSortedClippedCoupons and are tracked as unclipped; the rest stay in the table. The
     * selection is cleared either way.
     */
    private void deleteCoupons() {

        NCFavoriteOffersManager favoriteOffersManager = NCManagerFactory.getInstance().getFavoriteOffersManager();
        LFPrintableOfferModel coupon;

        // The loop reads the selected list but only changes mSortedClippedCoupons, so the indexes
        // stay valid.
        for (int i = 0; i < mSelectedClippedCoupons.size(); i++) {
            coupon = mSelectedClippedCoupons.get(i);
            if (favoriteOffersManager.removePrintable(LFCollectionUtils.listOf(coupon))) {
                mSortedClippedCoupons.remove(coupon);
                NCTrackingUtils.trackCouponUnclipped(coupon, NCTrackingUtils.ClipSource.CART);
            }
        }

        mSelectedClippedCoupons.clear();
        mTableLayout.reloadTableData(false);

        // Store the remaining coupons and refresh the toolbar
        setClippedCoupons(mSortedClippedCoupons);

        setSelectionMode(CLIPPED_STATE);

        // If there are no coupons left, clear up the legend stack and return to galleries UI
        if (mSortedClippedCoupons.size() == 0) {
            getLegendFragment().popFragment(false);
        }
    }

    @Override
    public void onDestroyView() {
        // The listeners are detached before the views go away, so late table or toolbar events do
        // not reach this fragment.
        mTableLayout.setListener(null);
        mToolBar.setListener(null);
        // Release the email fragment reference
        cleanupFragments();
        super.onDestroyView();
    }

    @Override
    public void setClippedCoupons(List<LFPrintableOfferModel> clippedCoupons) {
        // The superclass stores the list first; the table and toolbar are refreshed only once
        // onSetupUI has created them.
        super.setClippedCoupons(clippedCoupons);

        // It is possible that the cart UI hasn't been initialized at the time
        // when a favorites request is completed. In that case we don't have to
        // update the UI, because it will be done when the UI setup is done
        if (mTableLayout != null) {
            // The caller's list is sorted and kept by reference, so later deletions here also
            // shrink that same list.
            LFOfferUtils.sortByExpirationDateFromBaseOfferModels(clippedCoupons);
            mSortedClippedCoupons = clippedCoupons;
            // Force a reload of the table if there's a change in the list of clipped coupons
            mTableLayout.reloadTableData(false);
            mToolBar.setEnablePrimaryAction(!clippedCoupons.isEmpty());

            updateToolBarSavingsSummary();
        }
    }

    @Override
    public boolean onHomeControlActivated(LULegendFragment legend) {
        // Returns true only when leaving selection mode with coupons present; otherwise false lets
        // the legend apply its default home behavior.
        boolean handled = true;
        if (getCurrentState() == SELECTION_STATE && mSortedClippedCoupons.size() > 0) {
            exitSelectionMode();
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * The null checks allow this to run before the UI exists. Reloading the table redraws every
     * cell as unselected.
     */
    private void exitSelectionMode() {
        if (mSelectedClippedCoupons != null) {
            mSelectedClippedCoupons.clear();
        }

        if (mTableLayout != null) {
            mTableLayout.reloadTableData(false);
        }

        setSelectionMode(CLIPPED_STATE);

        if(mToolBar != null) {
            mToolBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Uses the same rule as the home control: back first leaves selection mode, and only
        // otherwise goes to the superclass.
        boolean handled = true;
        if (getCurrentState() == SELECTION_STATE && mSortedClippedCoupons.size()>0) {
            exitSelectionMode();
        } else {
            handled = super.onBackPressed();
        }
        return handled;
    }

    protected void updateToolBarSavingsSummary() {
        // The message is built from mSortedClippedCoupons, so it must be called after that list
        // changes to stay current.
        String summary = LBOfferUtils.getPrintableOffersSavingsMessage(getActivity(), mSortedClippedCoupons);
        mToolBar.setLabel(summary);
    }

    /**
     * When cell is selected, change UI State of cell between UI_STATE_0 and UI_STATE_1
     *
     * @param table - table containing the item.
     * @param cell - generic cell that represents the item.
     * @param sectionIndex - index of the section.
     * @param index - index of the cell in the section.
     * @return if the event was handled by the listener.
     */
    @Override
    public boolean onPrimaryActivationForCell(LUTableViewTemplate table, LUTableCellTemplate cell, int sectionIndex, int index) {

        // In clipped mode, taps change nothing but still return true, so the event counts as
        // handled.
        if (mSelectedClippedCoupons != null && getCurrentState() == SELECTION_STATE) {

            // The table has a single section, so the row index maps straight into the sorted list.
            LFPrintableOfferModel coupon = mSortedClippedCoupons.get(index);

            if (mSelectedClippedCoupons.contains(coupon)) {
                mSelectedClippedCoupons.remove(coupon);
                cell.setUIState(LUTableCellTemplate.UIState.UI_STATE_0);
            } else {
                mSelectedClippedCoupons.add(coupon);
                cell.setUIState(LUTableCellTemplate.UIState.UI_STATE_1);
            }

            Resources resources = getContext().getResources();
            LULegendFragment legend = getLegendFragment();
            int selectedClippedCount = mSelectedClippedCoupons.size();

            // Mirrors the selection branch of setSelectionMode for the title and delete control,
            // without touching the home control.
            if (selectedClippedCount > 0) {
                legend.showPrimaryControl(R.drawable.nc_printable_offers_cart_oldschool_fragment_icon_delete, false);
            } else {
                legend.hidePrimaryControl(false);
            }

            String title = resources.getQuantityString(R.plurals.nc_printable_offers_cart_oldschool_fragment_selected,
                    selectedClippedCount, selectedClippedCount);

            legend.setPrimaryTitle(title);
        }

        return true;
    }

    @Override
    public void onSecondaryActivationForCell(LUTableViewTemplate table, LUTableCellTemplate cell, int sectionIndex, int index) {
        // No need to do anything.
    }

    @Override
    public void onTertiaryActivationForCell(LUTableViewTemplate table, LUTableCellTemplate cell, int sectionIndex, int index) {
        // No need to do anything.
    }

    @Override
    public boolean onPrimaryActivationForSectionHeader(LUTableViewTemplate table, LUTableSectionHeaderTemplate header, int index) {
        // The table is plain with one section, so every header callback reports an assertion and
        // returns a neutral value.
        LFLog.assertFail("NCPrintableOffersGallery", "Section headers not supported");
        return false;
    }

    @Override
    public void bindHeaderView(LUTableViewTemplate table, LUTableSectionHeaderTemplate header, int index) {
        LFLog.assertFail("NCPrintableOffersGallery", "Section headers not supported");
    }

    @Override
    public Object getHeaderItem(LUTableViewTemplate table, int index) {
        LFLog.assertFail("NCPrintableOffersGallery", "Section headers not supported");
        return null;
    }

    @Override
    public int getHeaderCount(LUTableViewTemplate table) {
        LFLog.assertFail("NCPrintableOffersGallery", "Section headers not supported");
        return 0;
    }

    @Override
    public boolean isHeaderEnabled(LUTableViewTemplate table, int index) {
        LFLog.assertFail("NCPrintableOffersGallery", "Section headers not supported");
        return false;
    }

    @Override
    public void bindCellView(LUTableViewTemplate table, LUTableCellTemplate cell, int sectionIndex, int index) {
        // The cell's state is set on every bind because cells are reused. A coupon in
        // mSelectedClippedCoupons is drawn highlighted with UI_STATE_1.
        if (mSortedClippedCoupons == null) {
            LFLog.assertFail("NCPrintableOffersGallery", "Clipped coupons is null");
        } else {
            LFPrintableOfferModel coupon = mSortedClippedCoupons.get(index);
            if (coupon != null) {
                // Set background selector
                cell.setBackgroundImage(R.drawable.nc_shared_offers_cart_oldschool_static_table_cell_background_selector);

                // If the cell is selected, set to UI_STATE_1
                if (mSelectedClippedCoupons != null && mSelectedClippedCoupons.contains(coupon)) {
                    cell.setUIState(LUTableCellTemplate.UIState.UI_STATE_1);
                } else {
                    cell.setUIState(LUTableCellTemplate.UIState.UI_STATE_0);
                }

                String primaryDescription = coupon.getProductSummary();
                cell.setPrimaryText(primaryDescription);

                // For example, a savings summary "Save $1.00" and a long description "on any two"
                // give "Save $1.00 - on any two".
                String detailDescription = coupon.getSavingsSummary() + " - " + coupon.getLongDescription() ;
                cell.setDetailDescription(detailDescription);

                String imageUrl = coupon.getImageUrl();
                cell.setPrimaryImageURL(imageUrl);

                // The use-by line uses a four-digit-year date format, a use-by prefix string, and
                // a fallback string for invalid dates.
                DateFormat dateFormat = LFDateUtils.getFourDigitYearDateFormat(getContext());
                String useByDate = LBOfferUtils.getFormattedExpirationDate(dateFormat,
                        coupon, getResources().getString(R.string.nc_fragment_use_by_date_prefix),
                        null, getResources().getString(R.string.nc_fragment_exp_date_invalid));
                cell.setAttributeText(useByDate);
            }
        }
    }

    @Override
    public Object getCellItem(LUTableViewTemplate table, int sectionIndex, int index) {
        // Java assert statements fire only when assertions are enabled; otherwise these branches
        // simply return null.
        Object item = null;
        if (sectionIndex != 0) {
            assert false : "Section index must be zero";
        } else if (mSortedClippedCoupons == null) {
            assert false : "Clipped coupons is null";
        } else if (index < 0 || index >= mSortedClippedCoupons.size()) {
            assert false : "Index out of bounds: " + index;
        } else {
            item = mSortedClippedCoupons.get(index);
        }
        return item;
    }


    @Override
    public int getCellCount(LUTableViewTemplate table, int sectionIndex) {

        int cellCount;

        // A null list is reported and -1 is returned in place of a count.
        if (mSortedClippedCoupons == null) {
            LFLog.assertFail("NCPrintableOffersGallery", "Clipped coupons is null");
            cellCount = -1;
        } else {
            cellCount = mSortedClippedCoupons.size();
        }
        return cellCount;
    }

    @Override
    public boolean isCellEnabled(LUTableViewTemplate table, int sectionIndex, int index) {
        return true;
    }

    @Override
    public void onRequestDeleteCell(LUTableViewTemplate tableView, LUTableCellTemplate cell, int sectionIndex, int index) {
        if (mSortedClippedCoupons == null) {
            LFLog.assertFail("NCPrintableOffersGallery", "Clipped coupons is null");
        } else if (index < 0 || index >= mSortedClippedCoupons.size()) {
            LFLog.assertFail("NCPrintableOffersGallery", "Coupon index out of bounds: " + index);
        } else {
            LFPrintableOfferModel coupon = mSortedClippedCoupons.get(index);
            NCFavoriteOffersManager favoriteOffersManager = NCManagerFactory.getInstance().getFavoriteOffersManager();
            if (favoriteOffersManager.removePrintable(LFCollectionUtils.listOf(coupon))) {
                mSortedClippedCoupons.remove(coupon);
                // Force reload of data
                mTableLayout.reloadTableData(false);
                updateToolBarSavingsSummary();
                NCTrackingUtils.trackCouponUnclipped(coupon, NCTrackingUtils.ClipSource.CART);
            }
            // If there are no coupons left, clear up the legend stack and return to galleries UI
            if (mSortedClippedCoupons.size() == 0) {
                getLegendFragment().popFragment(false);
            }
        }
    }

    @Override
    public void onTableViewBeginScroll(LUTableViewTemplate tableView) {
        // No need to do anything
    }

    /**
     * The toolbar's primary action is the email button, and its secondary action is unused.
     */
    private class ToolBarListener implements NCTextWithActionToolbar.NCTextWithActionToolbarListener {
        @Override
        public void onPrimaryActionClick(NCTextWithActionToolbar toolbar) {
            onEmailOffers();
        }

        @Override
        public void onSecondaryActionClick(NCTextWithActionToolbar toolbar) {
            // Not Needed.
        }
    }

    /**
     * Called when the user presses the email button.
     */
    protected void onEmailOffers() {

        // An empty or null list is only reported. Otherwise, the email fragment gets the current
        // sorted list and is pushed, and the reference is kept so its listener can be detached
        // later.
        if(CollectionUtils.isEmpty(mSortedClippedCoupons)){
            LFLog.assertFail("NCPrintableOffersGallery", "Clipped coupons is null or empty");
        } else {
            mEmailOffersFragment = NCEmailPrintableOffersFragment.getInstance(mSortedClippedCoupons);
            mEmailOffersFragment.setListener(new EmailOffersFragmentListener());
            LULegendFragment legendFragment = getLegendFragment();
            legendFragment.pushFragment(mEmailOffersFragment, true, false);
        }
    }

    /**
     * The email fragment is popped first, so this fragment is on top of the legend stack when the
     * listener's onClose runs; with no listener, it stays open.
     */
    protected void onOffersEmailSent() {

        // Pop the email fragment off the legend stack
        getLegendFragment().popToFragment(this, true);

        // Close this fragment and signal to the caller
        NCPrintableOffersCartFragment.Listener listener = getListener();
        if (listener != null){
            listener.onClose(this);
        }
    }

    /**
     * Forwards the email fragment's sent event to onOffersEmailSent on the enclosing fragment.
     */
    private class EmailOffersFragmentListener implements NCEmailPrintableOffersFragment.Listener {

        @Override
        public void onOffersSent() {
            onOffersEmailSent();
        }
    }

}
