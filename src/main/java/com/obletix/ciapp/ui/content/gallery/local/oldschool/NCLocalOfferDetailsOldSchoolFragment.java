package com.obletix.ciapp.ui.content.gallery.local.oldschool;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

import java.text.DateFormat;
import java.util.List;
import java.util.Map;

/**
 * Shows one local offer: title, subtitle, description, expiration, merchant and powered-by images,
 * and the first store's address and phone. The address and phone are clickable only when the
 * device can open a map or a dialer.
 */
public class NCLocalOfferDetailsOldSchoolFragment
        extends NCLocalOfferDetailsFragment implements View.OnClickListener{

    /*******************************************************************************************************************
     *
     * Public
     *
     ******************************************************************************************************************/


    /*******************************************************************************************************************
     * Public abstract method implementations
     *******************************************************************************************************************/

    @Override
    public void onRestoreLegendStack(LULegendFragment legendFragment, LUBaseFragment fragmentAboveInLegendStack) {
        // no use case for this fragment
    }


    /**
     * Set the title on the legend
     *
     * @param legendFragment
     */
    @Override
    public void onSetupLegend(LULegendFragment legendFragment, LUBaseFragment fragmentAboveInLegendStack) {
        legendFragment.setPrimaryTitle(getString(R.string.nc_local_offer_details_oldschool_fragment_title));
    }


    @Override
    public void onPopToTopByLegend(LULegendFragment legendFragment) {
        // no use case for this fragment
    }

    /*******************************************************************************************************************
     *
     * Protected
     *
     ******************************************************************************************************************/


    /*******************************************************************************************************************
     * Protected abstract method implementations
     ******************************************************************************************************************/
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View detailView = inflater.inflate(R.layout.nc_local_offer_details_oldschool_fragment, container, false);


        mPodTitle               = (TextView)detailView.findViewById(R.id.pod_title);
        mPodSubtitle            = (TextView)detailView.findViewById(R.id.pod_subtitle);
        mPodL1                  = (TextView)detailView.findViewById(R.id.pod_l1);
        mPodExpiration          = (TextView)detailView.findViewById(R.id.pod_expiration);
        mPodImageView           = (ImageView)detailView.findViewById(R.id.pod_image);
        mPodPoweredByImage      = (ImageView)detailView.findViewById(R.id.pod_powered_by);
        mPodPhone               = (TextView) detailView.findViewById(R.id.pod_phone);
        mPodAddress             = (TextView)detailView.findViewById(R.id.pod_address);


        return detailView;
    }

    @Override
    protected void onSetupModel() {

        // no use case for this fragment
    }

    //onRestoreFragmentState is an empty set up method
    @Override
    protected void onRestoreFragmentState(Bundle savedInstanceState) {

        // no use case for this fragment
    }

    @Override
    protected void onSetupUI() {

        if(getOffer() != null)
        {
            updateUI();
        }
    }

    @Override
    protected void onRegisterEvents(){

        // Initialize event listeners
        mDetailsLoadedListener = new DetailsLoadedListener();
        // New listener instances are created on each registration and cleared on unregistration.
        // Unregistering must therefore pass these same instances.
        mDetailsLoadFailedListener = new DetailsLoadFailedListener();
        mImageLoadListener = new ImageLoadListener();

        // Register the event listeners
        LMEventManager eventManager = LMManagerFactory.getInstance().getEventManager();
        // These event names must match the ones posted by the local offer manager and the image
        // cache manager.
        eventManager.register("event.local.offer.detail.loaded", mDetailsLoadedListener);
        eventManager.register("event.local.offer.detail.load.failed", mDetailsLoadFailedListener);
        eventManager.register("LMImageCacheManagerImageReady", mImageLoadListener);

    };

    @Override
    protected void onUnregisterEvents() {

        // Unregister the event listeners
        LMEventManager eventManager = LMManagerFactory.getInstance().getEventManager();
        // Must run before the fields are set to null below. Otherwise unregister receives null and
        // the registered listeners stay attached.
        eventManager.unregister("event.local.offer.detail.loaded", mDetailsLoadedListener);
        eventManager.unregister("event.local.offer.detail.load.failed", mDetailsLoadFailedListener);
        eventManager.unregister("LMImageCacheManagerImageReady", mImageLoadListener);

        // Clear references so we don't leak
        mDetailsLoadedListener = null;
        mDetailsLoadFailedListener = null;
        mImageLoadListener = null;
    };

    /**
     * Called at the end of the setup
     */
    @Override
    protected void onSetupCompleted() {

        // Load the details if needed, results of which will be called back via event listener
        startNetworkActivity();
    }

    /*******************************************************************************************************************
     * Protected methods overrides
     ******************************************************************************************************************/

    /**
     * Method that reflects the model field to the UI
     */
    protected void updateUI(){

        LFLocalOfferModel offer = getOffer();

        // mPodAddress stands in for all the views bound in onCreateContentView. If it is null,
        // those views are not bound yet, so nothing is drawn.
        if(offer == null || mPodAddress == null){
            return;
        }

        // Set the title
        mPodTitle.setText(offer.getProductSummary());

        // Set the subtitle
        mPodSubtitle.setText(offer.getSavingsSummary());

        // Set the description
        mPodL1.setText(offer.getLongDescription());

        // Date pattern with a four-digit year for this context, used to format the expiration
        // date.
        DateFormat formatString = LFDateUtils.getFourDigitYearDateFormat(getContext());

        // Set the expiration date
        String expDateString = LBOfferUtils.getFormattedExpirationDate(formatString, offer,
                getResources().getString(R.string.nc_fragment_use_by_date_prefix),
                null,
                getResources().getString(R.string.nc_fragment_exp_date_invalid));

        mPodExpiration.setText(expDateString);


        // Set the merchant logo image
        mPodImageView.setImageBitmap(getImageBitmap(offer.getImageUrl()));


        // Set the powered by image
        mPodPoweredByImage.setImageBitmap(getImageBitmap(offer.getPoweredByLogoUrl()));


        // Set the address and phone number
        // Check for location
        List<LFStoreModel> locations = offer.getAvailableLocations();
        // Only the first store location is shown. With no locations, neither address nor phone is
        // shown and no visit is recorded. This block runs on every updateUI call, so the visit
        // event can be recorded again after the details load.
        if(!CollectionUtils.isEmpty(locations)) {
            // Grab the first one
            LFAddressModel addr = locations.get(0).getAddress();
            // A null address on the first store also skips the phone number and the visit
            // tracking.
            if (addr != null) {
                boolean validAddress = isValidAddress(addr);

                // Set the address and enable the map intent if address is valid.
                // See the showAddressOnMap(LFAddressMode) method header.
                if (validAddress) {
                    String addressString = getStoreAddress(addr);
                    if (addressString != null) {
                        mPodAddress.setText(addressString);
                        mPodAddress.setVisibility(View.VISIBLE);

                        // isMapAvailable caches its answer in a static field. It is checked once
                        // per process and shared by all instances.
                        if (isMapAvailable()) {
                            // The address is clickable only if there is an activity that can handle the view
                            // geo intent. Some devices may not have this activity.
                            mPodAddress.setOnClickListener(this);
                            // The tag carries the address to onClick, which passes it to
                            // showAddressOnMap.
                            mPodAddress.setTag(addr);
                        } else {
                            // Remove the clickable background
                            LUViewUtils.setBackground(mPodAddress, null);
                        }
                    }
                }

                String phoneNum = locations.get(0).getPhoneNumber();
                // Whitespace-only numbers are not shown. The visible text keeps the original
                // spacing, while the tag used for dialing holds the trimmed number.
                if ( phoneNum != null && !TextUtils.isEmpty(phoneNum.trim()) ) {
                    mPodPhone.setText(phoneNum);
                    mPodPhone.setVisibility(View.VISIBLE);

                    if (NCUtils.isTelephonyAvailable(getContext())) {
                        // The phone number is clickable only if the device is capable of
                        // supporting the Tel Intent.
                        mPodPhone.setOnClickListener(this);
                        mPodPhone.setTag(phoneNum.trim());
                    } else {
                        // Remove the clickable background
                        LUViewUtils.setBackground(mPodPhone, null);
                    }
                }

                // Track showing the local offer details as a store visit

                LBAnalyticsManager.getInstance().recordEvent("show.Visit.localDetail");
            }

        }


    }

    /**
     * If the image is not cached yet, ImageLoadListener sets it later when the ready event arrives
     * for the same URL. A null URL returns null, which clears the image view.
     */
    protected Bitmap getImageBitmap(String imageUrl) {

        if(imageUrl != null)
        {
            LMImageCacheManager imageCacheManager = LMManagerFactory.getInstance().getImageCacheManager();
            return imageCacheManager.loadDynamicCacheImage(imageUrl);
        }

        return null;
    }

    /**
     * Load the offer details, unless the offer already has them
     */
    protected void startNetworkActivity(){

        LFLocalOfferModel localOfferModel = getOffer();

        if(localOfferModel == null)
        {
            LFLog.assertFail("NCLocalOffersGallery", "Offer is null");
        }
        else
        {
            // Initiate the load
            if(localOfferModel != null) {
                // If we have the powered by logo or the locations, skip the details load
                if (localOfferModel.getPoweredByLogoUrl() != null
                        || localOfferModel.getAvailableLocations() != null) {
                } else {
                    // A powered-by logo URL or a non-null locations list, even an empty one,
                    // counts as details already loaded. Only when both are missing is a load
                    // started. Its result arrives through the detail loaded and load failed
                    // events.
                    LMLocalOfferManager localOfferManager = LMManagerFactory.getInstance().getLocalOfferManager();
                    localOfferManager.loadOfferDetails(localOfferModel);
                }
            }
        }
    }

    /**
     * Convert an address model to string for display.
     *
     * @param address Address to be converted.
     * @return String representation of the address.
     */
    protected String getStoreAddress(LFAddressModel address){

        // Example: street "1 Main St", street2 "Suite 2", city "Springfield", state "IL", postal
        // code "62701" gives "1 Main St, Suite 2\nSpringfield IL 62701". With an empty street2 it
        // gives "1 Main St\nSpringfield IL 62701".
        StringBuilder builderAddress = new StringBuilder();
        String street = address.getStreet();
        String street2 = address.getStreet2();

        if(!TextUtils.isEmpty(street)) {
            builderAddress.append(street);
            if(TextUtils.isEmpty(street2) || TextUtils.equals(street, street2)) {
                builderAddress.append('\n');
            }
            else {
                builderAddress.append(", ");
            }
        }
        // A street2 identical to street is not repeated.
        if(!TextUtils.equals(street, street2) && !TextUtils.isEmpty(street2)) {
            builderAddress.append(street2);
            builderAddress.append('\n');
        }
        String city = address.getCity();
        if(!TextUtils.isEmpty(city)) {
            builderAddress.append(city);
        }
        String state = address.getState();
        if(!TextUtils.isEmpty(state)) {
            if(builderAddress.length() > 0) {
                builderAddress.append(" ");
            }
            builderAddress.append(state);
        }
        String postalCode = address.getPostalCode();
        if(!TextUtils.isEmpty(postalCode)) {
            if(builderAddress.length() > 0) {
                builderAddress.append(" ");
            }
            builderAddress.append(postalCode);
        }

        // trim removes a trailing newline left when no city, state or postal code follows the
        // street lines.
        return builderAddress.toString().trim();
    }

    /**
     * Check if address is valid.
     *
     * @param address Address to be validate.
     * @return True if the address is valid, otherwise false.
     */
    protected boolean isValidAddress(LFAddressModel address) {

        if(address == null)
        {
            return false;
        }

        // At least one of street, street2, city or state must be non-empty. A postal code alone
        // does not make the address valid.
        return (   !TextUtils.isEmpty(address.getStreet())
                || !TextUtils.isEmpty(address.getStreet2())
                || !TextUtils.isEmpty(address.getCity())
                || !TextUtils.isEmpty(address.getState())
        );


    }
    /**
     * Show address on default map app with the address pushed.
     *
     * @param address    Address to be searched on the map.
     */
    protected void showAddressOnMap(LFAddressModel address) {
        // Tracked before the start attempt, so the view is recorded even when no map app can open
        // the intent.
        NCTrackingUtils.trackViewShowed(NCTrackingUtils.ViewSource.OFFER_DETAILS_MAP);

        try {
            // An ActivityNotFoundException is only logged. The user gets no feedback.
            startActivity(getActionViewGeoIntent(address));
        } catch (ActivityNotFoundException e) {
            LFLog.e("NCLocalOffersGallery", "Unable to start activity for Intent.ACTION_VIEW: ", e);
        }
    }

    /**
     * Get the action view geo intent for showing map from passed in address.
     *
     * @param address Address to be used to search on the map. Pass in null to retrieve this intent
     *                to check for availability of the activity.
     * @return Intent.ACTION_VIEW geo intent used to display map.
     */
    protected Intent getActionViewGeoIntent(LFAddressModel address) {

        StringBuilder sb = new StringBuilder();
        // "geo:0,0" followed by a q query asks the map app to search the query text instead of
        // using the coordinates. z=14 is the zoom level.
        sb.append("geo:");
        sb.append(0);
        sb.append(",");
        sb.append(0);

        // A null address gives a bare "geo:0,0". isMapAvailable uses that form only to probe
        // whether any activity handles geo intents.
        if(address != null) {
            sb.append("?z=14&q=");
            sb.append(getMapQuery(address));
        }

        Uri geoLocation = Uri.parse(sb.toString());
        return new Intent(Intent.ACTION_VIEW, geoLocation);
    }

    /**
     * Check if any activity can view a geo intent data. If not false will be returned and the map
     * feature will be disabled.
     *
     * @return True if map is available, otherwise false.
     */
    protected boolean isMapAvailable() {
        // A null value means the check has not run yet. After the first check, the result is
        // reused by every instance until the process ends.
        if(sIsMapAvailable == null) {
            sIsMapAvailable = NCUtils.isIntentActivityAvailable(getContext(), getActionViewGeoIntent(null));
        }

        return sIsMapAvailable;
    }

    /**
     * Open phone dialer with phone number filled in.
     *
     * @param phoneNumber the phone number to dial.
     */
    protected void showPhoneDialer(String phoneNumber) {
        // ACTION_DIAL only opens the dialer with the number filled in. The user still places the
        // call, so no call permission is needed.
        String tel = "tel:" + phoneNumber;
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(tel));

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LFLog.e("NCLocalOffersGallery", "Unable to start activity for Intent.ACTION_DIAL: ", e);
        }
    }

    /**
     * Handles the offer details loaded event
     *
     * @param data
     */
    protected void handleLocalOfferDetailsLoaded(final Map<String, Object> data){

        LFLocalOfferModel currentOfferModel = getOffer();

        Object offerModel = data.get("event.local.offer.detail.data.key.offer");

        // Every registered instance receives every details-loaded event. Only an offer equal to
        // the one shown here is taken over and displayed.
        if(currentOfferModel.equals(offerModel))
        {
            // The event's instance replaces the stored offer, so a later onSaveInstanceState
            // serializes it.
            setOffer((LFLocalOfferModel) offerModel);

            updateUI();
        }
    }

    /**
     * Handles local offer failed to load event by logging it
     *
     * @param data event data
     */
    protected void handleLocalOfferLoadDetailsFailed(final Map<String, Object> data) {

        LFLocalOfferModel offerModel = (LFLocalOfferModel)data.get("event.local.offer.detail.data.key.offer");

        // A failure is only logged. The fragment keeps showing the offer as it was.
        LFLog.e("NCLocalOffersGallery", "Failed to load offer details: " + offerModel.getOfferId());
    }

    /**
     * Handle clicks on the address and phone views, forwarding to one of two methods
     *
     * @param v the view pressed
     *          view.pod_address: show address on map
     *          view.pod_phone: show phone dialer
     */
    @Override
    public void onClick(View v) {

        // Clicks on other views are ignored. The tag types must match what updateUI stored: an
        // LFAddressModel on the address view and a String on the phone view.
        switch (v.getId()) {
            case R.id.pod_address:
                showAddressOnMap((LFAddressModel)v.getTag());
                break;
            case R.id.pod_phone:
                showPhoneDialer((String)v.getTag());
                break;
        }
    }



    /*******************************************************************************************************************
     *
     * Private
     *
     ******************************************************************************************************************/


    private static Boolean sIsMapAvailable = null;

    /**
     * An event lister to handle populating the layout with the offer image when it becomes available.
     * If the image is not found in the cache, the event listener hangs around while the image is
     * downloaded.  When the image becomes available, we get called here so we can
     * populate our layout.
     */
    private class ImageLoadListener implements LMEventManager.LMEventListener
    {
        /**
         * Handler of event for when an image is locally cached and ready for loading
         *
         * @param eventType name of event mapped to this eventListener
         * @param eventData a map of model object IDs mapped to model objects
         */
        @Override
        public void onEvent(String eventType, Map<String, Object> eventData) {

            // Image-ready events arrive for every image the cache loads. The URL decides which
            // view, if any, gets the bitmap.
            final String imageUrl = (String) eventData.get("LMImageCacheManagerImageURL");
            final LFLocalOfferModel offer = getOffer();

            // If one URL is both the offer image and the powered-by logo, only the merchant image
            // view is updated.
            if(TextUtils.equals(imageUrl, offer.getImageUrl()))
            {
                //update mPodImageView with the retrieved image
                mPodImageView.setImageBitmap((Bitmap) eventData.get("LMImageCacheManagerImageObject"));
            }
            else if(TextUtils.equals(imageUrl, offer.getPoweredByLogoUrl()))
            {
                //update mPodPoweredByImage with the retrieved image
                mPodPoweredByImage.setImageBitmap((Bitmap) eventData.get("LMImageCacheManagerImageObject"));
            }
        }
    }

    /**
     * Event listener to handle response to local offer details from LMLocalOfferManager
     */
    private class DetailsLoadedListener implements LMEventManager.LMEventListener {


        /**
         * Handler for the offer details loaded event
         *
         * @param eventType name of event mapped to this eventListener
         * @param eventData a map of model object IDs mapped to model objects
         */
        @Override
        public void onEvent(String eventType, Map<String, Object> eventData) {
            handleLocalOfferDetailsLoaded(eventData);
        }

    }

    /**
     * Event listener to handle local offer details load failure event.
     */
    private class DetailsLoadFailedListener implements LMEventManager.LMEventListener
    {

        /**
         * Handler of event for local offer details failed to load
         *
         * @param eventType name of event mapped to this eventListener
         * @param eventData a map of model object IDs mapped to model objects
         *
         */
        @Override
        public void onEvent(String eventType, Map<String, Object> eventData) {
            handleLocalOfferLoadDetailsFailed(eventData);
        }
    }

    /**
     * These three listener fields are non-null only between onRegisterEvents and
     * onUnregisterEvents.
     */
    private DetailsLoadedListener mDetailsLoadedListener;

    private DetailsLoadFailedListener mDetailsLoadFailedListener;

    private ImageLoadListener mImageLoadListener;

    /**
     * Views showing the offer details.
     */
    private TextView mPodTitle;
    private TextView mPodSubtitle;
    private TextView mPodL1;
    private TextView mPodExpiration;
    private ImageView mPodImageView;
    private ImageView mPodPoweredByImage;
    private TextView mPodPhone;
    private TextView mPodAddress;

}
