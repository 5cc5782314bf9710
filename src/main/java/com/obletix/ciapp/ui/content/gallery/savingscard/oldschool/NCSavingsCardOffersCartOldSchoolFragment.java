/*
 * Shows the activated savings card offers as a one-section table sorted by expiration date, under
 * a toolbar that sums up the savings. onSetupUI needs the container and toolbar found in
 * onCreateContentView. It builds the table, styles the toolbar, sorts the offers and loads the
 * rows. The table then pulls data back through getCellCount, getCellItem and bindCellView, all of
 * which read mSortedActivatedCoupons, so that list must be set before any reload. Rows are
 * disabled, and each header callback only logs an assertion failure.
 */
package com.obletix.ciapp.ui.content.gallery.savingscard.oldschool;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obletix.ciapp.R;
import com.obletix.ciapp.ui.content.gallery.savingscard.NCSavingsCardOffersCartFragment;
import com.obletix.ciapp.ui.content.shared.NCTextWithActionToolbar;
import com.obletix.ciapp.ui.styleguide.NCStyleGuide;
import com.obletix.mobile.businesslogic.LBOfferUtils;
import com.obletix.mobile.businesslogic.manager.LBAnalyticsManager;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.savingscard.LFSavingsCardOfferModel;
import com.obletix.mobile.foundation.util.LFDateUtils;
import com.obletix.mobile.foundation.util.LFOfferUtils;
import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;
import com.obletix.mobile.ui.templates.fragment.LULegendFragment;
import com.obletix.mobile.ui.templates.table.LUTableCellTemplate;
import com.obletix.mobile.ui.templates.table.LUTableSectionHeaderTemplate;
import com.obletix.mobile.ui.templates.table.LUTableViewTemplate;

import java.util.List;

/** Fragment representing the cart page */
public class NCSavingsCardOffersCartOldSchoolFragment extends NCSavingsCardOffersCartFragment implements LUTableViewTemplate.Listener {

    // views
    private FrameLayout mTableContainer;

    /**
     * Toolbar whose label shows the savings summary built in updateToolBarSavingsSummary.
     */
    private NCTextWithActionToolbar mToolBar;

    // private fields
    private List<LFSavingsCardOfferModel> mSortedActivatedCoupons;

    // uitable
    private LUTableViewTemplate mTableLayout;
    private int mLegendBackgroundColor = -1;
    private int mLegendTextColor = -1;

    @Override
    public void onRestoreLegendStack(LULegendFragment fragment, LUBaseFragment bodyFragment) {
        // Don't need to do anything here
    }

    /**
     * Only sets the legend title; the body fragment argument is ignored.
     */
    @Override
    public void onSetupLegend(LULegendFragment legendFragment, LUBaseFragment hodyFragment) {
        if (legendFragment != null) {
            legendFragment.setPrimaryTitle(getString(R.string.nc_savingscard_offers_cart_oldschool_fragment_title));
        }
    }

    // LUBaseFragment
    // overrides-------------------------------------------------------------

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // inflate the view
        final View view = inflater.inflate(R.layout.nc_savingscard_offers_cart_oldschool_fragment, parent, false);

        // make references to our views.
        mTableContainer = (FrameLayout) view.findViewById(R.id.table);
        mToolBar = (NCTextWithActionToolbar) view.findViewById(R.id.toolbar);

