/*
 * Popup chooser that lists merchants as search results under at most one header row. It acts as
 * its own adapter delegate, answering the adapter's calls for counts, layout resources, items and
 * view binding. There is one header exactly when a header item is set, and getHeader returns that
 * same item for any section. Item rows are read from getItems by index and bound from each
 * merchant. A null item list counts as zero rows.
 */
package com.obletix.ciapp.ui.content.gallery.couponcode.oldschool;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.obletix.ciapp.R;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.retail.LFMerchantModel;
import com.obletix.mobile.ui.templates.adapter.LUDelegateBaseAdapter;
import com.obletix.mobile.ui.templates.chooser.LUListPopupChooser;
import com.obletix.mobile.ui.templates.table.LUStaticTableCellTemplate;

import java.util.List;

public class NCCouponCodeTopOffersGalleryOldSchoolSearchChooser extends LUListPopupChooser<LFMerchantModel> implements LUDelegateBaseAdapter.Delegate {

    /**
     * Kept so that bindHeaderView can load the search icon drawable.
     */
    private final Context mContext;

    public NCCouponCodeTopOffersGalleryOldSchoolSearchChooser(Context context) {
        super(context);

        mContext = context;

        // Text shown when the chooser has no rows to list.
        String noResultsSearchText = context.getString(R.string.nc_couponcode_top_offers_gallery_oldschool_search_chooser_no_results);
        this.setEmptyViewText(noResultsSearchText);

        Drawable searchViewBackground = context.getResources().getDrawable(R.drawable.nc_couponcode_top_offers_gallery_oldschool_search_chooser_background);
        this.setBackground(searchViewBackground);
    }

    @Override
    protected boolean getShowSectionHeaders() {
        return true;
    }

    /**
     * The header item is cast to String. A header item of any other non-null type throws
     * ClassCastException here.
     */
    @Override
    public void bindHeaderView(View view, int section) {
        LUStaticTableCellTemplate staticTableCellTemplate = (LUStaticTableCellTemplate)view;

        String headerItem = (String)this.getHeader(section);
        staticTableCellTemplate.setPrimaryText(headerItem);

        Drawable drawable = mContext.getResources().getDrawable(R.drawable.android_ic_action_search);
        staticTableCellTemplate.setPrimaryImage(drawable);
    }

    @Override
    public Object getHeader(int section) {
        return this.getHeaderItem();
    }

    /**
     * For example, a header item of "shoes" gives 1 and a null header item gives 0.
     */
    @Override
    public int getHeaderCount() {
        Object headerItem = this.getHeaderItem();
        int headerCount = 0;

        if (headerItem != null) {
            headerCount = 1;
        }

        return headerCount;
    }

    /**
     * Drop-down headers use the same layout as regular headers.
     */
    @Override
    public int getHeaderDropDownLayoutResource(int section) {
        int headerLayoutResource = this.getHeaderLayoutResource(section);
        return headerLayoutResource;
    }

    @Override
    public int getHeaderLayoutResource(int section) {
        int result = NCCouponCodeTopOffersGalleryOldSchoolSearchChooserTableHeader.getLayoutResource();
        return result;
    }

    @Override
    public boolean isHeaderEnabled(int section) {
        return true;
    }

    /**
     * Only the item index is used; section is ignored. A null list or a null merchant logs an
     * assertion failure and returns, leaving the view as it was.
     */
    @Override
    public void bindItemView(View view, int section, int item) {
        List<LFMerchantModel> items = this.getItems();
        if (items == null) {
            String tag = "NCCouponCodeOffersGallery";
            String message = "Search chooser items are null";
            LFLog.assertFail(tag, message);
            return;
        }

        LFMerchantModel merchantModel = items.get(item);
        if (merchantModel == null) {
            String tag = "NCCouponCodeOffersGallery";
            String message = "Search choose merchant is null";
            LFLog.assertFail(tag, message);
            return;
        }

        LUStaticTableCellTemplate staticTableCellTemplate = (LUStaticTableCellTemplate)view;
        // The image is cleared before the URL is set, so a recycled row starts without the
        // previous merchant's image.
        staticTableCellTemplate.setPrimaryImage(null);

        String merchantImageUrl = merchantModel.getImageUrl();
        staticTableCellTemplate.setPrimaryImageURL(merchantImageUrl);

        String merchantName = merchantModel.getMerchantName();
        staticTableCellTemplate.setPrimaryText(merchantName);
    }

    /**
     * Returns null when the list is null. An out-of-range index still throws from List.get.
     */
    @Override
    public Object getItem(int section, int item) throws IndexOutOfBoundsException {
        List<LFMerchantModel> items = this.getItems();
        Object itemObject = null;

        if (items != null) {
            itemObject = items.get(item);
        }

        return itemObject;
    }

    /**
     * For example, a list of 3 merchants gives 3 and a null list gives 0.
     */
    @Override
    public int getItemCount(int section) {
        List<LFMerchantModel> items = this.getItems();
        int count = 0;

        if (items != null) {
            count = items.size();
        }

        return count;
    }

    @Override
    public int getItemDropDownLayoutResource(int section, int item) {
        int itemLayoutResource = this.getItemLayoutResource(section, item);
        return itemLayoutResource;
    }

    @Override
    public int getItemLayoutResource(int section, int item) {
        int result = NCCouponCodeTopOffersGalleryOldSchoolSearchChooserTableCell.getLayoutResource();
        return result;
    }

    @Override
    public boolean isItemEnabled(int section, int item) {
        return true;
    }

    /**
     * Any view may be reused for any row, because each bind call resets the text and image.
     */
    @Override
    public boolean canRecycleView(View view, Object object, boolean isHeader) {
        return true;
    }

}
