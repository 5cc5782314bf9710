/*
 * Shows coupon code search results in a single-section table and opens a full-screen overlay
 * fragment for the offer a user taps. Setting a search term shows progress and restarts the search
 * on an LBCouponCodeOfferDataBroker, whose OfferSearchListener either stores the results in
 * mOfferModels and reloads the table, or shows a no-results or no-network overlay over the table
 * body. The table pulls its header text, counts and cell bindings back through the listener
 * methods, all of which read mOfferModels. A primary tap opens an overlay chosen by coupon type,
 * and a secondary tap pushes a details fragment through the gallery listener. Back presses and
 * completion callbacks close these views, and detaching from the window drops the broker, the
 * table listener, the alert dialog and the progress indicator.
 */
package com.obletix.ciapp.ui.content.gallery.couponcode.oldschool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obletix.ciapp.R;
import com.obletix.ciapp.manager.tracking.NCTrackingUtils;
import com.obletix.ciapp.ui.content.gallery.couponcode.NCCouponCodeClickToSaveFragment;
import com.obletix.ciapp.ui.content.gallery.couponcode.NCCouponCodeDetailsFragment;
import com.obletix.ciapp.ui.content.gallery.couponcode.NCCouponCodeGetCodesFragment;
import com.obletix.ciapp.ui.content.gallery.couponcode.NCCouponCodeOfferImageFragment;
import com.obletix.ciapp.ui.content.gallery.couponcode.NCCouponCodeOfferSearchGalleryView;
import com.obletix.mobile.businesslogic.LBCouponCodeOfferDataBroker;
import com.obletix.mobile.businesslogic.LBOfferUtils;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.couponcodes.LFCouponCodeModel;
import com.obletix.mobile.foundation.util.LFDateUtils;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.reachability.LMReachabilityManager;
import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.templates.error.LUErrorViewTemplate;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;
import com.obletix.mobile.ui.templates.fragment.LULegendFragment;
import com.obletix.mobile.ui.templates.table.LUTableCellTemplate;
import com.obletix.mobile.ui.templates.table.LUTableSectionHeaderTemplate;
import com.obletix.mobile.ui.templates.table.LUTableViewTemplate;
import com.obletix.mobile.ui.util.LUViewUtils;

import java.util.List;

