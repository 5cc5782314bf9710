package com.obletix.ciapp.ui.content.home.featured.podstyle;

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
 * NCHomeFeaturedGalleryPodStyleStaticTableCell implements an extension of {@link LUStaticTableCellTemplate} that displays
 * offer content as a pod in the Featured Gallery.
 * The cell contains a primary image URL property whose image is loaded through the image cache, either
 * directly or once the image cache reports it as ready.
 */
public class NCHomeFeaturedGalleryPodStyleStaticTableCell extends LUStaticTableCellTemplate{
    
    /**
     * Reference width-to-height ratios for portrait and landscape images.
     * setPrimaryImageBitmapAndAdjustLayoutParams picks whichever one is closer.
     */
    private static final double IMG_PORTRAIT_RATIO = 4.0 / 5.0;
    private static final double IMG_LANDSCAPE_RATIO = 4.0;
    
    /**
     * Kept so that a late image-ready event can be matched against the URL this cell currently
     * shows.
     */
    private String mPrimaryImageURL;
    /**
     * Non-null while this cell is waiting for an image-ready event.
     */
    private PrimaryImageLoadedListener mImageLoadListener;

    public NCHomeFeaturedGalleryPodStyleStaticTableCell(Context context) {
        super(context);
    }
    
    public NCHomeFeaturedGalleryPodStyleStaticTableCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NCHomeFeaturedGalleryPodStyleStaticTableCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
  
    /**
     * Gets the layout resource identifier for the concrete implementation of the cell.
     * @return int layout resource identifier.
     */
    public static int getLayoutResource(){
        return R.layout.nc_home_featured_gallery_podstyle_static_table_cell;
    }
    
