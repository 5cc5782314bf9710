/*
 * Shows one printable offer as a detail card and lets the user clip or unclip it.
 * onCreateContentView binds the views, and both onSetupUI and setOffer go through updateOfferPod.
 * That method fills the text, takes the image from the cache or waits for an image-ready event,
 * and shows or hides the optional sections. It also reads the clip status from the favorites
 * manager and refreshes the button through updateUIState. A tap on the button runs toggleCoupon,
 * which adds or removes the offer as a favorite, records tracking, refreshes the button and
 * notifies the listener.
 */
package com.obletix.ciapp.ui.content.gallery.printable.zurbredo;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import com.obletix.mobile.businesslogic.LBOfferUtils;
import com.obletix.mobile.businesslogic.manager.LBAnalyticsManager;
import com.obletix.mobile.businesslogic.manager.LBKahunaManager;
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

/**
 * This class presents the details for a single printable offer.
 * This is a zurb fragment.
 * see {@link NCPrintableOfferDetailsFragment} for logic details for getting/clearing the main offer item
 */
public class NCPrintableOfferDetailsZurbRedoFragment extends NCPrintableOfferDetailsFragment implements View.OnClickListener {
    // UI
    private TextView mPodTitle;

    private ImageView mPodImageView;
    private TextView mPodSubtitle;
    private TextView mPodL1;
    private TextView mPodExpiration;
    private TextView mPodDisclaimer;
    private TextView mPodRedemption;
    private TextView mPodRedemptionLabel;
    private View mPodBackground;
    private View mPodDisclaimerLayout;
    private LinearLayout mPodRedemptionLayout;
    private TextView mPodButton;
    /**
     * Colored strip behind the clip button; updateUIState sets it to the active color when clipped
     * and to the inactive color otherwise.
     */
    private View mPodActionBackground;

    /**
     * Local copy of whether the offer is a favorite printable. updateOfferPod sets it,
     * toggleCoupon flips or resyncs it, and updateUIState reads it.
     */
    private boolean mIsClipped;
    /**
     * Listener waiting for a cache image that has not yet loaded, or null when none is registered.
     * It is kept so it can be unregistered before a new one is made or when events are
     * unregistered.
     */
    private ImageLoadedListener mImageLoadListener;


    /**
     * Handles image-ready broadcasts from the image cache. It applies the bitmap only when the
     * event's URL matches the current offer's image URL, so an image for a different offer is
     * ignored and the listener stays registered.
     */
    private class ImageLoadedListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(String eventType, Map<String, Object> event) {
            String imageUrl = (String)event.get("LMImageCacheManagerImageURL");
            LFPrintableOfferModel offer = getOffer();

            if (TextUtils.equals(imageUrl, offer.getImageUrl())) {
                Bitmap bitmap = (Bitmap)event.get("LMImageCacheManagerImageObject");
                mPodImageView.setImageBitmap(bitmap);

                LMEventManager eventManager = LMManagerFactory.getInstance().getEventManager();
                // After the image is applied the listener removes itself, so later broadcasts for
                // the same URL do not reach it.
                eventManager.unregister("LMImageCacheManagerImageReady", this);
            }
        }
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the caller attaches the returned view.
        View rootView = inflater.inflate(R.layout.nc_printable_offer_details_zurbredo_fragment, container, false);

        // updateOfferPod checks mPodTitle for null to tell whether these bindings have run yet.
        mPodTitle =  (TextView)rootView.findViewById(R.id.pod_title);
        mPodSubtitle =  (TextView)rootView.findViewById(R.id.pod_subtitle);
        mPodL1 =  (TextView)rootView.findViewById(R.id.pod_l1);
        mPodExpiration =  (TextView)rootView.findViewById(R.id.pod_expiration);
        mPodImageView = (ImageView)rootView.findViewById(R.id.pod_primary_image);
        mPodDisclaimer = (TextView)rootView.findViewById(R.id.pod_disclaimer);
        mPodRedemption = (TextView)rootView.findViewById(R.id.pod_redemption);
        mPodRedemptionLabel = (TextView)rootView.findViewById(R.id.pod_redemption_label);
        mPodBackground = rootView.findViewById(R.id.pod_background);
        mPodDisclaimerLayout = rootView.findViewById(R.id.pod_disclaimer_layout);
        mPodRedemptionLayout = (LinearLayout)rootView.findViewById(R.id.pod_redemption_layout);
        mPodButton = (TextView)rootView.findViewById(R.id.pod_button);
        mPodActionBackground = rootView.findViewById(R.id.pod_action_background);

