/*
 * Header view for a store's offer gallery that shows one merchant's large image and name. Every
 * constructor calls initialize, which inflates the layout into this view and then links its image
 * and label to the parent's primary image and text slots. setMerchantModel later fills those
 * slots, so the links are in place before any merchant is shown.
 */
package com.obletix.ciapp.ui.content.gallery.couponcode.oldschool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletix.ciapp.R;
import com.obletix.ciapp.ui.content.gallery.couponcode.NCCouponCodeStoreOffersGalleryTableHeader;
import com.obletix.mobile.foundation.model.retail.LFMerchantModel;

public class NCCouponCodeStoreOffersGalleryOldSchoolTableHeader extends NCCouponCodeStoreOffersGalleryTableHeader {

    public NCCouponCodeStoreOffersGalleryOldSchoolTableHeader(Context context) {
        super(context);
        this.initialize(context);
    }

    public NCCouponCodeStoreOffersGalleryOldSchoolTableHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initialize(context);
    }

    public NCCouponCodeStoreOffersGalleryOldSchoolTableHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initialize(context);
    }

    /**
     * Inflating with attachToRoot true adds the layout's children to this header. bindViews has to
     * run after that, because findViewById returns null for views that are not yet present.
     */
    protected void initialize(Context context) {
        String layoutInflaterService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(layoutInflaterService);
        layoutInflater.inflate(R.layout.nc_couponcode_store_offers_gallery_oldschool_table_header, this, true);
        this.bindViews();
    }

    protected void bindViews() {
        ImageView imageView = (ImageView) findViewById(R.id.image);
        this.setPrimaryImageView(imageView);

        TextView textView = (TextView) findViewById(R.id.label);
        this.setPrimaryTextView(textView);
    }

    /**
     * The parent's setMerchantModel runs first. merchantModel must not be null, because its
     * getters are called directly. This header uses the large image URL, while the search chooser
     * rows use getImageUrl.
     */
    @Override
    public void setMerchantModel(LFMerchantModel merchantModel) {
        super.setMerchantModel(merchantModel);

        String merchantImageUrl = merchantModel.getImageUrlLarge();
        this.setPrimaryImageURL(merchantImageUrl);

        String merchantName = merchantModel.getMerchantName();
        this.setPrimaryText(merchantName);
    }

}
