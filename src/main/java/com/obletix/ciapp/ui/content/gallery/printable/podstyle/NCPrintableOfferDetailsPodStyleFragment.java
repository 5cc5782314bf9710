/*
 * A fragment that shows the details of one printable offer and lets the user clip or unclip it
 * through the favorite offers manager. onCreateContentView binds the views. Both onSetupUI and
 * setOffer then call updateOfferPod, which fills in the texts, loads the image from the cache or
 * waits for an image-ready event, reads the clip state into mIsClipped, and calls updateUIState to
 * style the button. A click on the pod button runs toggleCoupon, which updates the manager, flips
 * mIsClipped, restyles the button and notifies the details listener. The image listener is
 * unregistered when its image arrives, when the pod is refreshed, or in onUnregisterEvents.
 */
package com.obletix.ciapp.ui.content.gallery.printable.podstyle;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletix.ciapp.R;
import com.obletix.ciapp.manager.NCManagerFactory;
import com.obletix.ciapp.manager.favoriteoffer.NCFavoriteOffersManager;
import com.obletix.ciapp.manager.tracking.NCTrackingUtils;
import com.obletix.ciapp.ui.content.gallery.printable.NCPrintableOfferDetailsFragment;
import com.obletix.ciapp.ui.styleguide.NCStyleGuide;
import com.obletix.mobile.businesslogic.LBOfferUtils;
import com.obletix.mobile.businesslogic.manager.LBAnalyticsManager;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.offer.LFOfferRestrictionModel;
import com.obletix.mobile.foundation.model.printableoffer.LFPrintableOfferModel;
import com.obletix.mobile.foundation.util.LFCollectionUtils;
import com.obletix.mobile.foundation.util.LFDateUtils;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.event.LMEventManager;
import com.obletix.mobile.manager.imagecache.LMImageCacheManager;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;
import com.obletix.mobile.ui.templates.fragment.LULegendFragment;

import java.util.HashMap;
import java.util.Map;

public class NCPrintableOfferDetailsPodStyleFragment extends NCPrintableOfferDetailsFragment implements View.OnClickListener {

	private TextView mPodTitle;
	private TextView mPodSubtitle;
	private TextView mPodL1;
	private TextView mPodExpiration;
	private ImageView mPodImageView;
	/**
	 * Non-null only while a cache miss is waiting for its image-ready event. updateOfferPod
	 * replaces it on each refresh, so at most one is held here.
	 */
	private ImageLoadedListener mImageLoadListener;
	private TextView mPodDisclaimer;
	private View mPodDisclaimerLayout;
	private TextView mPodRedemption;
	private TextView mPodRedemptionLabel;
	private LinearLayout mPodRedemptionLayout;
	private View mPodBackground;
	private TextView mPodButton;
    /**
     * The local clip state drives the button's text, color and background. toggleCoupon compares
     * it with the favorite offers manager before changing anything.
     */
    private boolean mIsClipped;

    @Override
    protected void onSetupModel() {
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false and returned, so the caller attaches it to
        // the container.
        View view = inflater.inflate(
                R.layout.nc_printable_offer_details_podstyle_fragment, container, false);
        // Bind views
        mPodTitle = (TextView) view.findViewById(R.id.pod_title);
        mPodSubtitle = (TextView) view.findViewById(R.id.pod_subtitle);
        mPodL1 = (TextView) view.findViewById(R.id.pod_l1);
        mPodExpiration = (TextView) view.findViewById(R.id.pod_expiration);
        mPodImageView = (ImageView) view.findViewById(R.id.pod_primary_image);
        mPodDisclaimer = (TextView) view.findViewById(R.id.pod_disclaimer);
        mPodRedemption = (TextView) view.findViewById(R.id.pod_redemption);
        mPodRedemptionLabel = (TextView) view.findViewById(R.id.pod_redemption_label);
        mPodBackground = (View) view.findViewById(R.id.pod_background);
        mPodDisclaimerLayout = (View) view.findViewById(R.id.pod_disclaimer_layout);
        mPodRedemptionLayout = (LinearLayout) view.findViewById(R.id.pod_redemption_layout);
        mPodButton = (TextView) view.findViewById(R.id.pod_button);

        return view;
    }
    
    @Override
    protected void onSetupUI() {
        // The first population of the pod, after onCreateContentView has bound the views.
        updateOfferPod(getOffer());
    }

    @Override
    protected void onRestoreFragmentState(Bundle bundle) {
    }

    @Override
    protected void onRegisterEvents() {
    }

    @Override
    protected void onUnregisterEvents() {
        // Removes a pending image listener so that no later image event updates this fragment's
        // views.
        if (mImageLoadListener != null) {
            LMManagerFactory.getInstance().getEventManager().unregister(
                    "LMImageCacheManagerImageReady", mImageLoadListener);
            mImageLoadListener = null;
        }
    }

    @Override
    protected void onSetupCompleted() {
    }