    /**
     * Override method from the Android lifecycle that is called for the view after it has been inflated.
     * This method shall be implemented for common view setup work and extending classes 
     * shall implement the bindViews() method to perform more specific customizations.
     */
    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();
        bindViews();
    }
    
    /**
     * Sets the UI state for the cell as per {@link LUTableCellTemplate#setUIState(UIState)}. Override this
     * method to define more specific view data setup for each UI state.
     * @param state the enumerated type with the value specific for each UI state.
     */
    @Override
    public void setUIState(LUTableCellTemplate.UIState state){
        // UI_STATE_0 and UI_STATE_1 are card-linked offers. UI_STATE_1 marks the offer as added,
        // with the active color and the checkmark icon. The other states keep the inactive color
        // and the plus icon.
        super.setUIState(state);
        int offerTypeStringResId = 0;
        int podActionStringResId = 0;
        int podBackgroundColorResId = R.color.nc_home_featured_gallery_pod_action_inactive_color;
        int podIconResId = R.drawable.nc_pod_plus_icon;
        switch(state){
            case UI_STATE_0:
                offerTypeStringResId = R.string.nc_home_featured_gallery_podstyle_offer_type_card_linked_offer;
                podActionStringResId = R.string.nc_home_featured_gallery_podstyle_action_add_to_credit_card;
                break;
            case UI_STATE_1:
                offerTypeStringResId = R.string.nc_home_featured_gallery_podstyle_offer_type_card_linked_offer;
                podActionStringResId = R.string.nc_home_featured_gallery_podstyle_action_added;
                podBackgroundColorResId = R.color.nc_home_featured_gallery_pod_action_active_color;
                podIconResId = R.drawable.nc_pod_checkmark_icon;
                break;
            case UI_STATE_2:
                offerTypeStringResId = R.string.nc_couponcode_type_tap_to_save;
                podActionStringResId = R.string.nc_couponcode_action_tap_to_save;
                break;
            case UI_STATE_3:
                offerTypeStringResId = R.string.nc_couponcode_type_get_code;
                podActionStringResId = R.string.nc_couponcode_action_get_code;
                break;
            case UI_STATE_4:
                offerTypeStringResId = R.string.nc_couponcode_type_use_offer;
                podActionStringResId = R.string.nc_couponcode_action_use_offer;
                break;
        }
        
        // Looked up on every call. The offer_type view is also registered as the primary
        // activation button in bindViews.
        TextView offerTypeTextView = (TextView) findViewById(R.id.offer_type);
        TextView podActionTextView = (TextView) findViewById(R.id.pod_action_label);
        View podActionView = findViewById(R.id.pod_action_background);
        offerTypeTextView.setText(offerTypeStringResId);
        podActionTextView.setText(podActionStringResId);
        podActionTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(podIconResId), null, null, null);
        podActionView.setBackgroundColor(getResources().getColor(podBackgroundColorResId));
    }
    
    /**
     * Sets the primary image URL for the primary image view in the view and also stores the passed in value
     * in the object state.
     * @param primaryImageURL String location of the primary image content.
     */
    @Override
    public void setPrimaryImageURL(String primaryImageURL){
        
        // Stored before the image view check, so getPrimaryImageURL reflects the last call even
        // when nothing is shown.
        mPrimaryImageURL = primaryImageURL;
        
        if(getPrimaryImageView() == null){
            LFLog.assertFail("LUFramework", "Primary ImageView must " +
                    "be set before setting the URL.");
        }else{
            LMEventManager eventManager = getEventManager();
            
            // unregister previously registered listener
            if(mImageLoadListener != null){
                // A reused cell drops its previous wait, so listeners do not pile up on the event
                // manager across URLs.
                eventManager.unregister("LMImageCacheManagerImageReady", 
                        mImageLoadListener);
                mImageLoadListener = null;
            }
            
            if(primaryImageURL != null){
                LMImageCacheManager imageCacheManager = getImageCacheManager();
                // A cached bitmap is shown at once. Otherwise a listener waits for the cache to
                // announce the image.
                Bitmap image = imageCacheManager.loadDynamicCacheImage(primaryImageURL);
                if(image != null){
                    setPrimaryImageBitmapAndAdjustLayoutParams(image);
                }else{
                    // register for image load events so we can listen for the 
                    // time when the appropriate image has been loaded
                    mImageLoadListener = new PrimaryImageLoadedListener();
                    eventManager.register("LMImageCacheManagerImageReady", 
                            mImageLoadListener);
                } 
            } else{
                // A null URL clears the image but leaves the current layout size unchanged.
                getPrimaryImageView().setImageBitmap(null);
            }
        }        
        
    } 
    
    /**
     * Gets the primary image URL value stored in the state of the view.
     * @return String value of the primary image container in the view.
     */
    @Override
    public String getPrimaryImageURL(){
        return mPrimaryImageURL;
    }
    
    protected void setPrimaryImageBitmapAndAdjustLayoutParams(Bitmap primaryImageBitmap){
        getPrimaryImageView().setImageBitmap(primaryImageBitmap);
        
        // size the image view for a portrait or a landscape image,
        // whichever reference ratio is closer to the bitmap's ratio
        
        float ratioValue = (float) primaryImageBitmap.getWidth() / primaryImageBitmap.getHeight();

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getPrimaryImageView().getLayoutParams();
        float pixelWidth;
        float pixelHeight;
        float pixelTopMargin;
        Resources resources = getContext().getResources();
        
        // Example: a 400x500 bitmap gives 0.8, which is 3.2 from landscape and 0 from portrait,
        // so it gets 56x70 dp with a -16 dp top margin. A 1000x250 bitmap gives 4.0 and gets
        // 200x50 dp with -1 dp. The switch point is 2.4, and a tie goes to landscape. A zero
        // height gives an infinite or NaN ratio, which also lands in landscape because the
        // comparison is false.
        if( Math.abs(ratioValue - IMG_LANDSCAPE_RATIO) > Math.abs(ratioValue - IMG_PORTRAIT_RATIO)){
            // The dp values are converted to pixels for the display density. For example, 56 dp is
            // 112 px at density 2.0.
            pixelWidth = TypedValue.
                  applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, 
                          resources.getDisplayMetrics());
            pixelHeight = TypedValue.
                  applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, 
                          resources.getDisplayMetrics());
            pixelTopMargin = TypedValue.
                  applyDimension(TypedValue.COMPLEX_UNIT_DIP, -16, 
                          resources.getDisplayMetrics());
            
        } else {
            pixelWidth = TypedValue.
                  applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, 
                          resources.getDisplayMetrics());
            pixelHeight = TypedValue.
                  applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, 
                          resources.getDisplayMetrics());
            pixelTopMargin = TypedValue.
                  applyDimension(TypedValue.COMPLEX_UNIT_DIP, -1, 
                          resources.getDisplayMetrics());
          }

        // Rounded to whole pixels, including the negative margin. For example, -16 dp at density
        // 1.5 is -24 px.
        layoutParams.width = Math.round(pixelWidth);
        layoutParams.height = Math.round(pixelHeight);
        layoutParams.topMargin = Math.round(pixelTopMargin);

        getPrimaryImageView().setLayoutParams(layoutParams);
        
    }
   
    /**
     * Binds the views in the {@link LUTableCellTemplate} implementation using the methods defined by the template,
	 * e.g. {@link NCHomeFeaturedGalleryPodStyleStaticTableCell#setPrimaryImageView(ImageView imageView)}.
     */
    protected void bindViews(){
        setPrimaryImageView((ImageView)findViewById(R.id.pod_primary_image));
        setPrimaryTextView((TextView)findViewById(R.id.pod_title));
        setSecondaryTextView((TextView)findViewById(R.id.pod_storeName));
        setAttributeTextView((TextView)findViewById(R.id.pod_subtitle));
        // The offer_type label doubles as the activation view. setUIState writes the offer type
        // text into this same view.
        setPrimaryActivationButton(findViewById(R.id.offer_type));
    }
    
    private class PrimaryImageLoadedListener implements LMEventManager.LMEventListener{

        @Override
        public void onEvent(String type, Map<String, Object> map){
            String imageURL = (String)map.get("LMImageCacheManagerImageURL");
            // Every image-ready event reaches each waiting cell. Only a cell whose current URL
            // matches uses the bitmap, so a cell reused for another URL ignores the old image.
            // TextUtils.equals also treats two nulls as equal.
            if(TextUtils.equals(imageURL, getPrimaryImageURL())){
                Bitmap primaryImageBitmap = (Bitmap)map.get("LMImageCacheManagerImageObject");
                setPrimaryImageBitmapAndAdjustLayoutParams(primaryImageBitmap);
                // Unregisters only after a match, so unrelated events keep the cell waiting.
                getEventManager().unregister("LMImageCacheManagerImageReady", 
                        this);
            }
        }
        
    }

}
