package com.obletix.ciapp.ui.content.gallery.local.podstyle;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletix.ciapp.R;
import com.obletix.ciapp.manager.tracking.NCTrackingUtils;
import com.obletix.ciapp.ui.content.gallery.local.NCLocalOfferDetailsFragment;
import com.obletix.ciapp.util.NCUtils;
import com.obletix.mobile.businesslogic.LBOfferUtils;
import com.obletix.mobile.businesslogic.manager.LBAnalyticsManager;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.localoffer.LFLocalOfferModel;
import com.obletix.mobile.foundation.model.location.LFAddressModel;
import com.obletix.mobile.foundation.model.store.LFStoreModel;
import com.obletix.mobile.foundation.util.LFDateUtils;
import org.apache.commons.collections.CollectionUtils;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.event.LMEventManager;
import com.obletix.mobile.manager.imagecache.LMImageCacheManager;
import com.obletix.mobile.manager.localoffer.LMLocalOfferManager;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;
import com.obletix.mobile.ui.templates.fragment.LULegendFragment;
import com.obletix.mobile.ui.util.LUViewUtils;

import java.util.List;
import java.util.Map;

/**
 * A UI-specific extension of the NCLocalOfferDetailsFragment that shows details about a local offer.
 *
 */
public class NCLocalOfferDetailsPodStyleFragment extends NCLocalOfferDetailsFragment implements View.OnClickListener {

    /**
     * Flag that stores whether we can go to the maps app to view an address.
     * The value is cached so the lookup is done only once.
     */
    private static Boolean sIsMapAvailable = null;

    /**
     * Bound in onCreateContentView; updateUI treats a null mPodAddress, the last one bound, as a
     * sign that binding has not happened.
     */
    private TextView mPodTitle;
    private TextView mPodSubtitle;
    private TextView mPodL1;
    private TextView mPodExpiration;
    private ImageView mPodImageView;
    private LinearLayout mPodPoweredByLayout;
    private ImageView mPodPoweredByImageView;
    private TextView mPodPhone;
    private TextView mPodAddress;

    private DetailsLoadedListener mDetailsLoadedListener;
    private DetailsLoadFailedListener mDetailsLoadFailedListener;
    private ImageLoadListener mImageLoadListener;