    @Override
    public void onSetupLegend(LULegendFragment legendFragment, LUBaseFragment topFragment) {
        // The legend title is set only when this fragment is the top of the legend stack.
        if (topFragment == this) {
            legendFragment.setPrimaryTitle(getString(R.string.nc_printable_offer_details_podstyle_fragment_title));
        }

    }

    @Override
    public void onPopToTopByLegend(LULegendFragment legendFragment) {

    }

    @Override
    public void onRestoreLegendStack(LULegendFragment legendFragment, LUBaseFragment legendTopFragment) {

    }
    
    @Override
    public void setOffer(LFPrintableOfferModel printableOffer) {
        super.setOffer(printableOffer);
        // setOffer may run before the views exist. In that case updateOfferPod returns early and
        // onSetupUI fills the pod later.
        updateOfferPod(printableOffer);
    }
    
    protected void updateOfferPod(LFPrintableOfferModel printableOffer) {
        // mPodTitle stands in for all the bound views: if it is null, onCreateContentView has not
        // run yet.
        if (printableOffer == null || mPodTitle == null) {
            return;
        }

        int primaryLabelColor = NCStyleGuide.getInstance().getPrintableOffersGalleryLegendColor();
        
        mPodTitle.setText(printableOffer.getSavingsSummary());
        mPodTitle.setTextColor(primaryLabelColor);
        mPodSubtitle.setText(printableOffer.getProductSummary());
        mPodL1.setText(printableOffer.getLongDescription());

        // The expiration text uses a four-digit-year date format with a use-by prefix, and the
        // invalid-date string is passed as a separate fallback text.
        final String expiration = LBOfferUtils.getFormattedExpirationDate(
                LFDateUtils.getFourDigitYearDateFormat(getContext()), printableOffer,
                getResources().getString(R.string.nc_fragment_use_by_date_prefix), null,
                getResources().getString(R.string.nc_fragment_exp_date_invalid));
        mPodExpiration.setText(expiration);

        // load image
        LMEventManager eventManager = LMManagerFactory.getInstance().getEventManager();
        // A listener left from an earlier offer is unregistered first, so only the current image
        // request can set the bitmap.
        if (mImageLoadListener != null) {
            eventManager.unregister("LMImageCacheManagerImageReady", mImageLoadListener);
            mImageLoadListener = null;
        }
        
        String imageUrl = printableOffer.getImageUrl();
        if (imageUrl != null) {
            // attempt to load image from cache directly
            LMImageCacheManager imageCacheManager = LMManagerFactory.getInstance().getImageCacheManager();
            // This is a synchronous cache lookup. On a miss, a new listener waits for the matching
            // image-ready event instead.
            Bitmap image = imageCacheManager.loadDynamicCacheImage(imageUrl);
            if (image != null) {
                mPodImageView.setImageBitmap(image);
            }
            else {
                mImageLoadListener = new ImageLoadedListener();
                eventManager.register("LMImageCacheManagerImageReady",
                        mImageLoadListener);
            }
        } else {
            // With no image URL, the image from a previously shown offer is cleared.
            mPodImageView.setImageBitmap(null);
        }
        
        // redemption
        final String redemptionText = printableOffer.getRedemptionText();
        // A null redemption text hides the whole redemption layout. Any non-null text, even an
        // empty one, shows it with the label in the legend color.
        if(redemptionText != null){
        	mPodRedemptionLayout.setVisibility(View.VISIBLE);
        	mPodRedemption.setText(redemptionText);
        	mPodRedemptionLabel.setTextColor(primaryLabelColor);
        } else {
        	mPodRedemptionLayout.setVisibility(View.GONE);
        }

        // disclaimer
        final String disclaimer = printableOffer.getDisclaimer();
        // The disclaimer follows the same rule: null hides the layout, and any other value shows
        // it.
        if(disclaimer != null){
        	mPodDisclaimerLayout.setVisibility(View.VISIBLE);
        	mPodDisclaimer.setText(disclaimer);
        } else {
        	mPodDisclaimerLayout.setVisibility(View.GONE);
        }
        
        NCFavoriteOffersManager favoriteOffersManager = NCManagerFactory
                .getInstance().getFavoriteOffersManager();
        // The clip state is reread from the manager on every refresh, which overwrites any local
        // toggle.
        mIsClipped = favoriteOffersManager.isFavoritePrintable(getOffer());
        
        updateUIState(printableOffer);
        
        mPodButton.setOnClickListener(this);

        // The visit event is recorded on every refresh, including each later setOffer call.
        LBAnalyticsManager.getInstance().recordEvent("pah.Visit.detail");
    }