        return view;
    }

    @Override
    protected void onSetupModel() {
        // do nothing.
    }

    @Override
    protected void onSetupUI() {
        // setup the activated coupons table
        mTableLayout = LUTableViewTemplate
                .getInstance("mobile.ui.savingscard.cart.table", this);
        // The cell class comes from its own configuration key, separate from the key the table
        // itself is built from.
        mTableLayout.setCellClassType(LMClassUtils.getClassTypeFromConfigKey(
                "mobile.ui.savingscard.cart.table.cell"));
        mTableLayout.setTableViewStyle(LUTableViewTemplate.TableViewStyle.PLAIN);
        // Makes this fragment the table's data source and event listener; onDestroyView clears it
        // again.
        mTableLayout.setListener(this);
        mTableContainer.addView(mTableLayout);

        // style the toolbar with the gallery legend colors
        NCStyleGuide styleGuide = NCStyleGuide.getInstance();
        mToolBar.setBackgroundColor(styleGuide.getSavingsCardOffersGalleryLegendColor());
        mToolBar.setLabelTextColor(styleGuide.getSavingsCardOffersGalleryLegendTextColor());
        // getDimensionPixelSize yields pixels, which is why the unit below is COMPLEX_UNIT_PX;
        // passing it as sp would scale it a second time.
        int labelSize = getResources().getDimensionPixelSize(
                R.dimen.nc_savingscard_offers_cart_oldschool_fragment_toolbar_text_size_large);
        mToolBar.setLabelTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
        mToolBar.setLabelGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        final List<LFSavingsCardOfferModel> coupons = getActivatedOffers();

        // sort and save
        LFOfferUtils.sortByExpirationDateFromBaseOfferModels(coupons);
        // The same list object is passed to the sort and stored, so the table shows whatever order
        // the sort leaves in that object.
        mSortedActivatedCoupons = coupons;

        // must be after setting mSortedActivatedCoupons
        if (coupons != null) {
            updateToolBarSavingsSummary();
            mTableLayout.reloadTableData(false);
        }

        // Recorded each time onSetupUI runs.
        LBAnalyticsManager.getInstance().recordEvent("s2c.Visit.cart");
    }

    @Override
    protected void onRestoreFragmentState(Bundle savedInstanceState) {
        // do nothing
    }

    @Override
    protected void onRegisterEvents() {
        // do nothing.
    }

    @Override
    protected void onSetupCompleted() {
        // do nothing.
    }

    @Override
    public void onPopToTopByLegend(LULegendFragment fragment) {
        // do nothing
    }

    @Override
    public void onDestroyView() {
        // Relies on onSetupUI having created the table. Clearing the listener first stops the
        // table from calling back into this fragment after its views are gone.
        mTableLayout.setListener(null);
        super.onDestroyView();
    }

    @Override
    protected void onUnregisterEvents() {
        // do nothing.
    }

    /**
     * Lets the offers be replaced after the UI is built: the new list is sorted, the summary is
     * refreshed and the table is reloaded. Before onSetupUI has run, mTableLayout is null, so the
     * list is only stored and onSetupUI sorts it later.
     */
    @Override
    public void setActivatedOffers(List<LFSavingsCardOfferModel> activatedOffers) {
        super.setActivatedOffers(activatedOffers);

        if (mTableLayout != null) {
            final List<LFSavingsCardOfferModel> coupons = getActivatedOffers();
            LFOfferUtils.sortByExpirationDateFromBaseOfferModels(coupons);
            mSortedActivatedCoupons = coupons;
            if (coupons != null) {
                updateToolBarSavingsSummary();
            }
            // Runs even for a null list; getCellCount then logs a failure and reports -1.
            mTableLayout.reloadTableData(false);
        }
    }

    /**
     * Builds the label from the sorted list. Any newline becomes a space so the text fits the
     * one-line toolbar; for example, "Save $5\non 2 offers" is shown as "Save $5 on 2 offers".
     * Expects a non-null message, because indexOf is called on it.
     */
    protected void updateToolBarSavingsSummary() {
        // update the saving summary.
        final String savingMessage = LBOfferUtils
                .getSavingsCardOffersSavingsMessage(getActivity(), mSortedActivatedCoupons);
        if (savingMessage.indexOf('\n') != -1) {
            mToolBar.setLabel(savingMessage.replace('\n', ' '));
        } else {
            mToolBar.setLabel(savingMessage);
        }
    }

    /**
     * Rows take no action: primary activation returns false, and the secondary and tertiary
     * callbacks are empty.
     */
    @Override
    public boolean onPrimaryActivationForCell(LUTableViewTemplate tableView, LUTableCellTemplate cell, int section,
            int index) {
        return false;
    }

    @Override
    public void onSecondaryActivationForCell(LUTableViewTemplate tableView, LUTableCellTemplate cell, int section,
            int index) {

    }

    @Override
    public void onTertiaryActivationForCell(LUTableViewTemplate tableView, LUTableCellTemplate cell, int sectionIndex,
            int index) {
        // unsupported action .
    }

    /**
     * The table has one section and no headers, so each header callback logs an assertion failure
     * and returns false, null or 0.
     */
    @Override
    public boolean onPrimaryActivationForSectionHeader(LUTableViewTemplate tableView,
            LUTableSectionHeaderTemplate header, int section) {
        // sections not supported.
        LFLog.assertFail("NCSavingsCardOffersGallery", "Section headers not supported");
        return false;
    }

    @Override
    public void onTableViewBeginScroll(LUTableViewTemplate tableView) {
    }

    @Override
    public void bindHeaderView(LUTableViewTemplate tableView, LUTableSectionHeaderTemplate header, int section) {
        // sections not supported.
        LFLog.assertFail("NCSavingsCardOffersGallery", "Section headers not supported");
    }

    @Override
    public Object getHeaderItem(LUTableViewTemplate tableView, int section) {
        // sections not supported.
        LFLog.assertFail("NCSavingsCardOffersGallery", "Section headers not supported");
        return null;
    }

    @Override
    public int getHeaderCount(LUTableViewTemplate tableView) {
        // sections not supported.
        LFLog.assertFail("NCSavingsCardOffersGallery", "Section headers not supported");
        return 0;
    }

    // table view listener
    // implementation-----------------------------------------------

    @Override
    public boolean isHeaderEnabled(LUTableViewTemplate tableView, int section) {
        // sections not supported.
        LFLog.assertFail("NCSavingsCardOffersGallery", "Section headers not supported");
        return false;
    }

    @Override
    public void bindCellView(LUTableViewTemplate tableView, LUTableCellTemplate cell, int section, int index) {
        // The index goes straight into the sorted list and the section is ignored, so row order
        // follows expiration order. An index past the list size throws from List.get.
        if (mSortedActivatedCoupons == null) {
            LFLog.assertFail("NCSavingsCardOffersGallery", "Activated coupons is null");
        } else {
            final LFSavingsCardOfferModel offer = mSortedActivatedCoupons.get(index);
            if (offer != null) {
                cell.setPrimaryText(offer.getProductSummary());
                // Joins the savings summary and the long description, for example "$1 off" and
                // "Any cereal" give "$1 off - Any cereal".
                cell.setDetailDescription(offer.getSavingsSummary() + " - " + offer.getLongDescription());
                cell.setPrimaryImageURL(offer.getImageUrl());
                // Passes a four-digit-year date format, the use-by prefix and the invalid-date
                // text; getFormattedExpirationDate decides how they are combined.
                final String expiresOnDate = LBOfferUtils.getFormattedExpirationDate(
                        LFDateUtils.getFourDigitYearDateFormat(getContext()), offer, getResources().getString(
                                R.string.nc_fragment_use_by_date_prefix), null, getResources().getString(
                                R.string.nc_fragment_exp_date_invalid));
                cell.setAttributeText(expiresOnDate);

                // Every bound row gets the same background.
                cell.setBackgroundImage(R.drawable.nc_shared_offers_gallery_classic_static_table_cell_background);
            }
        }
    }

    @Override
    public Object getCellItem(LUTableViewTemplate tableView, int section, int index) {
        // Returns null for a nonzero section, a null list, or an index outside 0 to size-1. The
        // asserts throw only when Java assertions are enabled; otherwise these cases simply return
        // null.
        Object result = null;
        if (section != 0) {
            assert (false) : "Section index must be zero";
        } else if (mSortedActivatedCoupons == null) {
            assert (false) : "Activated coupons is null";
        }
        // check bounds
        else if ((index < 0) || (index >= mSortedActivatedCoupons.size())) {
            assert (false) : "Index out of bounds: " + index;
        } else {
            result = mSortedActivatedCoupons.get(index);
        }
        return result;
    }

    @Override
    public int getCellCount(LUTableViewTemplate tableView, int section) {
        // Reports -1 after logging when the list is null; otherwise one row per offer, so three
        // offers give 3 rows.
        final int result;
        if (mSortedActivatedCoupons == null) {
            LFLog.assertFail("NCSavingsCardOffersGallery", "Activated coupons is null");
            result = -1;
        } else {
            result = mSortedActivatedCoupons.size();
        }
        return result;
    }

    @Override
    public boolean isCellEnabled(LUTableViewTemplate table, int section, int index) {
        // Every row is disabled.
        return false;
    }

    @Override
    public void onRequestDeleteCell(LUTableViewTemplate tableView, LUTableCellTemplate cell, int section, int index) {
        // do nothing.
    }
}