public class NCCouponCodeOfferSearchGalleryOldSchoolView extends NCCouponCodeOfferSearchGalleryView
        implements LUTableViewTemplate.Listener, NCCouponCodeClickToSaveFragment.NCCouponCodeClickToSaveFragmentListener,
        NCCouponCodeGetCodesFragment.NCCouponCodeGetCodesFragmentListener,
        NCCouponCodeOfferImageFragment.NCCouponCodeOfferImageFragmentListener,NCCouponCodeDetailsFragment.Listener {

    /**
     * Fragment manager tags used when each overlay is added to the activity's content view.
     */
    private static final String FRAGMENT_TAG_CLICK_TO_SAVE = "offer.search.gallery.click_save";
    private static final String FRAGMENT_TAG_GET_CODE = "offer.search.gallery.get_code";
    private static final String FRAGMENT_TAG_OFFER_IMAGE = "offer.search.gallery.offer_img";

    /**
     * Host fragment. It supplies the progress indicator, the activity whose fragment manager holds
     * the overlays, and, on older platforms, the height of the no-results view.
     */
    private final LUBaseFragment mFragment;

    private FrameLayout mTableContainer;
    private LUTableViewTemplate mTableView;
    private LBCouponCodeOfferDataBroker mDataBroker;
    private OfferSearchListener mOfferSearchListener;
    /**
     * Non-null only while the no-network alert is showing, so a second tap cannot stack another
     * dialog.
     */
    private AlertDialog mErrorAlertDialog;

    /**
     * Each overlay field is non-null only while that overlay is attached. Primary taps are ignored
     * while any of the get-code, click-to-save or image fields is set, so at most one of those
     * three is open at a time.
     */
    private NCCouponCodeGetCodesFragment mGetCodeFragment;
    private NCCouponCodeClickToSaveFragment mClickToSaveFragment;
    private NCCouponCodeDetailsFragment mDetailsFragment;
    private NCCouponCodeOfferImageFragment mOfferImageFragment;
    /**
     * Non-null only while the no-results view is attached to the table body.
     */
    private LUErrorViewTemplate mNoResultsView;

    /**
     * Current search results, shown as the rows of section 0. It stays null until the first
     * successful search, and until then the table shows no rows.
     */
    private List<LFCouponCodeModel> mOfferModels;

    public NCCouponCodeOfferSearchGalleryOldSchoolView(final LUBaseFragment fragment) {
        super(fragment);
        Validate.notNull(fragment, "Fragment cannot be null");
        // Assigned before initialize because setupUI builds the table from this fragment.
        mFragment = fragment;
        initialize(fragment.getContext());
    }

    @Override
    protected void onDetachedFromWindow() {

        // Unhooking the broker's listener keeps late search results from reaching a detached view.
        // Clearing the broker also turns any later setSearchTerm into a no-op here.
        if (mDataBroker != null) {
            mDataBroker.setOfferSearchListener(null);
            mDataBroker = null;
            mOfferSearchListener = null;
        }

        mTableView.setListener(null);

        if (null != mErrorAlertDialog && mErrorAlertDialog.isShowing()) {
            mErrorAlertDialog.dismiss();
        }
        mErrorAlertDialog = null;
        // A search may still be running, so its progress indicator is hidden here because no
        // callback will arrive to hide it.
        mFragment.hideProgress();

        super.onDetachedFromWindow();
    }

    @Override
    public void setSearchTerm(String searchTerm) {
        super.setSearchTerm(searchTerm);
        // The progress shown here is hidden by either OfferSearchListener callback. Clearing the
        // old search before starting the new one keeps stale results from being reported for the
        // new term.
        if (mDataBroker != null) {
            mFragment.showProgress();
            mDataBroker.clearOffersSearch();
            mDataBroker.startOffersSearch(searchTerm);
        }
    }

    @Override
    public void onPopToTopByLegend(LULegendFragment subFragment) {
        if (mDetailsFragment != null) {
            mDetailsFragment.setListener(null);
            mDetailsFragment = null;
        }
    }

    @Override
    public boolean onBackPressed() {
        boolean handled = true;
        if (null != mDetailsFragment) {
            mDetailsFragment.setListener(null);
            if (null != getListener()) {
                // The details fragment was pushed through the gallery listener, so it is popped
                // the same way rather than removed as an overlay.
                getListener().onCouponCodeOfferSearchGalleryViewPopFragment(true);
            }
            mDetailsFragment = null;
        }
        else if (null != mGetCodeFragment) {
            mGetCodeFragment.setListener(null);
            detachFragmentOverlay(mGetCodeFragment);
            mGetCodeFragment = null;
        }
        else if (null != mClickToSaveFragment) {
            mClickToSaveFragment.setListener(null);
            detachFragmentOverlay(mClickToSaveFragment);
            mClickToSaveFragment = null;
        }
        else if (null != mOfferImageFragment) {
            mOfferImageFragment.setListener(null);
            detachFragmentOverlay(mOfferImageFragment);
            mOfferImageFragment = null;
        }
        else {
            handled = false;
        }
        return handled;
    }

    protected void setupUI() {
        // The table, cell and header classes all come from configuration keys, so the cell type
        // actually used is set by configuration.
        mTableView = LUTableViewTemplate.getInstance("mobile.ui.couponcode.gallery.offersearch.table", mFragment);
        mTableView.setCellClassType(LMClassUtils.getClassTypeFromConfigKey("mobile.ui.couponcode.gallery.offersearch.table.cell"));
        mTableView.setSectionHeaderClassType(LMClassUtils.getClassTypeFromConfigKey("mobile.ui.couponcode.gallery.offersearch.table.section.header"));
        mTableView.setListener(this);
        // A transparent selector stops the list from drawing its own highlight on touched rows.
        mTableView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        mTableContainer.addView(mTableView);
    }

    protected void setupDataBroker() {
        mDataBroker = new LBCouponCodeOfferDataBroker();
        mOfferSearchListener = new OfferSearchListener();
        mDataBroker.setOfferSearchListener(mOfferSearchListener);
    }

    protected void initialize(Context context) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot true, so rootView is this view and the table container is
        // found inside it.
        View rootView = inflater.inflate(R.layout.nc_couponcode_offer_search_oldschool_view, this, true);
        mTableContainer = (FrameLayout) rootView.findViewById(R.id.table);

        // setupUI must run after mTableContainer is found, because it adds the table to that
        // container.
        setupUI();
        setupDataBroker();
    }

    protected void showNoResultsErrorMessage() {

        // The message depends on the network state at the moment of the call. With a reachable
        // network it reports that no coupons were found, and otherwise it reports that there is no
        // network.
        final int messageId;
        if (this.getReachabilityManager().isActiveNetworkReachable()) {
            messageId = R.string.nc_couponcode_offer_search_gallery_oldschool_view_no_coupons;
        } else {
            messageId = R.string.nc_couponcode_offer_search_gallery_oldschool_view_no_network_message;
        }

        // If the overlay is already attached, only its text is updated, so repeated failures never
        // stack views.
        if (mNoResultsView != null) {
            mNoResultsView.setMessage(getResources().getString(messageId));
        } else {
            mNoResultsView = LUErrorViewTemplate.getInstance("mobile.ui.error.nodata", getContext());
            mNoResultsView.setMessage(getResources().getString(messageId));
            mNoResultsView.setBackgroundColor(getResources().getColor(R.color.fragment_background_color));
            final int height;
            // Before Ice Cream Sandwich the overlay gets the host fragment's current pixel height.
            // From that release on it simply fills its parent.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                height = mFragment.getView().getHeight();
            } else {
                height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            mNoResultsView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            mTableView.attachOverlayViewToTableBody(mNoResultsView);
        }
    }

    protected void dismissNoResultsErrorMessage() {
        // The guard makes this call harmless when no overlay is attached.
        if (null != mNoResultsView) {
            mTableView.detachOverlayViewFromTableBody();
            mNoResultsView = null;
        }
    }

    /**
     * Only section 0 exists. For a bad section, a null list or an out-of-range index the asserts
     * fire only when Java assertions are enabled, and otherwise the method returns null. For
     * example, itemIndex 5 with 3 models returns null.
     */
    protected LFCouponCodeModel getOfferModel(int sectionIndex, int itemIndex) {

        LFCouponCodeModel offerModel = null;

        if (0 != sectionIndex) {

            assert (false) : "Section index must be zero.";

        }
        else if (null == mOfferModels) {

            assert (false) : "Offer models are null.";

        }
        else if (0 <= itemIndex && itemIndex < mOfferModels.size()) {

            offerModel = mOfferModels.get(itemIndex);

        }
        else {

            assert (false) : "Item index out of bounds: " + itemIndex;

        }

        return offerModel;
    }

    protected void showNoNetworkAlertView() {
        // The dismiss listener clears the field, so the next tap without a network can show the
        // alert again.
        if (null == mErrorAlertDialog) {
            mErrorAlertDialog = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.nc_couponcode_offer_search_gallery_oldschool_view_no_network_alert_title)
                    .setMessage(R.string.nc_couponcode_offer_search_gallery_oldschool_view_no_network_alert_message)
                    .setNegativeButton(R.string.lu_dialog_button_continue, null).create();
            mErrorAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mErrorAlertDialog = null;
                }
            });
            mErrorAlertDialog.show();
        }
    }

    private LMReachabilityManager getReachabilityManager() {
        return LMManagerFactory.getInstance().getReachabilityManager();
    }

    /**
     * Attach fragment overlay
     */
    protected void attachFragmentOverlay(LUBaseFragment fragment, String tag) {
        // Overlays are added to android.R.id.content, the activity's root content view, so they
        // cover the whole screen and not just this view.
        FragmentManager fragmentManager = NCCouponCodeOfferSearchGalleryOldSchoolView.this.mFragment.getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(android.R.id.content, fragment, tag);
        ft.commit();
    }

    /**
     * Detach fragment overlay
     */
    protected void detachFragmentOverlay(LUBaseFragment fragment) {

        final FragmentManager fragmentManager = NCCouponCodeOfferSearchGalleryOldSchoolView.this.mFragment.getActivity().getSupportFragmentManager();

        // Removes the overlay from the same activity fragment manager that attachFragmentOverlay
        // used.
        fragmentManager.beginTransaction().remove(fragment).commit();
    }

    /*
     * INNER CLASSES
     */

    private class OfferSearchListener implements LBCouponCodeOfferDataBroker.OfferSearchListener {

        @Override
        public void onOfferSearchResultsUpdated(LBCouponCodeOfferDataBroker broker) {

            mFragment.hideProgress();

            LBCouponCodeOfferDataBroker.OffersSearchResultModelsHolder models = broker.getOffersSearchResultModels();
            // The whole result list is replaced; it is not merged with earlier results.
            mOfferModels = models.offers;

            // Only a non-empty result clears the no-results view. An empty result leaves any
            // current overlay as it is and reloads the table with no rows.
            if (CollectionUtils.isNotEmpty(mOfferModels)) {
                dismissNoResultsErrorMessage();
            }

            mTableView.reloadTableData(false);
        }

        @Override
        public void onOfferSearchResultsNotUpdated(LBCouponCodeOfferDataBroker businessObject) {

            mFragment.hideProgress();
            // The message is chosen from reachability at this moment, so an offline failure shows
            // the no-network text.
            showNoResultsErrorMessage();
        }
    }

    /*
     * LUTableViewTemplate.Listener
     */

    @Override
    public boolean onPrimaryActivationForCell(LUTableViewTemplate tableView, LUTableCellTemplate cell, int sectionIndex, int itemIndex) {

        boolean handled;

        // While an overlay is open, taps on cells underneath are ignored and reported as
        // unhandled.
        if (null != mOfferImageFragment ||
                null != mGetCodeFragment ||
                null != mClickToSaveFragment) {
            handled = false;

        }
        else if (null == mOfferModels || mOfferModels.size() <= itemIndex) {

            LFLog.assertFail("NCCouponCodeOffersGallery", "primary table cell activated for model that doesn't exist: section " + sectionIndex + " index " + itemIndex);
            handled = false;

        }
        else {

            LFCouponCodeModel ccModel = getOfferModel(sectionIndex, itemIndex);
            LFCouponCodeModel.LFCouponCodeType couponType = ccModel.getCouponCodeType();

            if (LFCouponCodeModel.LFCouponCodeType.UNKNOWN == couponType) {

                LFLog.assertFail("NCCouponCodeOffersGallery", "Unknown coupon code type - don't know how to handle");
                handled = false;

            }
            else if (!getReachabilityManager().isActiveNetworkReachable()) {

                showNoNetworkAlertView();
                handled = true;

            }
            else {

                // The type checks are separate ifs, but a model has a single type, so only one
                // overlay opens. For example, CLICK_TO_SAVE or EXTERNAL_PRINTABLE opens the
                // click-to-save overlay under the tag "offer.search.gallery.click_save".
                if (LFCouponCodeModel.LFCouponCodeType.HOSTED_PRINTABLE == couponType) {

                    mOfferImageFragment = NCCouponCodeOfferImageFragment.getInstance();
                    mOfferImageFragment.setListener(this);
                    mOfferImageFragment.setCouponCodeModel(ccModel);
                    attachFragmentOverlay(mOfferImageFragment, FRAGMENT_TAG_OFFER_IMAGE);

                }
                if (LFCouponCodeModel.LFCouponCodeType.GET_CODE == couponType) {

                    mGetCodeFragment = NCCouponCodeGetCodesFragment.getInstance();
                    mGetCodeFragment.setListener(this);
                    // The get-code and click-to-save overlays are given the broker's URL for the
                    // coupon as a string, and get-code also shows the coupon's code.
                    mGetCodeFragment.setUrl(mDataBroker.getUrlForCouponCode(ccModel).toString());
                    mGetCodeFragment.setCodeToDisplay(ccModel.getCouponCode());
                    mGetCodeFragment.setCouponCodeModel(ccModel);
                    attachFragmentOverlay(mGetCodeFragment, FRAGMENT_TAG_GET_CODE);

                }
                if (LFCouponCodeModel.LFCouponCodeType.CLICK_TO_SAVE == couponType ||
                        LFCouponCodeModel.LFCouponCodeType.EXTERNAL_PRINTABLE == couponType) {
                    mClickToSaveFragment = NCCouponCodeClickToSaveFragment.getInstance();
                    mClickToSaveFragment.setListener(this);
                    mClickToSaveFragment.setCouponCodeModel(ccModel);
                    mClickToSaveFragment.setUrl(mDataBroker.getUrlForCouponCode(ccModel).toString());
                    attachFragmentOverlay(mClickToSaveFragment, FRAGMENT_TAG_CLICK_TO_SAVE);
                }

                // Tracking runs once per opened overlay and records the search term and the row
                // position.
                NCTrackingUtils.trackCouponCodeSelected(ccModel, getSearchTerm(), itemIndex);

                handled = true;
            }
        }

        return handled;
    }

    @Override
    public void onSecondaryActivationForCell(LUTableViewTemplate tableView, LUTableCellTemplate cell, int sectionIndex, int itemIndex) {
        LFCouponCodeModel ccModel = getOfferModel(sectionIndex, itemIndex);
        NCCouponCodeOfferSearchGalleryViewListener listener = getListener();
        if (listener == null) {
            LFLog.assertFail("NCCouponCodeOffersGallery", "no NCCouponCodeOfferSearchGalleryViewListener to display details");
            return;
        }

        // A second secondary tap while details are showing does nothing, so only one details
        // fragment is pushed at a time.
        if (null == mDetailsFragment) {
            mDetailsFragment = NCCouponCodeDetailsFragment.getInstance(ccModel);
            mDetailsFragment.setListener(this);
            listener.onCouponCodeOfferSearchGalleryViewPushFragment(this, mDetailsFragment, true);
        }
    }

    @Override
    public void onTertiaryActivationForCell(LUTableViewTemplate tableView, LUTableCellTemplate cell, int sectionIndex, int itemIndex) {

    }

    @Override
    public boolean onPrimaryActivationForSectionHeader(LUTableViewTemplate tableView, LUTableSectionHeaderTemplate header, int sectionIndex) {
        return false;
    }

    @Override
    public void bindHeaderView(LUTableViewTemplate tableView, LUTableSectionHeaderTemplate header, int sectionIndex) {
        // The header is titled only once results exist; before that it keeps whatever title it
        // had.
        if (mOfferModels != null) {
            header.setSectionTitle((String) this.getHeaderItem(tableView, sectionIndex));
        }
    }

    @Override
    public Object getHeaderItem(LUTableViewTemplate tableView, int sectionIndex) {

        // Stays empty if the resource string is null.
        String ret = "";
        String rawHeaderString = getResources().getString(R.string.nc_couponcode_offer_search_gallery_oldschool_view_header_text);

        if (null == rawHeaderString) {

            LFLog.assertFail("NCCouponCodeOffersGallery", "Section header text is null");

        }
        else {

            // From Ice Cream Sandwich on, the header is upper-cased before trimming and quoting.
            if (Build.VERSION_CODES.ICE_CREAM_SANDWICH <= Build.VERSION.SDK_INT)
                rawHeaderString = rawHeaderString.toUpperCase();

            String rawHeaderTrimmed = rawHeaderString.trim();
            // The header text becomes part of the format pattern, so any percent sign in it is
            // read as a format specifier. For example, with a header of "Results for " and the
            // term shoes on a newer platform, the result is RESULTS FOR "shoes".
            String rawHeaderWithEnding = String.format(rawHeaderTrimmed + " \"%s\"", getSearchTerm());

            ret = rawHeaderWithEnding;

        }

        return ret;
    }

    @Override
    public int getHeaderCount(LUTableViewTemplate tableView) {
        // One section matches getOfferModel, which accepts only section index 0.
        return 1;
    }

    @Override
    public boolean isHeaderEnabled(LUTableViewTemplate tableView, int sectionIndex) {
        return false;
    }

    @Override
    public void bindCellView(LUTableViewTemplate tableView, LUTableCellTemplate cell, int sectionIndex, int itemIndex) {
        final LFCouponCodeModel offer = getOfferModel(sectionIndex, itemIndex);
        if (offer != null) {
            // Each coupon type maps to a cell UI state: HOSTED_PRINTABLE to state 2, GET_CODE to
            // state 1, and CLICK_TO_SAVE and EXTERNAL_PRINTABLE to state 0.
            switch (offer.getCouponCodeType()) {
                case HOSTED_PRINTABLE:
                    cell.setUIState(LUTableCellTemplate.UIState.UI_STATE_2);
                    break;
                case GET_CODE:
                    cell.setUIState(LUTableCellTemplate.UIState.UI_STATE_1);
                    break;
                case EXTERNAL_PRINTABLE:
                case CLICK_TO_SAVE:
                    cell.setUIState(LUTableCellTemplate.UIState.UI_STATE_0);
                    break;
                default:
                    LFLog.assertFail("NCCouponCodeOffersGallery", "Unknown coupon code type");
                    // An unknown type returns before any text is set, so the recycled cell keeps
                    // its earlier content.
                    return;
            }

            // The model is stored as the cell's context, and the merchant supplies the secondary
            // text and the image.
            cell.setCellContext(offer);
            cell.setPrimaryText(offer.getShortDescription());
            cell.setSecondaryText(offer.getMerchant().getMerchantName());
            cell.setDetailDescription(offer.getLongDescription());
            cell.setPrimaryImageURL(offer.getMerchant().getImageUrl());

            final Resources res = getResources();

            // Formats the expiry with a four-digit-year date format and the use-by prefix. The
            // invalid-date string is passed for expiries that cannot be formatted.
            final String useByDate = LBOfferUtils.getFormattedExpirationDate(
                    LFDateUtils.getFourDigitYearDateFormat(getContext()), offer,
                    res.getString(R.string.nc_fragment_use_by_date_prefix), null,
                    res.getString(R.string.nc_fragment_exp_date_invalid));

            cell.setAttributeText(useByDate);
        }
    }

    @Override
    public Object getCellItem(LUTableViewTemplate tableView, int sectionIndex, int itemIndex) {
        return getOfferModel(sectionIndex, itemIndex);
    }

    @Override
    public int getCellCount(LUTableViewTemplate tableView, int sectionIndex) {
        // A null list counts as zero rows, so the table is empty before the first results.
        return mOfferModels != null ? mOfferModels.size() : 0;
    }

    @Override
    public boolean isCellEnabled(LUTableViewTemplate tableView, int sectionIndex, int itemIndex) {
        return true;
    }

    @Override
    public void onRequestDeleteCell(LUTableViewTemplate tableView, LUTableCellTemplate cell, int sectionIndex, int itemIndex) {
        // Editable cells not supported
    }

    @Override
    public void onTableViewBeginScroll(LUTableViewTemplate tableView) {
        Context context = getContext();
        // The keyboard is hidden only when the view's context is an Activity.
        if (context != null && context instanceof Activity) {
            Activity activity = (Activity) context;
            LUViewUtils.hideSoftKeyboard(activity);
        }
    }

    /*
     * NCCouponCodeDetailsFragment.Listener
     */

    @Override
    public void onDismissCouponCodeDetailsFragment() {
        // Called when the details fragment closes itself. Clearing the field lets the next
        // secondary tap push a new one.
        if (null != mDetailsFragment) {
            mDetailsFragment.setListener(null);
            mDetailsFragment = null;
        }
    }

    /*
     * NCCouponCodeClickToSaveFragmentListener
     */

    @Override
    public void onCouponCodeClickToSaveFragmentComplete(NCCouponCodeClickToSaveFragment fragment) {
        if (mClickToSaveFragment != null) {
            mClickToSaveFragment.setListener(null);
        }
        // Removing the overlay and clearing the field lets primary taps open an overlay again.
        detachFragmentOverlay(mClickToSaveFragment);
        mClickToSaveFragment = null;
    }

    /*
     * NCCouponCodeGetCodesFragmentListener
     */

    @Override
    public void onCouponCodeGetCodesFragmentComplete(NCCouponCodeGetCodesFragment fragment) {
        if (mGetCodeFragment != null) {
            mGetCodeFragment.setListener(null);
        }
        detachFragmentOverlay(mGetCodeFragment);
        mGetCodeFragment = null;
    }

    /*
     * NCCouponCodeOfferImageFragmentListener
     */

    @Override
    public void onCouponCodeOfferImageFragmentComplete(NCCouponCodeOfferImageFragment fragment) {
        if (mOfferImageFragment != null) {
            mOfferImageFragment.setListener(null);
        }
        detachFragmentOverlay(mOfferImageFragment);
        mOfferImageFragment = null;
    }
}
