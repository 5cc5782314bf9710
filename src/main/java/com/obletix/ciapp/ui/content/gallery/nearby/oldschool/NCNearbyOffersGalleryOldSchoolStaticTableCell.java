package com.obletix.ciapp.ui.content.gallery.nearby.oldschool;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletix.ciapp.R;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.manager.event.LMEventManager;
import com.obletix.mobile.manager.imagecache.LMImageCacheManager;
import com.obletix.mobile.ui.templates.table.LUStaticTableCellTemplate;
import com.obletix.mobile.ui.templates.table.LUTableCellTemplate;

import java.util.Map;

/**
 * A list cell for a nearby offer. Its label, action bar and icon change with the UIState, and its
 * image view is resized by the image's aspect ratio.
 */
public class NCNearbyOffersGalleryOldSchoolStaticTableCell extends LUStaticTableCellTemplate
{
    /**
     * Target width to height ratios. Each image is sized for whichever of these its own ratio is
     * closer to.
     */
    private static final double IMG_PORTRAIT_RATIO = 4.0 / 5.0;
    private static final double IMG_LANDSCAPE_RATIO = 4;

    private String mPrimaryImageURL;

    private PrimaryImageLoadedListener mImageLoadListener;

    public NCNearbyOffersGalleryOldSchoolStaticTableCell(Context context) {
        super(context);
    }

    public NCNearbyOffersGalleryOldSchoolStaticTableCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NCNearbyOffersGalleryOldSchoolStaticTableCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static int getLayoutResource()
    {
        return R.layout.nc_nearby_offers_gallery_oldschool_static_table_cell;
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // Get references to views
        bindViews();
    }

    /***************************************
     *  UI State Configuration
     **************************************/

