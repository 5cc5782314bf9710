/*
 * Shows the detail page for one coupon code offer as a pod: merchant name, descriptions, expiry,
 * action label, offer image, redemption and disclaimer text, plus a map, address, distance and
 * store hours when a store offer model is present. onCreateContentView binds the views and starts
 * the MapView, then onSetupUI fills them through updateOfferPod and updateStoreUI and records
 * visit analytics. Tapping the action label adds one of three overlay fragments, chosen by coupon
 * code type, to the activity's content container. Each overlay reports back through a listener
 * callback, and back presses, legend pops and view destruction detach it or drop its references.
 * The offer image is taken from the image cache, or later from an image-ready event when it is not
 * cached yet.
 */
package com.obletix.ciapp.ui.content.gallery.couponcode.podstyle;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletix.ciapp.R;
import com.obletix.ciapp.ui.content.gallery.couponcode.NCCouponCodeClickToSaveFragment;
import com.obletix.ciapp.ui.content.gallery.couponcode.NCCouponCodeDetailsFragment;
import com.obletix.ciapp.ui.content.gallery.couponcode.NCCouponCodeGetCodesFragment;
import com.obletix.ciapp.ui.content.gallery.couponcode.NCCouponCodeOfferImageFragment;
import com.obletix.ciapp.ui.styleguide.NCStyleGuide;
import com.obletix.mobile.businesslogic.LBBusinessHoursUtils;
import com.obletix.mobile.businesslogic.LBOfferUtils;
import com.obletix.mobile.businesslogic.LBUIUtils;
import com.obletix.mobile.businesslogic.manager.LBAnalyticsManager;
import com.obletix.mobile.businesslogic.manager.LBKahunaManager;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.couponcodes.LFCouponCodeModel;
import com.obletix.mobile.foundation.model.couponcodes.LFCouponCodeModel.LFCouponCodeType;
import com.obletix.mobile.foundation.model.location.LFAddressModel;
import com.obletix.mobile.foundation.model.store.LFStoreOfferModel;
import com.obletix.mobile.foundation.util.LFDateUtils;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.event.LMEventManager;
import com.obletix.mobile.manager.imagecache.LMImageCacheManager;
import com.obletix.mobile.manager.offers.codes.LMCouponCodeManager;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;
import com.obletix.mobile.ui.templates.fragment.LULegendFragment;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.net.URL;
import java.util.Map;

/**
 * Coupon Code Detail page - pod style.
 */