    /**
     * The button shows "clipped" or "clip". A restricted offer overrides this with the print-limit
     * text and disables the button, but the color and background still follow mIsClipped.
     */
    private void updateUIState(LFPrintableOfferModel offer) {
        int buttonTextId = 0;
        if (mIsClipped) {
            buttonTextId = R.string.nc_printable_offer_details_podstyle_fragment_clipped;
        } else {
            buttonTextId = R.string.nc_printable_offer_details_podstyle_fragment_clip;
        }
        
        LFOfferRestrictionModel restrictionModel = offer.getRestriction();
        // The button is re-enabled first because a previous offer may have left it disabled.
        mPodButton.setEnabled(true);
        if (restrictionModel != null && restrictionModel.isRestricted()) {
            buttonTextId = R.string.nc_printable_offer_details_podstyle_fragment_print_limit_reached;
            mPodButton.setEnabled(false);
        }
        
        mPodButton.setText(buttonTextId);
        mPodButton.setTextColor(mIsClipped ? Color.WHITE : NCStyleGuide.getInstance().getPrintableOffersGalleryLegendColor());
        
        int backgroundResId;
        if (mIsClipped) {
            backgroundResId = R.drawable.nc_offers_oldschool_static_table_cell_primary_color_blue_checked;
        } else {
            backgroundResId = R.drawable.nc_offers_oldschool_static_table_cell_primary_color_blue_unchecked;
        }
        mPodBackground.setBackgroundResource(backgroundResId);
    }

    /**
     * The manager is changed only when the local state agrees with it. A failed add or remove
     * returns early, so mIsClipped, the button and the listener stay unchanged.
     */
    protected void toggleCoupon() {
        NCFavoriteOffersManager favoriteOffersManager = NCManagerFactory
                .getInstance().getFavoriteOffersManager();

        LFPrintableOfferModel offer = getOffer();

        // toggle clip state of coupon
        boolean isFavorite = favoriteOffersManager.isFavoritePrintable(offer);

        // only toggle when the local clip state matches the favorite offers manager
        if (mIsClipped == isFavorite) {
            // For example, when mIsClipped and the manager are both false, addPrintable runs, and
            // on success mIsClipped becomes true and the button shows "clipped" with the checked
            // background.
            if (mIsClipped) {
                // unclip the printable offer
                boolean isOfferUnclipped = favoriteOffersManager.removePrintable(LFCollectionUtils
                        .listOf(offer));
                if (isOfferUnclipped == true) {
                    NCTrackingUtils.trackCouponUnclipped(offer, NCTrackingUtils.ClipSource.DETAILS);
                    HashMap<String, String> details = getDetailsForTracking(offer);
                    LBAnalyticsManager.getInstance().recordEvent("pah.Act.unclip", details, null);
                } else {
                    LFLog.assertFail("NCPrintableOffersGallery", "unclip coupon failed");
                    return;
                }

            } else {
                // clip the printable offer
                boolean isOfferUpdated = favoriteOffersManager.addPrintable(LFCollectionUtils
                        .listOf(offer));
                if (isOfferUpdated == true) {
                    NCTrackingUtils.trackCouponClipped(offer, true);
                    HashMap<String, String> details = getDetailsForTracking(offer);
                    LBAnalyticsManager.getInstance().recordEvent("pah.Act.clip", details, null);
                } else {
                    LFLog.assertFail("NCPrintableOffersGallery", "clip coupon failed");
                    return;
                }
            }

            // toggle UI state
            mIsClipped = !mIsClipped;
        } else {
            // If the states disagree, for instance mIsClipped is false but the manager says
            // favorite, nothing is sent to the manager. The local state just resyncs to true and
            // the button is redrawn.
            mIsClipped = isFavorite;
        }
        updateUIState(offer);
        
        // The listener is notified after both a successful toggle and a resync.
        NCPrintableOfferDetailsListener listener = getListener();
        if(listener != null){
        	listener.onPrintableOffersDetailsComplete(this);
        }

    }
    
    /**
     * Image loaded callback.
     */
    private class ImageLoadedListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String _event, Map<String, Object> params) {
            // Events for other URLs are ignored, and the listener stays registered until a
            // matching URL arrives or another path unregisters it.
            String imageURL = (String) params.get("LMImageCacheManagerImageURL");
            LFPrintableOfferModel offer = getOffer();
            if (TextUtils.equals(imageURL,offer.getImageUrl())) {
                mPodImageView.setImageBitmap((Bitmap) params
                        .get("LMImageCacheManagerImageObject"));
                // unregister as done.
                LMEventManager eventManager = LMManagerFactory.getInstance()
                        .getEventManager();
                // After the matching image is shown, the listener removes itself from the event
                // manager.
                eventManager.unregister(
                        "LMImageCacheManagerImageReady", this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the pod button is wired to this listener in updateOfferPod, so other ids do
        // nothing.
        if (v.getId() == R.id.pod_button) {
            toggleCoupon();
        }
    }

    /**
     * The map holds only offerSource set to "detail". Subclasses can override this method to add
     * entries for the clip and unclip analytics events.
     */
    protected HashMap<String, String> getDetailsForTracking(LFPrintableOfferModel offer) {
        HashMap<String, String> details = new HashMap<String, String>();
        details.put("offerSource", "detail");
        return details;
    }

}
