/*
 * Shows one printable offer in detail: summary texts, a formatted use-by date, an image, optional
 * redemption and disclaimer sections, and a button that clips or unclips the offer as a favorite.
 * onCreateContentView binds the views, and updateOfferPod fills them; both onSetupUI and setOffer
 * call it, so an offer set before the view exists is shown once setup runs. On an image cache
 * miss, an inner listener waits for the image-ready event and sets the bitmap when its URL matches
 * the current offer. Button clicks go to toggleCoupon, which reconciles mIsClipped with the
 * favorites manager, refreshes the button and notifies the details listener.
 */
package com.obletix.ciapp.ui.content.gallery.printable.oldschool;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletix.ciapp.R;
import com.obletix.ciapp.manager.NCManagerFactory;
import com.obletix.ciapp.manager.favoriteoffer.NCFavoriteOffersManager;
import com.obletix.ciapp.manager.tracking.NCTrackingUtils;
import com.obletix.ciapp.ui.content.gallery.printable.NCPrintableOfferDetailsFragment;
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

import java.util.Map;

public class NCPrintableOfferDetailsOldSchoolFragment extends
        NCPrintableOfferDetailsFragment implements View.OnClickListener {

    /**
     * Listener waiting for the current offer's image after a cache miss, or null when nothing is
     * pending; updateOfferPod and onUnregisterEvents unregister it before dropping it.
     */
    private ImageLoadedListener mImageLoadListener;

    private TextView mPodTitle;
    private TextView mPodSubtitle;
    private TextView mPodL1;
    private TextView mPodExpiration;
    private ImageView mPodImageView;
    private TextView mPodDisclaimer;
    private TextView mPodRedemption;
    private Button mClipButton;
    private View mDisclaimerLayout;
    private View mRedemptionLayout;

    /**
     * Local clip state, read from the favorites manager on each fill and flipped by toggleCoupon
     * only after the manager call succeeds.
     */
    private boolean mIsClipped;

    @Override
    public void onSetupLegend(LULegendFragment legendFragment,
            LUBaseFragment topFragment) {

        // The title is set only when this fragment is on top, so a fragment above it keeps its own
        // legend title.
        if (topFragment == this) {
            legendFragment
                    .setPrimaryTitle(getString(R.string.nc_printable_offer_details_oldschool_fragment_title));
        }
    }

    @Override
    public void onRestoreLegendStack(LULegendFragment legendFragment,
            LUBaseFragment fragmentAboveInLegendStack) {
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the returned view is attached by the caller.
        View view = inflater
                .inflate(R.layout.nc_printable_offer_details_oldschool_fragment,
                        container, false);

        mPodTitle = (TextView) view.findViewById(R.id.pod_title);
        mPodSubtitle = (TextView) view.findViewById(R.id.pod_subtitle);
        mPodL1 = (TextView) view.findViewById(R.id.pod_l1);
        mPodExpiration = (TextView) view.findViewById(R.id.pod_expiration);
        mPodImageView = (ImageView) view.findViewById(R.id.pod_image);
        mPodDisclaimer = (TextView) view.findViewById(R.id.pod_disclaimer);
        mPodRedemption = (TextView) view.findViewById(R.id.pod_redemption);
        mDisclaimerLayout = view.findViewById(R.id.disclaimer_layout);
        mRedemptionLayout = view.findViewById(R.id.redemption_layout);

        // The button is bound last, and updateOfferPod treats a non-null button as the sign that
        // every view is bound.
        mClipButton = (Button) view.findViewById(R.id.button);

        return view;
    }

    @Override
    protected void onSetupUI() {
        // Fills the view from the offer already held, covering a setOffer call that came before
        // the views existed.
        updateOfferPod(getOffer());
    }

    @Override
    protected void onSetupModel() {

    }

    @Override
    protected void onRestoreFragmentState(Bundle savedInstanceState) {

    }

    @Override
    protected void onRegisterEvents() {

    }

    @Override
    protected void onSetupCompleted() {

    }

    @Override
    protected void onUnregisterEvents() {
        // Releases a pending image listener so a late event cannot write to this fragment's image
        // view after events are unregistered.
        if (mImageLoadListener != null) {
            LMManagerFactory.getInstance().getEventManager()
                    .unregister("LMImageCacheManagerImageReady", mImageLoadListener);
            mImageLoadListener = null;
        }
    }

    @Override
    public void onPopToTopByLegend(LULegendFragment legendFragment) {

    }

    @Override
    public void setOffer(LFPrintableOfferModel offer) {

        // The superclass call comes first so getOffer(), which updateOfferPod uses for the clipped
        // state, already returns the new offer.
        super.setOffer(offer);

        updateOfferPod(offer);

    }

    protected void updateOfferPod(LFPrintableOfferModel offer) {
        if (offer == null) {
            return;
        }

        // A null button means the view is not created yet; filling is deferred to onSetupUI.
        if (mClipButton == null) {
            return ;
        }
        mPodTitle.setText(offer.getSavingsSummary());
        mPodSubtitle.setText(offer.getProductSummary());
        mPodL1.setText(offer.getLongDescription());

        // expiration date
        String exp = LBOfferUtils
                .getFormattedExpirationDate(
                        LFDateUtils.getFourDigitYearDateFormat(getContext()),
                        offer,
                        getResources().getString(
                                R.string.nc_fragment_use_by_date_prefix),
                        null, getResources().getString(
                                R.string.nc_fragment_exp_date_invalid));

        mPodExpiration.setText(exp);

        // offer image
        LMEventManager eventMan = LMManagerFactory.getInstance()
                .getEventManager();

        // Drops the listener of an earlier fill so only one listener waits at a time.
        if (mImageLoadListener != null) {
            eventMan.unregister("LMImageCacheManagerImageReady",
                    mImageLoadListener);
            mImageLoadListener = null;
        }

        String offerImageUrl = offer.getImageUrl();

        if (offerImageUrl != null) {
            LMImageCacheManager imageCacheMan = LMManagerFactory.getInstance()
                    .getImageCacheManager();

            // A null bitmap is treated as a cache miss.
            Bitmap b = imageCacheMan.loadDynamicCacheImage(offerImageUrl);

            if (b != null) {
                // cache hit
                mPodImageView.setImageBitmap(b);
            } else {
                // cache miss
                mImageLoadListener = new ImageLoadedListener();
                // Until the event arrives the image view keeps whatever bitmap it already showed.
                eventMan.register("LMImageCacheManagerImageReady",
                        mImageLoadListener);
            }

        } else {
            // offer does not have an image
            mPodImageView.setImageBitmap(null);
        }

        // redemption
        String redemptionText = offer.getRedemptionText();

        // The layout is shown when the offer has the text and hidden otherwise.
        if (redemptionText != null) {
            mRedemptionLayout.setVisibility(View.VISIBLE);

            mPodRedemption.setText(redemptionText);
        } else {
            mRedemptionLayout.setVisibility(View.GONE);
        }

        // disclaimer
        String disclaimerText = offer.getDisclaimer();
        // Only null hides the section; an empty disclaimer still shows the layout with blank text,
        // and the same holds for the redemption text.
        if (disclaimerText != null) {

            mDisclaimerLayout.setVisibility(View.VISIBLE);

            mPodDisclaimer.setText(disclaimerText);
        } else {
            mDisclaimerLayout.setVisibility(View.GONE);
        }

        // Initialize cliped state
        mIsClipped = NCManagerFactory.getInstance()
                .getFavoriteOffersManager().isFavoritePrintable(getOffer());

        // Make sure button state is up to date
        updateClipButton(offer);

        // Setting the listener on every fill replaces the previous one, so repeated fills leave a
        // single handler.
        mClipButton.setOnClickListener(this);

        // The visit event is recorded on every completed fill, so both onSetupUI and a later
        // setOffer record one.
        LBAnalyticsManager.getInstance().recordEvent("pah.Visit.detail");
    }

    /**
     * Picks the button label from mIsClipped. A restricted offer overrides it with the limit label
     * and disables the button. Any other offer enables it.
     */
    private void updateClipButton(final LFPrintableOfferModel offer) {
        int text;
        if (mIsClipped)
        {
            text = R.string.nc_printable_offer_details_oldschool_fragment_unclip;
        } else
        {
            text = R.string.nc_printable_offer_details_oldschool_fragment_clip;
        }

        // Enabling first undoes a disabled state left by an earlier restricted offer.
        mClipButton.setEnabled(true);
        LFOfferRestrictionModel restriction = offer.getRestriction();
        // For example, a clipped offer whose restriction is active shows the limit label and a
        // disabled button instead of the unclip label.
        if (restriction != null && restriction.isRestricted()) {
            text = R.string.nc_printable_offer_details_oldschool_fragment_print_limit_reached;
            mClipButton.setEnabled(false);
        }

        mClipButton.setText(text);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
        // Only the clip button is handled; other ids fall through with no effect.
        case R.id.button:
            toggleCoupon();
            break;
        default:
            break;
        }
    }

    protected void toggleCoupon() {
        final NCFavoriteOffersManager coupons = NCManagerFactory.getInstance()
                .getFavoriteOffersManager();

        final LFPrintableOfferModel offer = getOffer();

        // The stored favorite state, compared with mIsClipped to detect a change made elsewhere.
        final boolean fave = coupons.isFavoritePrintable(offer);

        // Only toggle when the local state matches the stored one
        if (mIsClipped == fave) {
            final boolean success;
            if (mIsClipped) {
                // The manager takes a list, so the single offer is wrapped in a one-item list.
                success = coupons.removePrintable(LFCollectionUtils.listOf(new LFPrintableOfferModel[]{offer}));
                if (!success) {
                    // On failure the method returns before flipping mIsClipped, refreshing the
                    // button or notifying the listener.
                    LFLog.assertFail("NCPrintableOffersGallery",
                            "unclip coupon failed");
                    return;
                }

                NCTrackingUtils.trackCouponUnclipped(offer,
                        NCTrackingUtils.ClipSource.DETAILS);
            } else {
                success = coupons.addPrintable(LFCollectionUtils.listOf(new LFPrintableOfferModel[]{offer}));

                if (!success) {
                    LFLog.assertFail("NCPrintableOffersGallery",
                            "clip coupon failed");
                    return;
                }
                NCTrackingUtils.trackCouponClipped(offer, true);
            }
            // Flipping only after a successful add or remove keeps mIsClipped equal to the stored
            // state.
            mIsClipped = !mIsClipped;
        } else {
            // On a mismatch the stored state is adopted without changing it: if the offer was
            // clipped elsewhere, mIsClipped goes from false to true, the button shows unclip, and
            // a second tap removes it.
            mIsClipped = fave;
        }

        updateClipButton(offer);

        final NCPrintableOfferDetailsListener listener = getListener();
        if (listener != null) {
            // The listener hears of both a toggle and a resync.
            listener.onPrintableOffersDetailsComplete(this);
        }
    }

    private class ImageLoadedListener implements LMEventManager.LMEventListener {

        @Override
        public void onEvent(String eventType, Map<String, Object> eventData) {

            String url = (String) eventData.get("LMImageCacheManagerImageURL");

            LFPrintableOfferModel offer = getOffer();

            // TextUtils.equals accepts nulls; events for other URLs are ignored and the listener
            // stays registered.
            if (TextUtils.equals(url, offer.getImageUrl())) {

                Bitmap b = (Bitmap) eventData.get("LMImageCacheManagerImageObject");

                mPodImageView.setImageBitmap(b);

                // After the matching image is set the listener removes itself, so later events for
                // the same URL are not applied.
                LMManagerFactory.getInstance().getEventManager()
                        .unregister("LMImageCacheManagerImageReady", this);
            }
        }

    }

}