    /**
     * setUIState(UIState uiState)
     * <p/>
     * Look at the UIState that was set and set the offer type label, action label,
     * action background color and action icon for this UIState
     *
     * @param uiState - The UIState of this cell
     */
    @Override public void setUIState(LUTableCellTemplate.UIState uiState)
    {
        super.setUIState(uiState);

        // These defaults are the inactive color and the plus icon. Only UI_STATE_1 switches to the
        // active color and the checkmark.
        int labelStringResource = 0;
        int buttonStringResource = 0;
        int buttonBackgroundResource = R.color.nc_nearby_offers_gallery_inactive_color;
        int drawable = R.drawable.nc_pod_plus_icon;
        switch (uiState)
        {
            case UI_STATE_0:
                labelStringResource = R.string.nc_nearby_offers_gallery_oldschool_offer_type_card_linked_offer;
                buttonStringResource = R.string.nc_nearby_offers_gallery_oldschool_action_add_to_credit_card;
                break;
            case UI_STATE_1:
                labelStringResource = R.string.nc_nearby_offers_gallery_oldschool_offer_type_card_linked_offer;
                buttonStringResource = R.string.nc_nearby_offers_gallery_oldschool_action_added;
                buttonBackgroundResource = R.color.nc_nearby_offers_gallery_active_color;
                drawable = R.drawable.nc_pod_checkmark_icon;
                break;
            case UI_STATE_2:
                labelStringResource = R.string.nc_nearby_offers_gallery_oldschool_offer_type_coupon_code;
                buttonStringResource = R.string.nc_nearby_offers_gallery_oldschool_action_view_coupon;
                break;
        }

        // Get references to views in Static Table Cell
        TextView podActionLabel = (TextView) findViewById(R.id.offer_type);
        // The "pod_action_label" view shows the action text and icon. The "offer_type" view above
        // it shows the offer type.
        TextView addToCreditCard = (TextView) findViewById(R.id.pod_action_label);
        View actionBar = findViewById(R.id.pod_action_background);

        // Configure string resources based on setting
        podActionLabel.setText(labelStringResource);
        addToCreditCard.setText(buttonStringResource);

        actionBar.setBackgroundColor(getResources().getColor(buttonBackgroundResource));

        // Set drawable
        addToCreditCard.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(drawable), null, null, null);
    }

    /***************************************
     *  Image/ImageView/ImageButton Configuration
     **************************************/

    @Override
    public void setPrimaryImageURL(String primaryImageURL)
    {
        mPrimaryImageURL = primaryImageURL;
        if (getPrimaryImageView() == null)
        {
            LFLog.assertFail("LUFramework", "Primary ImageView must be set before setting the URL.");
        }
        else
        {
            LMEventManager eventManager = getEventManager();
            // The listener compares events against the current URL. If it were left registered, it
            // would also match the new URL and run as a second listener.
            if (mImageLoadListener != null)
            {
                // Stop listening for image loads because we changed the URL and the listener will
                // have already been waiting for the prior image to load.
                eventManager.unregister("LMImageCacheManagerImageReady", mImageLoadListener);
                mImageLoadListener = null;
            }

            // A null URL clears the image and leaves no listener registered.
            if (primaryImageURL != null)
            {
                LMImageCacheManager imageCache = getImageCacheManager();

                // If the image is already in the cache, then we don't need to wait for it to become available
                Bitmap imageBitmap = imageCache.loadDynamicCacheImage(primaryImageURL);
                // When the bitmap is already cached it is shown at once and no listener is
                // registered.
                if (imageBitmap != null)
                {
                    // The image is available in the cache, so set it now
                    setPrimaryImageBitmapAndAdjustLayoutParams(imageBitmap);
                }
                else
                {
                    // Image is not in the cache, we'll have to wait
                    mImageLoadListener = new PrimaryImageLoadedListener();
                    eventManager.register("LMImageCacheManagerImageReady", mImageLoadListener);
                }
            }
            else
            {
                // Empty image/uri
                getPrimaryImageView().setImageBitmap(null);
            }
        }
    }

    @Override
    public String getPrimaryImageURL()
    {
        return mPrimaryImageURL;
    }

    /**
     * Expects a non-null bitmap with a non-zero height.
     */
    protected void setPrimaryImageBitmapAndAdjustLayoutParams(Bitmap imageBitmap)
    {
        getPrimaryImageView().setImageBitmap(imageBitmap);

        // Change layout params to accommodate image 
        float ratio = (float) imageBitmap.getWidth() / imageBitmap.getHeight();

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getPrimaryImageView().getLayoutParams();
        Resources resource = getContext().getResources();
        float width;
        float height;
        float topMargin;

        // Square images will use portrait height/width
        if (Math.abs(ratio - IMG_LANDSCAPE_RATIO) > Math.abs(ratio - IMG_PORTRAIT_RATIO))
        {
            width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, resource.getDisplayMetrics());
            height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, resource.getDisplayMetrics());
            // The negative top margins pull the image up, by 16 dp for portrait and 1 dp for
            // landscape.
            topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -16, resource.getDisplayMetrics());
        }
        else
        {
            width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, resource.getDisplayMetrics());
            height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, resource.getDisplayMetrics());
            topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -1, resource.getDisplayMetrics());
        }

        // Change layout params
        params.width = Math.round(width);
        params.height = Math.round(height);
        params.topMargin = Math.round(topMargin);
        getPrimaryImageView().setLayoutParams(params);
    }

    /***************************************
     *  Class Configuration
     **************************************/

    /**
     * protected void bindViews()
     * <p/>
     * Binds the views as defined in associated xml layout for this view.
     */
    protected void bindViews()
    {
        // Get references to views
        ImageView primaryImage = (ImageView) findViewById(R.id.pod_primary_image);
        TextView title = (TextView) findViewById(R.id.pod_title);
        TextView storeName = (TextView) findViewById(R.id.pod_storeName);
        TextView storeDistance = (TextView) findViewById(R.id.pod_l1);
        TextView expirationDate = (TextView) findViewById(R.id.pod_subtitle);
        // The offer_type view is also the label that setUIState fills in, so the same view serves
        // as the primary activation button.
        View offerTypeLabelBar = findViewById(R.id.offer_type);

        // Set views
        setPrimaryImageView(primaryImage);
        setPrimaryTextView(title);
        setSecondaryTextView(storeName);
        setDetailDescriptionTextView(storeDistance);
        setAttributeTextView(expirationDate);
        setPrimaryActivationButton(offerTypeLabelBar);
    }

    /***************************************
     *  Event Listeners
     **************************************/

    private class PrimaryImageLoadedListener implements LMEventManager.LMEventListener
    {
        /**
         * Constructor Method
         */
        public PrimaryImageLoadedListener()
        {
        }

        /**
         * public void onEvent(String eventID, Map<String, Object> dataMap)
         * <p/>
         * When the image cache sends a notification that an image became available, check if
         * the image belongs to us. If so, set the bitmap as our image and unregister for
         * further events.
         */
        @Override
        public void onEvent(String eventID, Map<String, Object> dataMap)
        {
            // We register for all image ready events, so check if it is our image or not.
            String imageURL = (String) dataMap.get("LMImageCacheManagerImageURL");
            // TextUtils.equals returns true when both values are null. In practice a listener is
            // only registered for a non-null URL.
            if (TextUtils.equals(imageURL, getPrimaryImageURL()))
            {
                // Set as our image
                Bitmap imageBitmap = (Bitmap) dataMap.get("LMImageCacheManagerImageObject");
                // The listener unregisters itself only after a match, so it keeps receiving events
                // for other URLs until its own image arrives.
                setPrimaryImageBitmapAndAdjustLayoutParams(imageBitmap);

                // No more interest in this image
                getEventManager().unregister("LMImageCacheManagerImageReady", this);
            }
        }
    }
}