public class NCCouponCodeDetailsPodStyleFragment extends NCCouponCodeDetailsFragment implements View.OnClickListener,
        NCCouponCodeClickToSaveFragment.NCCouponCodeClickToSaveFragmentListener,
        NCCouponCodeGetCodesFragment.NCCouponCodeGetCodesFragmentListener,
        NCCouponCodeOfferImageFragment.NCCouponCodeOfferImageFragmentListener {
    /**
     * Fragment manager tags for the three overlays; each is passed to attachFragmentOverlay when
     * onClick adds that overlay.
     */
    private static final String FRAGMENT_TAG_GET_CODE = "coupon.code.details.get_code";

    private static final String FRAGMENT_TAG_CLICK_TO_SAVE = "coupon.code.details.click_save";

    private static final String FRAGMENT_TAG_OFFER_IMAGE = "coupon.code.details.offer_img";

    /**
     * Each overlay field is non-null while this fragment is that overlay's listener, and
     * cleanupFragments or the matching dismiss method clears the listener and the field together.
     * onBackPressed checks these fields to decide what a back press closes.
     */
    private NCCouponCodeClickToSaveFragment mClickToSaveFragment;

    private NCCouponCodeGetCodesFragment mGetCodeFragment;

    private NCCouponCodeOfferImageFragment mOfferImageFragment;

    /**
     * The lifecycle overrides below call this without a null check, so they rely on
     * onCreateContentView having run first.
     */
    private MapView mMapView;

    private TextView mStoreNameLabel;

    private TextView mPodTitle;

    private TextView mPodSubtitle;

    private TextView mPodL1;

    private TextView mPodExpiration;

    private TextView mPodDistanceToStore;

    private ImageView mPodImageView;

    private TextView mPodDisclaimer;

    private TextView mPodRedemption;

    private TextView mPodRedemptionLabel;

    private TextView mActionText;

    private View mActionBackground;

    private TextView mStoreHours;

    private TextView mHowToRedeem;

    /**
     * updateOfferPod only ever makes these two layouts visible; it never hides them again.
     */
    private View mPodDisclaimerLayout;

    private LinearLayout mPodRedemptionLayout;

    /**
     * Non-null only while the offer image is missing from the cache and this listener is
     * registered for image-ready events.
     */
    private ImageLoadedListener mImageLoadListener;

    /**
     * Runs when the legend stack is rebuilt with an overlay above this fragment. It sets this
     * fragment as that overlay's listener again, so the overlay's complete callback comes back
     * here and onBackPressed can dismiss it. Only the field whose type matches changes; a fragment
     * of any other type is ignored.
     */
    @Override
    public void onRestoreLegendStack(final LULegendFragment legendFragment, final LUBaseFragment fragmentAboveInLegendStack) {
        if (fragmentAboveInLegendStack instanceof NCCouponCodeGetCodesFragment) {
            mGetCodeFragment = (NCCouponCodeGetCodesFragment) fragmentAboveInLegendStack;
            mGetCodeFragment.setListener(this);
        }
        if (fragmentAboveInLegendStack instanceof NCCouponCodeClickToSaveFragment) {
            mClickToSaveFragment = (NCCouponCodeClickToSaveFragment) fragmentAboveInLegendStack;
            mClickToSaveFragment.setListener(this);
        }
        if (fragmentAboveInLegendStack instanceof NCCouponCodeOfferImageFragment) {
            mOfferImageFragment = (NCCouponCodeOfferImageFragment) fragmentAboveInLegendStack;
            mOfferImageFragment.setListener(this);
        }
    }

    /**
     * The title is set only when this fragment is on top, so nothing is written while an overlay
     * sits above it.
     */
    @Override
    public void onSetupLegend(final LULegendFragment legendFragment, final LUBaseFragment topFragment) {
        if (topFragment == this) {
            legendFragment.setPrimaryTitle(getString(R.string.nc_couponcode_details_podstyle_fragment_title));
        }
    }

    @Override
    protected View onCreateContentView(final LayoutInflater inflater, final ViewGroup container, final Bundle bundle) {
        // Each view is looked up once here; updateOfferPod and updateStoreUI write into these
        // fields later and need them set.
        View view =  inflater.inflate(R.layout.nc_couponcode_offer_details_podstyle_fragment, container, false);
        mStoreNameLabel = (TextView) view.findViewById(R.id.pod_storeName);
        mPodTitle = (TextView) view.findViewById(R.id.pod_title);
        mPodSubtitle = (TextView) view.findViewById(R.id.pod_subtitle);
        mPodL1 = (TextView) view.findViewById(R.id.pod_l1);
        mPodExpiration = (TextView) view.findViewById(R.id.pod_expiration);
        mPodDistanceToStore = (TextView) view.findViewById(R.id.pod_distance_to_store);
        mPodImageView = (ImageView) view.findViewById(R.id.pod_primary_image);
        mPodDisclaimer = (TextView) view.findViewById(R.id.pod_disclaimer);
        mPodRedemption = (TextView) view.findViewById(R.id.pod_redemption);
        mPodRedemptionLabel = (TextView) view.findViewById(R.id.pod_redemption_label);
        mPodDisclaimerLayout = view.findViewById(R.id.pod_disclaimer_layout);
        mPodRedemptionLayout = (LinearLayout) view.findViewById(R.id.pod_redemption_layout);
        mActionText = (TextView) view.findViewById(R.id.pod_action_label);
        mActionBackground = view.findViewById(R.id.pod_action_background);
        mStoreHours = (TextView) view.findViewById(R.id.store_hours);
        mHowToRedeem = (TextView) view.findViewById(R.id.how_to_redeem);


        // Map setup
        mMapView = (MapView) view.findViewById(R.id.mapview);
        // MapView needs each host lifecycle call passed on, starting here with the saved state.
        // The onPause, onResume, onLowMemory, onDestroyView and onSaveInstanceState overrides below do
        // the rest; without them the map does not render or keep its state.
        mMapView.onCreate(bundle);
        // The map stays hidden unless a store offer model exists; updateStoreUI makes it visible.
        mMapView.setVisibility(View.GONE);

        // Needs to call MapsInitializer before doing any CameraUpdateFactory calls
        MapsInitializer.initialize(this.getActivity());

        return view;
    }

    @Override
    protected void onSetupModel() {
    }

    /**
     * The offer pod is filled only when a coupon code model exists, and the store section only
     * when a store offer model exists, so either can appear alone. The switch records one visit
     * event per known type, and EXTERNAL_PRINTABLE reuses the tap-to-save event of CLICK_TO_SAVE.
     * A null or UNKNOWN type returns early and skips the two tracking calls at the end. With no
     * model at all those calls still run.
     */
    @Override
    protected void onSetupUI() {
        LFCouponCodeModel model = getCouponCodeModel();
        if (model != null) {
            updateOfferPod();
        }
        if (getStoreOfferModel() != null) {
            updateStoreUI();
        }
        if (model != null) {
            LFCouponCodeType type = model.getCouponCodeType();
            if (type == null || type == LFCouponCodeType.UNKNOWN) {
                LFLog.assertFail("NCCouponCodeOfferDetailsGallery", "Unknown coupon code type!");
                return;
            } else {
                LBAnalyticsManager analytics = LBAnalyticsManager.getInstance();
                switch (type) {
                case CLICK_TO_SAVE:
                    analytics.recordEvent("codes.Visit.tapToSaveDetail");
                    break;
                case GET_CODE:
                    analytics.recordEvent("codes.Visit.getCodeDetail");
                    break;
                case HOSTED_PRINTABLE:
                    analytics.recordEvent("codes.Visit.offerImageDetail");
                    break;
                case EXTERNAL_PRINTABLE:
                    analytics.recordEvent("codes.Visit.tapToSaveDetail");
                    break;
                }
            }
        }
        // Records the detail visit and stores the viewed coupon code as a user attribute. It reads
        // mCouponCodeModel directly rather than through getCouponCodeModel.
        LBKahunaManager.getInstance().trackEvent("visit_code_detail");
        LBKahunaManager.getInstance().setUserAttributesForCouponCode(
                mCouponCodeModel, "last_code_detail_viewed");
    }

    @Override
    protected void onRestoreFragmentState(Bundle bundle) {
    }
    @Override
    protected void onRegisterEvents() {
    }

    @Override
    protected void onSetupCompleted() {
    }

    @Override
    protected void onUnregisterEvents() {
    }

    /**
     * Drops overlay listeners and references when the legend pops back to the top; it does not
     * remove the overlays from the fragment manager.
     */
    @Override
    public void onPopToTopByLegend(final LULegendFragment legendFragment) {
        cleanupFragments();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Overriding some Maps-related life cycle methods

    @Override
    public void onPause() {
        // Forwarded after the fragment's own onPause so the map pauses together with its host.
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    /**
     * Nothing is forwarded to the MapView here, because onDestroyView already destroys it together
     * with the view that holds it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The MapView adds its own state to the fragment's saved bundle.
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onDestroyView() {
        // Teardown order: drop overlay listeners, stop waiting for the offer image so no late
        // event writes into the old ImageView, dismiss any progress view, and destroy the MapView
        // before the parent tears the view down.
        cleanupFragments();
        if (mImageLoadListener != null) {
            LMManagerFactory.getInstance().getEventManager().unregister("LMImageCacheManagerImageReady", mImageLoadListener);
            mImageLoadListener = null;
        }
        LBUIUtils.dismissProgressView();
        mMapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public boolean onBackPressed() {
        // Each press closes one overlay and returns true, checking click-to-save first, then
        // get-code, then offer image. The press goes to the parent only when none of the three
        // fields is set.
        boolean handled = true;
        if (mClickToSaveFragment != null){
            dismissCouponCodeClickToSaveFragment();
        } else if (mGetCodeFragment != null) {
            dismissCouponCodeGetCodesFragment();
        } else if (mOfferImageFragment != null) {
            dismissCouponCodeOfferImageFragment();
        } else {
            handled = super.onBackPressed();
        }
        return handled;
    }

    /**
     * Reads the model on each call and returns when there is none. The mPodTitle check guards all
     * the views that onCreateContentView binds together.
     */
    protected void updateOfferPod() {
        LFCouponCodeModel offer = getCouponCodeModel();

        if (offer == null) {
            return;
        }

        if (mPodTitle != null) {
            NCStyleGuide styleGuide = NCStyleGuide.getInstance();
            int styledTextColor = styleGuide.getCouponCodeOffersGalleryLegendColor();
            // getMerchant is dereferenced without a check, so the model must carry a merchant here
            // and in getOfferImageUrl.
            mStoreNameLabel.setText(offer.getMerchant().getMerchantName());
            mPodTitle.setText(offer.getShortDescription());
            mPodSubtitle.setText(offer.getLongDescription());
            // This class never sets mHowToRedeem's text, so the bolding applies to whatever text
            // the view already holds, up to its first colon.
            boldPrefixText(mHowToRedeem);


            LFCouponCodeType type = offer.getCouponCodeType();
            // UNKNOWN stops binding here, so the action label, expiry, image, redemption and
            // disclaimer keep their layout defaults.
            if (type == LFCouponCodeType.UNKNOWN) {
                LFLog.assertFail("NCCouponCodeOfferDetailsGallery", "Unknown coupon code type - don't know how to handle");
                return;
            }

            // The date format uses a four-digit year; LBOfferUtils receives the use-by prefix and
            // invalid-date strings from resources, with null passed in between.
            String expStr = LBOfferUtils.getFormattedExpirationDate(LFDateUtils.getFourDigitYearDateFormat(getContext()),
                    offer,
                    getResources().getString(R.string.nc_fragment_use_by_date_prefix),
                    null,
                    getResources().getString(R.string.nc_fragment_exp_date_invalid));

            // Bind the rest of the offer pod data
            int actionColorId = R.color.nc_couponcode_details_pod_action_color;

            // Chooses the action label by type. CLICK_TO_SAVE and EXTERNAL_PRINTABLE share the
            // tap-to-save label, which matches onClick opening the same click-to-save overlay for
            // both. Every type gets the same background color.
            final int actionTextId;
            switch (type) {
            case CLICK_TO_SAVE:
            case EXTERNAL_PRINTABLE:
                actionTextId = R.string.nc_couponcode_details_podstyle_fragment_tap_to_save;
                break;
            case HOSTED_PRINTABLE:
                actionTextId = R.string.nc_couponcode_details_podstyle_fragment_use_offer;
                break;
            case GET_CODE:
                actionTextId = R.string.nc_couponcode_details_podstyle_fragment_get_code;
                break;
            default:
                LFLog.assertFail("NCCouponCodeOfferDetailsGallery", "Unknown coupon code type - don't know how to handle");
                return;
            }

            int actionColor = getResources().getColor(actionColorId);

            mActionText.setText(actionTextId);
            // onClick handles this view by its id and opens the overlay for the current type.
            mActionText.setOnClickListener(this);
            mActionBackground.setBackgroundColor(actionColor);

            mPodExpiration.setText(expStr);

            // Runs only after the type check passes, so an UNKNOWN offer loads no image.
            loadOfferImage(offer);

            String redemption = offer.getRedemptionText();
            // Only null is tested, so an empty redemption string still shows its section with no
            // text. The label is tinted with the style guide's gallery legend color.
            if (redemption != null) {
                mPodRedemptionLayout.setVisibility(View.VISIBLE);
                mPodRedemption.setText(redemption);
                mPodRedemptionLabel.setTextColor(styledTextColor);
            }
            String disclaimer = offer.getDisclaimer();
            if (disclaimer != null) {
                mPodDisclaimerLayout.setVisibility(View.VISIBLE);
                mPodDisclaimer.setText(disclaimer);
            }
        }
    }

    /**
     * onSetupUI calls this only after getStoreOfferModel returns non-null, so offer is not checked
     * here. address may be null; the map is then shown with no camera move or marker, and no
     * address line is written.
     */
    private void updateStoreUI() {
        LFStoreOfferModel offer = getStoreOfferModel();
        LFAddressModel address = offer.getAddress();
        mPodDistanceToStore.setVisibility(View.VISIBLE);

        // Show the map
        mMapView.setVisibility(View.VISIBLE);
        // The map is handed out once it is ready; the address, distance and hours are bound
        // meanwhile.
        mMapView.getMapAsync(googleMap -> {
            // The map is for display only, so the my-location button, scrolling and rotation are
            // turned off.
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            googleMap.getUiSettings().setScrollGesturesEnabled(false);
            googleMap.getUiSettings().setRotateGesturesEnabled(false);

            // The maps library throws a SecurityException here unless location permission has been
            // granted, so the user's location is shown only once it has.
            if (ContextCompat.checkSelfPermission(mMapView.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(mMapView.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                googleMap.setMyLocationEnabled(true);
            }

            if ((address != null)
                    && (address.getLocation() != null)) {

                double latitude = address.getLocation().getLatitude();
                double longitude = address.getLocation().getLongitude();

                // Centres on the store at zoom level 14 and drops a marker at the same
                // coordinates.
                CameraUpdate center =
                        CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 14);

                googleMap.moveCamera(center);

                LatLng latLng = new LatLng(latitude, longitude);
                MarkerOptions mo = new MarkerOptions().position(latLng);
                googleMap.addMarker(mo);
            }
        });

        if (address != null) {
            // Builds the address line from street, street2 and city, skipping empty parts. For
            // example, street "1 Main St", no street2 and city "Springfield" give " 1 Main St,
            // Springfield" with the leading space, and city alone gives ", Springfield". Street2
            // always starts a new line. When all three are empty, mPodL1 keeps its layout
            // visibility.
            StringBuilder addressTextBuilder = new StringBuilder();
            if (!TextUtils.isEmpty(address.getStreet())) {
                addressTextBuilder.append(" ").append(address.getStreet());
            }
            if (!TextUtils.isEmpty(address.getStreet2())) {
                addressTextBuilder.append("\n").append(address.getStreet2());
            }
            if (!TextUtils.isEmpty(address.getCity())) {
                addressTextBuilder.append(", ").append(address.getCity());
            }
            String addressText = addressTextBuilder.toString();
            if (!TextUtils.isEmpty(addressText)) {
                mPodL1.setVisibility(View.VISIBLE);
                mPodL1.setText(addressTextBuilder.toString());
            }
        }

        // The distance value from the store model goes straight into the string resource, so the
        // resource decides how it reads.
        String distanceStr = getString(
                R.string.nc_nearby_offers_gallery_oldschool_distance_to_offer,
                offer.getDistanceToStore());

        mPodDistanceToStore.setText(distanceStr);
        // Store hours are shown only when the model has business hours and are hidden otherwise,
        // unlike the redemption and disclaimer sections, which are never hidden.
        if (offer.getBusinessHours() != null) {
            mStoreHours.setVisibility(View.VISIBLE);
            mStoreHours.setText(buildStoreHoursDisplay(offer));
            // The text from buildStoreHoursDisplay starts with "Store Hours:", so the heading is
            // what gets bolded.
            boldPrefixText(mStoreHours);
        } else {
            mStoreHours.setVisibility(View.GONE);
        }
    }

    /**
     * Puts a fixed "Store Hours:" heading and a newline before the weekly hours from
     * LBBusinessHoursUtils. Because the heading's colon is the first in the text, boldPrefixText
     * bolds only the heading, even when the hours contain colons such as "9:00".
     */
    protected String buildStoreHoursDisplay(final LFStoreOfferModel offer) {
        String formattedBusinessHours = LBBusinessHoursUtils.formatWeeklyBusinessHours(
                getContext(), offer.getBusinessHours());

        // TODO: L10N needed
        StringBuilder text = new StringBuilder();
        text.append("Store Hours:");
        text.append("\n");
        text.append(formattedBusinessHours);

        return text.toString();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Image loading methods

    private void loadOfferImage(final LFCouponCodeModel offer) {
        // Any earlier listener is unregistered first, so at most one waits for an image. A cached
        // bitmap is shown at once; otherwise a new listener waits for the image-ready event. An
        // empty or null URL clears the image.
        LMEventManager eventManager = LMManagerFactory.getInstance().getEventManager();
        if (mImageLoadListener != null) {
            eventManager.unregister("LMImageCacheManagerImageReady", mImageLoadListener);
            mImageLoadListener = null;
        }

        String imageUrl = getOfferImageUrl(offer);
        if (!TextUtils.isEmpty(imageUrl)) {
            LMImageCacheManager imageCacheManager = LMManagerFactory.getInstance().getImageCacheManager();
            Bitmap bitmap = imageCacheManager.loadDynamicCacheImage(imageUrl);
            if (bitmap != null) {
                mPodImageView.setImageBitmap(bitmap);
            } else {
                // Until the event arrives, the ImageView keeps whatever it showed before.
                mImageLoadListener = new ImageLoadedListener();
                eventManager.register("LMImageCacheManagerImageReady", mImageLoadListener);
            }
        } else {
            mPodImageView.setImageBitmap(null);
        }
    }

    /**
     * Prefers the offer's large image URL and falls back to the merchant's when it is null or
     * empty. ImageLoadedListener compares incoming URLs against this same result, so both lookups
     * must go through this method.
     */
    private String getOfferImageUrl(final LFCouponCodeModel offer) {
        String imageUrl = offer.getImageUrlLarge();
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = offer.getMerchant().getImageUrlLarge();
        }
        return imageUrl;
    }

    ///////////////////////////////////////////////////////////////////////////


    protected void cleanupFragments() {
        // Clears the listener and reference of each overlay without removing any overlay from the
        // fragment manager. It is used when the view is destroyed and when the legend pops to the
        // top.
        if (mGetCodeFragment != null) {
            mGetCodeFragment.setListener(null);
            mGetCodeFragment = null;
        }

        if (mClickToSaveFragment != null) {
            mClickToSaveFragment.setListener(null);
            mClickToSaveFragment = null;
        }

        if (mOfferImageFragment != null) {
            mOfferImageFragment.setListener(null);
            mOfferImageFragment = null;
        }
    }

    /**
     * Bolds the first characters of a TextView until the first colon is detected
     * @param textView the TextView containing the text to be styled.
     */
    protected void boldPrefixText(final TextView textView) {
        // Example: "Store Hours:\n9-5" has its colon at index 11, so characters 0 to 10 are bolded
        // and the colon stays plain because the span end is exclusive. Text with no colon is left
        // unchanged, and a colon at index 0 gives an empty span.
        SpannableString allText = new SpannableString(textView.getText());
        String myString = textView.getText().toString();
        int index = myString.indexOf(':');
        if(index >= 0){
            allText.setSpan(new StyleSpan(Typeface.BOLD), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(allText);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the action label is handled, and the type picks the overlay. HOSTED_PRINTABLE opens
        // the offer image, GET_CODE opens the code with its URL, and CLICK_TO_SAVE and
        // EXTERNAL_PRINTABLE share the click-to-save overlay. Each overlay gets this fragment as
        // listener before it is attached, so its complete callback comes back here, and each
        // records one analytics event. A type matches only one of the three checks.
        switch (v.getId()) {
        case R.id.pod_action_label:
            LFCouponCodeModel offer = getCouponCodeModel();
            LFCouponCodeType type = offer.getCouponCodeType();
            if (type == LFCouponCodeType.HOSTED_PRINTABLE) {
                mOfferImageFragment = NCCouponCodeOfferImageFragment.getInstance();
                mOfferImageFragment.setListener(this);
                mOfferImageFragment.setCouponCodeModel(offer);
                attachFragmentOverlay(mOfferImageFragment, FRAGMENT_TAG_OFFER_IMAGE);
                LBAnalyticsManager.getInstance().recordEvent("codes.Act.detailToOfferImage");
            }
            if (type == LFCouponCodeType.GET_CODE) {
                mGetCodeFragment = NCCouponCodeGetCodesFragment.getInstance();
                mGetCodeFragment.setListener(this);

                // The URL comes from the coupon code manager, and toString is called on the result
                // directly.
                mGetCodeFragment.setUrl(getUrlForCouponCode(offer).toString());
                mGetCodeFragment.setCodeToDisplay(offer.getCouponCode());
                mGetCodeFragment.setCouponCodeModel(offer);
                attachFragmentOverlay(mGetCodeFragment, FRAGMENT_TAG_GET_CODE);
                LBAnalyticsManager.getInstance().recordEvent("codes.Act.detailToGetCode");
            }
            if (type == LFCouponCodeType.CLICK_TO_SAVE || type == LFCouponCodeType.EXTERNAL_PRINTABLE) {
                mClickToSaveFragment = NCCouponCodeClickToSaveFragment.getInstance();
                mClickToSaveFragment.setListener(this);

                mClickToSaveFragment.setCouponCodeModel(offer);
                mClickToSaveFragment.setUrl(getUrlForCouponCode(offer).toString());
                attachFragmentOverlay(mClickToSaveFragment, FRAGMENT_TAG_CLICK_TO_SAVE);
                LBAnalyticsManager.getInstance().recordEvent("codes.Act.detailToTapToSave");
            }
            break;
        }
    }

    private URL getUrlForCouponCode(final LFCouponCodeModel offer) {
        LMCouponCodeManager codeManager = getCouponCodeManager();
        return codeManager.getURLForCouponCode(offer);
    }

    private LMCouponCodeManager getCouponCodeManager() {
        return LMManagerFactory.getInstance().getCouponCodeManager();
    }

    @Override
    public void onCouponCodeClickToSaveFragmentComplete(NCCouponCodeClickToSaveFragment fragment) {
        // The complete callback removes the overlay the same way a back press does.
        dismissCouponCodeClickToSaveFragment();
    }

    private void dismissCouponCodeClickToSaveFragment() {
        // Removes the overlay from the activity, then drops its listener and reference so
        // onBackPressed no longer sees it. The other two dismiss methods follow the same steps.
        detachFragmentOverlay(mClickToSaveFragment);
        if (mClickToSaveFragment != null) {
            mClickToSaveFragment.setListener(null);
            mClickToSaveFragment = null;
        }
    }

    @Override
    public void onCouponCodeGetCodesFragmentComplete(NCCouponCodeGetCodesFragment fragment) {
        dismissCouponCodeGetCodesFragment();
    }

    private void dismissCouponCodeGetCodesFragment() {
        detachFragmentOverlay(mGetCodeFragment);
        if (mGetCodeFragment != null) {
            mGetCodeFragment.setListener(null);
            mGetCodeFragment = null;
        }
    }

    @Override
    public void onCouponCodeOfferImageFragmentComplete(NCCouponCodeOfferImageFragment fragment) {
        dismissCouponCodeOfferImageFragment();
    }

    private void dismissCouponCodeOfferImageFragment() {
        detachFragmentOverlay(mOfferImageFragment);
        if (mOfferImageFragment != null) {
            mOfferImageFragment.setListener(null);
            mOfferImageFragment = null;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Sub-Fragment support

    protected void attachFragmentOverlay(final LUBaseFragment fragment, final String tag) {
        // Overlays are added to the activity's root content container rather than to this
        // fragment's view, so they sit above it and the activity's fragment manager owns them.
        getActivity().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, tag).commit();
    }

    protected void detachFragmentOverlay(final LUBaseFragment fragment) {
        // Removes the overlay in its own transaction. commit is asynchronous, so the removal takes
        // effect on a later main-thread pass.
        getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commit();
    }

    ///////////////////////////////////////////////////////////////////////////

    private class ImageLoadedListener implements LMEventManager.LMEventListener {
        @Override
        public void onEvent(final String eventType, final Map<String, Object> payload) {
            // Events arrive for any image the cache finishes, and nothing is done once the
            // fragment is no longer added. Only an image whose URL matches the current offer's
            // image URL is shown. The listener unregisters only at that point, so it keeps waiting
            // through unrelated images.
            if (isAdded()) {
                String readyImageUrl = (String) payload.get("LMImageCacheManagerImageURL");
                LFCouponCodeModel currentOffer = getCouponCodeModel();
                String currentUrl = getOfferImageUrl(currentOffer);
                if (TextUtils.equals(readyImageUrl, currentUrl)) {
                    Bitmap loadedBitmap = (Bitmap) payload.get("LMImageCacheManagerImageObject");
                    mPodImageView.setImageBitmap(loadedBitmap);

                    LMEventManager eventManager = LMManagerFactory.getInstance().getEventManager();
                    eventManager.unregister("LMImageCacheManagerImageReady", this);
                }
            }
        }
    }
}