    /**
     * Called by Android when the fragment is created during orientation changes or back stack operations.
     * {@inheritDoc}
     */
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.nc_local_offer_details_podstyle_fragment, container, false);

        mPodTitle = (TextView) view.findViewById(R.id.pod_title);
        mPodSubtitle = (TextView) view.findViewById(R.id.pod_subtitle);
        mPodL1 = (TextView) view.findViewById(R.id.pod_l1);
        mPodExpiration = (TextView) view.findViewById(R.id.pod_expiration);
        mPodImageView = (ImageView) view.findViewById(R.id.pod_primary_image);
        mPodPoweredByLayout = (LinearLayout) view.findViewById(R.id.pod_powered_by_layout);
        mPodPoweredByImageView = (ImageView) view.findViewById(R.id.pod_powered_by_image_view);
        mPodPhone = (TextView) view.findViewById(R.id.pod_phone);
        mPodAddress = (TextView) view.findViewById(R.id.pod_address);

        return view;
    }

    /**
     * Set up the legend.
     * {@inheritDoc}
     */
    @Override
    public void onSetupLegend(LULegendFragment legendFragment, LUBaseFragment topFragment) {

        legendFragment.setPrimaryTitle(getString(R.string.nc_local_offer_details_podstyle_fragment_title));
    }

    @Override
    public void onPopToTopByLegend(LULegendFragment legendFragment) {
        // Nothing to do on legend pop-to-top.

    }

    @Override
    public void onRestoreLegendStack(LULegendFragment legendFragment, LUBaseFragment fragmentAboveInLegendStack) {
        // Nothing to restore.
    }


    /**
     * Called by Android when the fragment is created outside of an orientation change or back stack operation.
     * In this method, fragments should create and initialize models, but not UI elements.
     * {@inheritDoc}
     */
    @Override
    protected void onSetupModel() {

    }

    /**
     * Called by Android when the fragment is created outside of an orientation change or back stack operation.
     * In this method, fragments should create and initialize UI elements.  Back stack and orientation change operations
     * will restore these values rather than calling this method.
     * {@inheritDoc}
     */
    @Override
    protected void onSetupUI() {

        if (getOffer() != null) {
            updateUI();
        }

        // Recorded only on this fresh-setup path; restoring from the back stack or after rotation
        // does not call onSetupUI.
        LBAnalyticsManager.getInstance().recordEvent("show.Visit.localDetail");
    }

    /**
     * Restore the activity's state following an orientation change.
     * {@inheritDoc}
     */
    @Override
    protected void onRestoreFragmentState(Bundle savedInstanceState) {

    }

    /**
     * Register for any events we care about.
     * {@inheritDoc}
     */
    @Override
    protected void onRegisterEvents() {

        // New listener instances are made on each registration; onUnregisterEvents must unregister
        // these same instances before clearing them.
        mDetailsLoadedListener = new DetailsLoadedListener();
        mDetailsLoadFailedListener = new DetailsLoadFailedListener();
        mImageLoadListener = new ImageLoadListener();

        LMEventManager eventManager = LMManagerFactory.getInstance().getEventManager();
        eventManager.register("event.local.offer.detail.loaded", mDetailsLoadedListener);
        eventManager.register("event.local.offer.detail.load.failed", mDetailsLoadFailedListener);
        eventManager.register("LMImageCacheManagerImageReady", mImageLoadListener);
    }

    @Override
    protected void onSetupCompleted() {

        // Runs after setup; any loaded details arrive only through the events registered in
        // onRegisterEvents.
        startNetworkActivity();
    }

    /**
     * Unregister for any previously-registered events.
     * {@inheritDoc}
     */
    @Override
    protected void onUnregisterEvents() {

        LMEventManager eventManager = LMManagerFactory.getInstance().getEventManager();
        eventManager.unregister("event.local.offer.detail.loaded", mDetailsLoadedListener);
        eventManager.unregister("event.local.offer.detail.load.failed", mDetailsLoadFailedListener);
        eventManager.unregister("LMImageCacheManagerImageReady", mImageLoadListener);

        mDetailsLoadedListener = null;
        mDetailsLoadFailedListener = null;
        mImageLoadListener = null;
    }

    //
    // Methods
    //

    protected void updateUI() {

        LFLocalOfferModel offer = getOffer();
        // Returns when there is no offer or the views are not bound yet, so this is safe to call
        // from event handlers at any point.
        if (offer == null || mPodAddress == null) {
            return; // Bind views error occurred.
        }

        mPodTitle.setText(offer.getSavingsSummary());

        if (TextUtils.isEmpty(offer.getProductSummary())) {
            mPodSubtitle.setVisibility(View.GONE);
        } else {
            mPodSubtitle.setVisibility(View.VISIBLE);
            mPodSubtitle.setText(offer.getProductSummary());
        }

        mPodL1.setText(offer.getLongDescription());

        // Need an expiration date.
        String expirationDate = LBOfferUtils.getFormattedExpirationDate(LFDateUtils.getFourDigitYearDateFormat(getContext()), offer,
                                                                        getResources().getString(R.string.nc_fragment_use_by_date_prefix), null,
                getResources().getString(R.string.nc_fragment_exp_date_invalid));
        mPodExpiration.setText(expirationDate);

        // A bitmap that is not cached yet comes back null; ImageLoadListener fills it in when the
        // cache reports it ready.
        mPodImageView.setImageBitmap(getImageBitmap(offer.getImageUrl()));

        // Show the "powered by" logo if it is already cached.
        Bitmap bitmap = getImageBitmap(offer.getPoweredByLogoUrl());
        if (bitmap != null) {
            mPodPoweredByImageView.setImageBitmap(bitmap);
            mPodPoweredByLayout.setVisibility(View.VISIBLE);
        }

        // Fill in the address & phone number of the first location.
        List<LFStoreModel> locations = offer.getAvailableLocations();
        // With no locations, the address and phone views keep their layout visibility.
        if (CollectionUtils.isEmpty(locations)) {
            return; // Location information is not known.
        }

        LFAddressModel address = locations.get(0).getAddress();
        if (address != null) {
            // An address with only a postal code fails this check and is not shown.
            if (isValidAddress(address)) {
                String storeAddress = getStoreAddress(address);
                if (storeAddress != null) {
                    mPodAddress.setText(storeAddress);
                    mPodAddress.setVisibility(View.VISIBLE);
                    if (isMapAvailable()) {
                        mPodAddress.setOnClickListener(this);
                        // onClick reads the address back from this tag.
                        mPodAddress.setTag(address);   // The tap handler needs the address.

                    } else {
                        LUViewUtils.setBackground(mPodAddress, null); // Don't display chevron indicator.
                    }
                }
            }

            // The phone number is read only when the first location has an address; without one
            // the phone is never shown.
            String phoneNumber = locations.get(0).getPhoneNumber();
            if (phoneNumber != null && !TextUtils.isEmpty(phoneNumber.trim())) {
                mPodPhone.setText(phoneNumber);
                mPodPhone.setVisibility(View.VISIBLE);
                if (NCUtils.isTelephonyAvailable(getContext())) {
                    mPodPhone.setOnClickListener(this);
                    // The trimmed number is stored, so the dialer never gets surrounding
                    // whitespace.
                    mPodPhone.setTag(phoneNumber.trim());   // The tap handler needs the phone number.

                } else {
                    LUViewUtils.setBackground(mPodPhone, null); // Don't display chevron indicator.
                }
            }
        }
    }

    /**
     * Helper method that gets the cached bitmap for a given URL.
     *
     * @param imageUrl - the url of the image
     * @return Bitmap - the image for the URL, or null if there is no URL
     */
    protected Bitmap getImageBitmap(String imageUrl) {

        Bitmap bitmap = null;
        if (imageUrl != null) {
            LMImageCacheManager imageCacheManager = LMManagerFactory.getInstance().getImageCacheManager();
            bitmap = imageCacheManager.loadDynamicCacheImage(imageUrl);
        }

        return bitmap;
    }

    protected BitmapDrawable getBitmapDrawable(Bitmap bitmap) {

        // bitmap must be non-null; its width and height set the drawable bounds.
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getContext().getResources(), bitmap);
        bitmapDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());

        return bitmapDrawable;
    }

    /**
     * Start the network activity.
     */
    protected void startNetworkActivity() {

        // Load offer details if both the logo and the locations are missing.
        LFLocalOfferModel offer = getOffer();
        // Details are requested only when both the logo URL and the locations are missing; if
        // either one is present, the offer is shown as it is.
        if (offer == null) {
            LFLog.assertFail("NCLocalOffersGallery", "Offer is null");
        } else if (offer != null && offer.getPoweredByLogoUrl() == null && offer.getAvailableLocations() == null) {
            LMLocalOfferManager localOfferManager = LMManagerFactory.getInstance().getLocalOfferManager();
            localOfferManager.loadOfferDetails(offer);
        }
    }

    /**
     * Converts a LFAddressModel into a string used for displaying the address of a store.
     *
     * @param address - the address to convert
     * @return String the string that represents this location, empty if this location contains no address
     */
    protected String getStoreAddress(LFAddressModel address) {

        // Builds the fullest address possible even if part of the address is missing.
        StringBuilder addressStringBuilder = new StringBuilder();
        // Example: street "1 Main St", street2 "Suite 4", city "Springfield", state "IL", postal
        // code "62701" gives "1 Main St, Suite 4\nSpringfield IL 62701". Without street2 it gives
        // "1 Main St\nSpringfield IL 62701".
        String street = address.getStreet();
        String street2 = address.getStreet2();
        if (!TextUtils.isEmpty(street)) {
            addressStringBuilder.append(street);
            if (TextUtils.isEmpty(street2) || TextUtils.equals(street, street2)) {
                addressStringBuilder.append('\n');
            } else {
                addressStringBuilder.append(", ");
            }
        }
        if (!TextUtils.equals(street, street2) && !TextUtils.isEmpty(street2)) {
            addressStringBuilder.append(street2);
            addressStringBuilder.append('\n');
        }
        String city = address.getCity();
        if (!TextUtils.isEmpty(city)) {
            addressStringBuilder.append(city);
        }
        String state = address.getState();
        if (!TextUtils.isEmpty(state)) {
            // Adds a space only when something is already in front, so no separator leads the
            // string.
            if (addressStringBuilder.length() > 0) {
                addressStringBuilder.append(" ");
            }
            addressStringBuilder.append(state);
        }
        String postalCode = address.getPostalCode();
        if (!TextUtils.isEmpty(postalCode)) {
            if (addressStringBuilder.length() > 0) {
                addressStringBuilder.append(" ");
            }
            addressStringBuilder.append(postalCode);
        }
        // trim removes the trailing newline when there is only street information, for example "1
        // Main St\n" becomes "1 Main St".
        return addressStringBuilder.toString().trim();
    }

    /**
     * Check if the specified address is valid and can be displayed.
     *
     * @param address - the address to check
     * @return boolean true or false depending on whether the address is valid
     */
    protected boolean isValidAddress(LFAddressModel address) {

        // The postal code is not counted, so at least one of street, street2, city or state must
        // be non-empty.
        return address != null && // There is an address.
               (
                    // There is some address information.
                    !TextUtils.isEmpty(address.getStreet()) ||
                    !TextUtils.isEmpty(address.getStreet2()) ||
                    !TextUtils.isEmpty(address.getCity()) ||
                    !TextUtils.isEmpty(address.getState())
               );
    }

    /**
     * Navigates to a third-party map application with a search for the address.
     *
     * @param address - the address to show on a map
     */
    protected void showAddressOnMap(LFAddressModel address) {

        NCTrackingUtils.trackViewShowed(NCTrackingUtils.ViewSource.OFFER_DETAILS_MAP);
        LBAnalyticsManager.getInstance().recordEvent("show.Visit.localDirect");

        Intent actionViewIntent = null;
        try {
            actionViewIntent = getActionViewGeoIntent(address);
            startActivity(actionViewIntent);
        } catch (ActivityNotFoundException e) {
            LFLog.e("NCLocalOffersGallery", "Unable to start activity for Intent.ACTION_VIEW: ", e);
        }
    }

    /**
     * Helper method that creates and returns an Android implicit intent used for looking up a specified address on a third-party
     * mapping application.
     *
     * @param address - the address to show
     * @return Intent - the intent
     */
    protected Intent getActionViewGeoIntent(LFAddressModel address) {

        StringBuilder geo = new StringBuilder();
        geo.append("geo:");
        // The 0,0 coordinates are fixed; the q query carries the actual address.
        geo.append(0);
        geo.append(",");
        geo.append(0);

        // With a null address the URI is just "geo:0,0". isMapAvailable uses this form to probe
        // for a map handler.
        if (address != null) {
            geo.append("?z=14&q=");
            geo.append(getMapQuery(address));
        }

        Uri uri = Uri.parse(geo.toString());
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    /**
     * Checks whether the mapping address can be queried based on whether such an application is available on the device.
     * This method has a side effect of caching this flag locally, so the flag only needs to be updated once.
     *
     * @return boolean true or false depending on whether maps is available
     */
    protected boolean isMapAvailable() {

        // The result is cached in a static field, so it is computed once per process and shared by
        // every instance.
        if (sIsMapAvailable == null) {
            // The probe uses the bare geo intent, which is not tied to any particular address.
            sIsMapAvailable = NCUtils.isIntentActivityAvailable(getContext(), getActionViewGeoIntent(null));
        }
        return sIsMapAvailable;
    }

    /**
     * Opens the phone dialer with the given phone number.
     *
     * @param phoneNumber - the phone number
     */
    protected void showPhoneDialer(String phoneNumber) {

        String url = "tel:" + phoneNumber;

        Intent actionDialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
        try {
            startActivity(actionDialIntent);
        } catch (ActivityNotFoundException e) {
            LFLog.e("NCLocalOffersGallery", "Unable to start activity for Intent.ACTION_DIAL: ", e);
        }
    }

    /**
     * Handles successful load event.
     *
     * @param event - the event
     */
    protected void handleLocalOfferDetailsLoaded(Map<String, Object> event) {

        LFLocalOfferModel offer = getOffer();

        Object eventOffer = event.get("event.local.offer.detail.data.key.offer");
        // Only update when the loaded offer is the one shown by this fragment.
        if (offer.equals(eventOffer)) {
            setOffer((LFLocalOfferModel) eventOffer);
            updateUI();
        }
    }

    protected void handleLocalOfferLoadDetailsFailed(Map<String, Object> event) {

        // The failure is only logged, and the UI keeps showing whatever it already has.
        LFLocalOfferModel offer = (LFLocalOfferModel) event.get("event.local.offer.detail.data.key.offer");
        LFLog.e("NCLocalOffersGallery", "Failed to load offer details: " + offer.getOfferId());
    }

    //
    // LMEventManager.LMEventListener inner classes.
    //

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.pod_address:
                // Only pod_address and pod_phone are given this listener, and each one has its tag
                // set in updateUI.
                showAddressOnMap((LFAddressModel) v.getTag());
                break;
            case R.id.pod_phone:
                showPhoneDialer((String) v.getTag());
                break;
            default:
                // event not handled.
        }
    }

    private class DetailsLoadedListener implements LMEventManager.LMEventListener {

        @Override
        public void onEvent(String eventType, Map<String, Object> event) {

            handleLocalOfferDetailsLoaded(event);
        }

    }

    private class DetailsLoadFailedListener implements LMEventManager.LMEventListener {

        @Override
        public void onEvent(String eventType, Map<String, Object> event) {

            handleLocalOfferLoadDetailsFailed(event);
        }
    }

    // Image load listener.
    private class ImageLoadListener implements LMEventManager.LMEventListener {

        @Override
        public void onEvent(String eventType, Map<String, Object> event) {

            String url = (String) event.get("LMImageCacheManagerImageURL");
            LFLocalOfferModel offer = getOffer();

            // Every image-ready event in the cache reaches this listener, so only URLs belonging
            // to this offer are applied. If the image and logo URLs are equal, only the main image
            // is updated.
            if (TextUtils.equals(url, offer.getImageUrl())) {
                mPodImageView.setImageBitmap((Bitmap) event.get("LMImageCacheManagerImageObject"));
            } else if (TextUtils.equals(url, offer.getPoweredByLogoUrl())) {
                Bitmap bitmap = (Bitmap) event.get("LMImageCacheManagerImageObject");
                mPodPoweredByImageView.setImageBitmap(bitmap);
                // The layout becomes visible only once a logo bitmap is available, matching
                // updateUI.
                mPodPoweredByLayout.setVisibility(View.VISIBLE);
            }
        }
    }

}
