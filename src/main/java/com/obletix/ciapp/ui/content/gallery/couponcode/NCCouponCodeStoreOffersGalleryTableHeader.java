/*
 * Builds the header cell for the store offers gallery table: a subclass named by configuration is
 * created from a Context, then handed one merchant model, which it holds for later reads.
 */
package com.obletix.ciapp.ui.content.gallery.couponcode;

import android.content.Context;
import android.util.AttributeSet;

import com.obletix.mobile.foundation.model.retail.LFMerchantModel;
import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.templates.table.LUStaticTableCellTemplate;

/**
 * Header View for the NCCouponCodeStoreOffersGalleryFragment
 */
public class NCCouponCodeStoreOffersGalleryTableHeader extends LUStaticTableCellTemplate {

    /**
     * The configured class must offer a constructor taking only a Context; the merchant is set
     * after construction, so constructor code sees it as null.
     */
    public static NCCouponCodeStoreOffersGalleryTableHeader getInstance(Context context, LFMerchantModel merchantModel) {
        NCCouponCodeStoreOffersGalleryTableHeader tableHeader = (NCCouponCodeStoreOffersGalleryTableHeader) LMClassUtils.getClassInstanceFromConfigKey("mobile.ui.couponcode.gallery.storeoffers.table.header",
                new LMClassUtils.ConstructorParameter(Context.class, context));
        tableHeader.setMerchantModel(merchantModel);
        return tableHeader;
    }

    /**
     * This single-Context constructor is the one getInstance reaches through its constructor
     * parameter.
     */
    public NCCouponCodeStoreOffersGalleryTableHeader(Context context) {
        super(context);
    }

    public NCCouponCodeStoreOffersGalleryTableHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NCCouponCodeStoreOffersGalleryTableHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Stays null until setMerchantModel runs.
     */
    private LFMerchantModel mMerchantModel;

    public LFMerchantModel getMerchantModel() {
        return mMerchantModel;
    }

    public void setMerchantModel(LFMerchantModel merchantModel) {
        this.mMerchantModel = merchantModel;
    }
}