        return rootView;
    }

    @Override
    protected void onSetupModel() {

    }

    @Override
    protected void onSetupUI() {
        // Fills the pod with whatever offer was set before the view existed.
        updateOfferPod(getOffer());
    }

    @Override
    protected void onRestoreFragmentState(Bundle savedInstanceState) {

    }

    @Override
    public void onPopToTopByLegend(LULegendFragment fragment) {

    }

    @Override
    protected void onRegisterEvents() {

    }

    @Override
    protected void onUnregisterEvents() {
        // Drops a pending image listener so cache broadcasts stop reaching this fragment once its
        // events are unregistered.
        if (mImageLoadListener != null) {
            LMEventManager eventManager = LMManagerFactory.getInstance().getEventManager();
            eventManager.unregister("LMImageCacheManagerImageReady", mImageLoadListener);
            mImageLoadListener = null;
        }
    }

    @Override
    protected void onSetupCompleted() {
        // nothing to do
    }

    @Override
    public void setOffer(LFPrintableOfferModel offer) {
        // Stores the offer first, because updateOfferPod and toggleCoupon read it back through
        // getOffer. If the view is not built yet, the refresh returns early and onSetupUI fills
        // the pod later.
        super.setOffer(offer);
        updateOfferPod(offer);
    }

    protected void updateOfferPod(LFPrintableOfferModel offer) {

        // Returns without changes for a null offer or before onCreateContentView has bound the
        // views.
        if (offer == null || mPodTitle == null) {return;}

        mPodTitle.setText(offer.getSavingsSummary());
        mPodSubtitle.setText(offer.getProductSummary());
        mPodL1.setText(offer.getLongDescription());

        // The expiration line uses a four-digit-year date format with the use-by prefix, and the
        // invalid-date string serves as fallback text.
        String expTime = LBOfferUtils.getFormattedExpirationDate(
                LFDateUtils.getFourDigitYearDateFormat(getContext()),
                offer,
                getResources().getString(R.string.nc_fragment_use_by_date_prefix),
                null,
                getResources().getString( R.string.nc_fragment_exp_date_invalid));
        mPodExpiration.setText(expTime);


        // Offer Image
        // check cache and retrieve if exists
        LMEventManager eventManager = LMManagerFactory.getInstance().getEventManager();
        // Removes any listener left from an earlier fill so at most one stays registered per
        // fragment.
        if (mImageLoadListener != null) {
            eventManager.unregister("LMImageCacheManagerImageReady", mImageLoadListener);
            mImageLoadListener = null;
        }
        String imageUrl = offer.getImageUrl();

        if (imageUrl != null) {
            LMImageCacheManager imageCacheManager = LMManagerFactory.getInstance().getImageCacheManager();
            // Synchronous cache lookup. A null result means the image is not cached, so a listener
            // is registered and the image view keeps its current bitmap until the ready event
            // arrives.
            Bitmap bitmap = imageCacheManager.loadDynamicCacheImage(imageUrl);

            if (bitmap != null) {
                mPodImageView.setImageBitmap(bitmap);
            } else {
                mImageLoadListener = new ImageLoadedListener();
                eventManager.register("LMImageCacheManagerImageReady", mImageLoadListener);
            }
        } else {
            // An offer without an image URL clears any bitmap left from a previous offer.
            mPodImageView.setImageBitmap(null);
        }

        // Redemption and disclaimer are optional and are shown only when present
        String redemption = offer.getRedemptionText();
        // Only null hides the section; an empty string still shows the layout with empty text.
        if (redemption != null) {
            mPodRedemptionLayout.setVisibility(View.VISIBLE);
            mPodRedemption.setText(redemption);
        } else {
            mPodRedemptionLayout.setVisibility(View.GONE);
        }

        String disclaimer = offer.getDisclaimer();
        if (disclaimer != null) {
            mPodDisclaimerLayout.setVisibility(View.VISIBLE);
            mPodDisclaimer.setText(disclaimer);
        } else {
            mPodDisclaimerLayout.setVisibility(View.GONE);
        }

        // clip status
        mIsClipped = NCManagerFactory.getInstance().getFavoriteOffersManager().isFavoritePrintable(getOffer());
        // mIsClipped was read from the favorites manager just above, before updateUIState uses it
        // to pick the label, icon and color.
        updateUIState(offer);
        // The fragment is the click handler; onClick routes pod_button taps to toggleCoupon.
        mPodButton.setOnClickListener(this);

        // Recorded on every fill, so both onSetupUI and each later setOffer count as a detail
        // visit.
        LBAnalyticsManager.getInstance().recordEvent("pah.Visit.detail");
    }

    /**
     * Sets any necessary views based on the models offer instance
     * @param offer the offer whose clip and restriction state is shown
     */
    private void updateUIState(LFPrintableOfferModel offer) {
        // Label and icon follow mIsClipped, but a restriction then replaces the label and disables
        // the button. The icon and strip color still follow the clip state. For example, a
        // clipped, restricted offer shows the checkmark, the print-limit text, the active color
        // and a disabled button.
        int buttonText;
        Drawable buttonIcon;

        if (mIsClipped) {
            buttonText = R.string.nc_printable_offer_details_podstyle_fragment_clipped;
            buttonIcon = getResources().getDrawable(R.drawable.nc_pod_checkmark_icon);
        }
        else {
            buttonText = R.string.nc_printable_offer_details_podstyle_fragment_clip;
            buttonIcon = getResources().getDrawable(R.drawable.nc_pod_plus_icon);

        }

        // A null restriction is treated as unrestricted, so the button stays enabled.
        LFOfferRestrictionModel restrictionModel = offer.getRestriction();

        if (restrictionModel != null && restrictionModel.isRestricted()) {
            buttonText = R.string.nc_printable_offer_details_podstyle_fragment_print_limit_reached;
            mPodButton.setEnabled(false);
        } else {
            mPodButton.setEnabled(true);
        }

        mPodButton.setText(buttonText);
        mPodButton.setTextColor(Color.WHITE);
        mPodButton.setCompoundDrawablesWithIntrinsicBounds(buttonIcon, null, null, null);


        int colorId;
        if (mIsClipped) {
            colorId = R.color.nc_printable_podstyle_active_color;
        } else {
            colorId = R.color.nc_printable_podstyle_inactive_color;
        }

       int color = getResources().getColor(colorId);

        mPodActionBackground.setBackgroundColor(color);
    }

    /**
     * Clips the offer if mIsClipped and the manager both say unclipped, and unclips it if both say
     * clipped.
     */
    protected void toggleCoupon() {

        NCFavoriteOffersManager favoriteOffersManager =
                NCManagerFactory.getInstance().getFavoriteOffersManager();
        LFPrintableOfferModel offer = getOffer();
        boolean clipped = favoriteOffersManager.isFavoritePrintable(offer);

        // When the manager's state differs from mIsClipped, nothing is added or removed. mIsClipped
        // takes the manager's state, and the UI refresh and listener notification below run.
        if (mIsClipped == clipped) {
            // unclip if currently clipped
            if (mIsClipped) {
                // The offer is passed as a one-element list. On failure the method logs and
                // returns, leaving mIsClipped, the button and the listener untouched.
                boolean removed = favoriteOffersManager.removePrintable(LFCollectionUtils.listOf(offer));

                if (!removed) {
                    LFLog.assertFail("NCPrintableOffersGallery", "unclip coupon failed");
                    return;
                }

                NCTrackingUtils.trackCouponUnclipped(offer, NCTrackingUtils.ClipSource.DETAILS);
                HashMap<String, String> clipAttributes = getDetailsForTracking(offer);
                LBAnalyticsManager.getInstance().recordEvent("pah.Act.unclip", clipAttributes, null);

            } else { // clip

                // Same failure rule as unclipping: nothing after this point runs if the add fails.
                boolean success_add = favoriteOffersManager.addPrintable(LFCollectionUtils.listOf(offer));
                if (!success_add) {
                    LFLog.assertFail("NCPrintableOffersGallery", "clip coupon failed");
                    return;
                }

                NCTrackingUtils.trackCouponClipped(offer, true);
                HashMap<String, String> clipAttributes = getDetailsForTracking(offer);

                LBAnalyticsManager.getInstance().recordEvent("pah.Act.clip", clipAttributes, null);


                // This is for kahuna
                LBKahunaManager.getInstance().trackEvent("add_print_grocery_offer");
                // The product summary is cleaned for analytics, and a fixed placeholder name is
                // used when it is null.
                String nameAttr = (offer.getProductSummary() != null) ?
                        LBAnalyticsManager.cleanupAnalyticString(offer.getProductSummary(), false):
                        "no offer name found";
                LBKahunaManager.getInstance().setUserAttributesForOffer(offer, nameAttr,
                        "last_print_grocery_offer_added", null);
            }

            // Flipped only after the add or remove succeeded and tracking was recorded.
            mIsClipped = !mIsClipped;
        } else {
            mIsClipped = clipped;
        }

        // update UI after clipping operation
        updateUIState(offer);

        // The listener is notified after every toggle that does not fail, including the resync
        // case where nothing was added or removed.
        NCPrintableOfferDetailsFragment.NCPrintableOfferDetailsListener listener = getListener();
        if (listener != null) {
            listener.onPrintableOffersDetailsComplete(this);
        }
    }


    @Override
    public void onRestoreLegendStack(LULegendFragment legendFragment, LUBaseFragment fragmentAboveInLegendStack) {
        // nothing to do
    }

    @Override
    public void onSetupLegend(LULegendFragment legendFragment, LUBaseFragment visibleFragment) {
        // The title is set only when this fragment is the visible one in the legend stack, so a
        // fragment lower in the stack does not overwrite it.
        if (visibleFragment == this) {
            legendFragment.setPrimaryTitle(getString(
                    R.string.nc_printable_offer_details_podstyle_fragment_title));
        }
    }



    @Override
    public void onClick(View view) {
        // Only pod_button is handled; clicks from any other view id do nothing.
        switch (view.getId()) {
            case R.id.pod_button:
                toggleCoupon();
                break;
        }
    }



    // Protected for sub-class for add additional event parms
    protected HashMap<String, String> getDetailsForTracking(LFPrintableOfferModel offer) {
        // Gives the same single attribute, offerSource set to detail, for both the clip and unclip
        // analytics events; subclasses can override it to add more.
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("offerSource", "detail");
        return attributes;
    }
}
