/*
 * Shows one card-linked offer in detail: the merchant, descriptions, expiration or redemption
 * date, image, redemption and disclaimer text, and, when a store offer exists, a map, address,
 * distance and store hours. Tapping the action label starts a chain of checks: network, session,
 * login, linked cards and any pending major terms update. Each step that is not met opens an alert
 * dialog or pushes a child fragment onto the legend stack instead of activating the offer. The
 * data broker created in onSetupModel reports session, card and offer results back through the
 * listener callbacks at the end of the class. mActivateOfferInProgress links a session or
 * activation request that was started here to the callback that finishes it. The MapView needs
 * every lifecycle call forwarded to it, and the broker must exist from onSetupModel until
 * onDestroyView for the click handler and callbacks to work.
 */
package com.obletix.ciapp.ui.content.gallery.cardlinked.podstyle;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletix.ciapp.R;
import com.obletix.ciapp.manager.tracking.NCTrackingUtils;
import com.obletix.ciapp.ui.content.gallery.cardlinked.NCCardLinkedAddCardFragment;
import com.obletix.ciapp.ui.content.gallery.cardlinked.NCCardLinkedOfferDetailsFragment;
import com.obletix.ciapp.ui.content.gallery.cardlinked.NCCardLinkedOffersUpdateTOSFragment;
import com.obletix.ciapp.ui.content.settings.account.NCLoginFragment;
import com.obletix.ciapp.ui.content.settings.account.NCRegisterFragment;
import com.obletix.ciapp.ui.helper.NCCardLinkedUIHelper;
import com.obletix.ciapp.ui.styleguide.NCStyleGuide;
import com.obletix.mobile.businesslogic.LBBusinessHoursUtils;
import com.obletix.mobile.businesslogic.LBCardLinkedOffersDataBroker;
import com.obletix.mobile.businesslogic.LBCardLinkedOffersReason;
import com.obletix.mobile.businesslogic.LBOfferUtils;
import com.obletix.mobile.businesslogic.LBUIUtils;
import com.obletix.mobile.businesslogic.manager.LBAnalyticsManager;
import com.obletix.mobile.businesslogic.manager.LBKahunaManager;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.account.LFUserAccountModel;
import com.obletix.mobile.foundation.model.cardlinkedoffer.LFCardLinkedCardModel;
import com.obletix.mobile.foundation.model.cardlinkedoffer.LFCardLinkedOfferModel;
import com.obletix.mobile.foundation.model.location.LFAddressModel;
import com.obletix.mobile.foundation.model.offer.LFBaseOfferModel;
import com.obletix.mobile.foundation.model.retail.LFMerchantModel;
import com.obletix.mobile.foundation.model.store.LFStoreOfferModel;
import com.obletix.mobile.foundation.util.LFDateUtils;
import com.obletix.mobile.foundation.util.LFMapUtils;
import com.obletix.mobile.foundation.util.LFReflectionUtils;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.account.LMAccountManager;
import com.obletix.mobile.manager.cardlinked.LMCardLinkedOfferManager;
import com.obletix.mobile.manager.event.LMEventManager;
import com.obletix.mobile.manager.imagecache.LMImageCacheManager;
import com.obletix.mobile.manager.reachability.LMReachabilityManager;
import com.obletix.mobile.ui.templates.fragment.LUBaseFragment;
import com.obletix.mobile.ui.templates.fragment.LULegendFragment;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * getOffer, getStoreOffer, getListener, getLegendFragment, isTopFragment and mLegendProxyListener
 * are inherited rather than declared here. This instance is both the click listener for the share
 * button and action label and the listener that the data broker reports to.
 */
public class NCCardLinkedOfferDetailsPodStyleFragment extends NCCardLinkedOfferDetailsFragment implements View.OnClickListener, LBCardLinkedOffersDataBroker.LBCardLinkedOffersDataBrokerListener
{
    /**
     * The view fields below are bound in onCreateContentView and stay null if inflation returned
     * null. updateOfferPod checks only mPodTitle before it writes to the rest of them.
     */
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
    /**
     * updateOfferPod makes these two layouts visible only when the matching offer text is
     * non-null, and this class never hides them again.
     */
    private View mPodDisclaimerLayout;
    private LinearLayout mPodRedemptionLayout;
    /**
     * Visible with bolded "Store Hours" text when the store offer has business hours, and set to
     * GONE otherwise.
     */
    private TextView mStoreHours;
    /**
     * The text comes from the layout. The only thing done to it is bolding the part before its
     * first colon.
     */
    private TextView mHowToRedeem;

    /**
     * Starts out GONE and becomes visible only in updateStoreUI. Every lifecycle override below
     * forwards its call to this view.
     */
    private MapView mMapView;

    /**
     * Set to true only after the broker accepts a session or activation request. It is cleared
     * when that request succeeds or fails, when the session cannot be set up, or when the major
     * terms dialog takes over. While it is true, a session change retries the activation and
     * success or failure callbacks act on the result.
     */
    private boolean mActivateOfferInProgress;
    /**
     * Created in onSetupModel and set to null in onDestroyView. The click handler and the broker
     * callbacks dereference it without a check.
     */
    private LBCardLinkedOffersDataBroker mDataBroker;

    /**
     * The share button. It is VISIBLE only while the offer has an expiration date in the future.
     * INVISIBLE keeps its space in the layout, unlike GONE.
     */
    private TextView mPodButton;

    /**
     * The action row. Its background colour and leading icon follow the offer state, and the label
     * is clickable only for an AVAILABLE offer.
     */
    private View mActionBackground;
    private TextView mActionText;

    /**
     * Each child fragment field is non-null only while that fragment is pushed above this one. The
     * show methods refuse to push a second one, and the dismiss methods and cleanupFragments
     * detach its listener and clear the field.
     */
    private NCLoginFragment            mLoginFragment;
    private NCRegisterFragment         mRegisterFragment;
    private NCCardLinkedAddCardFragment mAddCardFragment;
    private NCCardLinkedOffersUpdateTOSFragment mUpdateTOSFragment;

    /**
     * mAlertDialog is a single slot shared by the error, login, link-card, verify-account and
     * no-network dialogs, and their listeners clear it on dismiss. The major terms dialog has its
     * own field and its own duplicate check.
     */
    private AlertDialog mAlertDialog;
    private AlertDialog mMajorTOSAlertDialog;
    /**
     * Non-null only while a cache miss is waiting for its image event. It is unregistered on a
     * reload and in onUnregisterEvents.
     */
    private ImageLoadedListener mImageLoadListener;

    /**
     * When the legend stack is rebuilt with an update-terms fragment directly above this one, a
     * new listener is attached so that its completion still pops back here. Other fragment types
     * above this one are not adopted.
     */
    @Override
    public void onRestoreLegendStack(LULegendFragment legendFragment, LUBaseFragment fragmentAboveInLegendStack)
    {
        if (fragmentAboveInLegendStack instanceof NCCardLinkedOffersUpdateTOSFragment)
        {
            mUpdateTOSFragment = (NCCardLinkedOffersUpdateTOSFragment) fragmentAboveInLegendStack;
            mUpdateTOSFragment.setListener(new UpdateTOSFragmentListener());
        }
    }

    /**
     * The title is set only when this fragment is on top, so a pushed child keeps its own title.
     */
    @Override
    public void onSetupLegend(LULegendFragment legendFragment, LUBaseFragment topFragment)
    {
        if (topFragment == this)
        {
            legendFragment.setPrimaryTitle(getString(R.string.nc_cardlinked_offer_details_oldschool_fragment_title));
        }
    }

    /**
     * Binds every view field from the layout and prepares the map. MapView must receive onCreate
     * with the saved state before any of the other forwarded lifecycle calls.
     */
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.nc_cardlinked_offer_details_oldschool_fragment, container, false);
        // On a null view the method logs an assertion and returns null, which leaves every view
        // field, including mMapView, unset.
        if (view == null)
        {
            LFLog.assertFail("NCCardLinkedOfferDetails", "Inflated view is null"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        else
        {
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
            mPodButton = (TextView) view.findViewById(R.id.pod_button);

            mActionText = (TextView) view.findViewById(R.id.pod_action_label);
            mActionBackground = view.findViewById(R.id.pod_action_background);

            mStoreHours = (TextView) view.findViewById(R.id.store_hours);

            mHowToRedeem = (TextView) view.findViewById(R.id.how_to_redeem);

            mMapView = (MapView) view.findViewById(R.id.mapview);
            // Restores map state from the bundle that onSaveInstanceState filled through mMapView.
            mMapView.onCreate(savedInstanceState);
            // Stays hidden until updateStoreUI finds a store offer, so a screen without a store
            // shows no empty map.
            mMapView.setVisibility(View.GONE);
            // Initializes the maps library so that its factories, such as CameraUpdateFactory, can
            // be used in the map callback.
            MapsInitializer.initialize(getActivity());
        }
        return view;
    }

    @Override
    protected void onSetupModel()
    {
        // The broker is created before any read of it and is registered as this fragment's
        // listener for session, card, offer and terms events.
        mDataBroker = new LBCardLinkedOffersDataBroker();
        mDataBroker.setListener(this);

        LFCardLinkedOfferModel offer = getOffer();
        // Session status and the user's card models are loaded only for an AVAILABLE offer. That
        // is the only state in which activation goes past the early return in
        // activateOfferIfAccountStatusPermits.
        if (offer != null && offer.getOfferState() == LFCardLinkedOfferModel.OfferState.AVAILABLE)
        {
            mDataBroker.setupSessionStatus();
            mDataBroker.setupUserCardModels();
        }
    }

    @Override
    protected void onRestoreFragmentState(Bundle savedInstanceState)
    {
    }

    @Override
    protected void onSetupUI()
    {
        // Each part of the screen is filled only when its model is present. With no store offer,
        // the map, distance and hours keep their hidden layout state.
        if (getOffer() != null)
        {
            updateOfferPod();
        }

        if (getStoreOffer() != null)
        {
            updateStoreUI();
        }

        // The merchant name defaults to an empty string, so the "merchant" entry is always in the
        // visit event's map even when the offer or merchant is missing.
        String merchantName = "";
        if (getOffer() != null && getOffer().getMerchant() != null && getOffer().getMerchant().getMerchantName() != null)
        {
            merchantName = LBAnalyticsManager.cleanupAnalyticString(getOffer().getMerchant().getMerchantName(), false);
        }

        Map<String, String> details = LFMapUtils.mapOf(new String[]{"merchant"}, new String[]{merchantName});
        LBAnalyticsManager
                .getInstance()
                .recordEvent("cliq.Visit.detail", details, "merchant");
    }

    @Override
    protected void onRegisterEvents()
    {
    }

    @Override
    protected void onUnregisterEvents()
    {
        // Drops a pending image listener so that the event manager no longer holds it once events
        // are unregistered.
        if (mImageLoadListener != null)
        {
            LMManagerFactory.getInstance().getEventManager().unregister("LMImageCacheManagerImageReady", mImageLoadListener);
            mImageLoadListener = null;
        }
    }

    @Override
    protected void onSetupCompleted()
    {
        // Card updates start here only for an AVAILABLE offer whose session is already set up.
        // getUserCardCount later reads what they produce when the action label is tapped.
        LFCardLinkedOfferModel offer = getOffer();
        if (offer != null && offer.getOfferState() == LFCardLinkedOfferModel.OfferState.AVAILABLE && mDataBroker.getSessionStatus() == LBCardLinkedOffersDataBroker.SessionStatus.SESSION_ESTABLISHED)
        {
            mDataBroker.startUserCardModelUpdates();
        }
    }

    @Override
    public void onPopToTopByLegend(LULegendFragment legendFragment)
    {
        // A pop to the top removes the child fragments from the stack, so only their listeners and
        // references need to be released here.
        cleanupFragments();
    }

    /**
     * MapView needs its host to forward onResume, onPause, onLowMemory, onDestroy and
     * onSaveInstanceState. Each override calls super and then the matching MapView method.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The map writes its own state into the same bundle that is later passed to
        // mMapView.onCreate in onCreateContentView.
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView()
    {
        // The listener is detached before the models are cleared so that no broker callback
        // reaches this fragment while the views are being torn down. The broker is then dropped,
        // and nothing below may use it again.
        mDataBroker.setListener(null);
        mDataBroker.clearModels();
        mDataBroker = null;

        // A dialog that is still showing is dismissed so that it does not outlive its window. The
        // field is cleared either way.
        if (mAlertDialog != null && mAlertDialog.isShowing())
        {
            mAlertDialog.dismiss();
        }

        mAlertDialog = null;

        cleanupFragments();

        // Removes any progress view left over from an activation or session request that had not
        // finished.
        LBUIUtils.dismissProgressView();

        super.onDestroyView();
    }

    @Override
    public boolean onBackPressed()
    {
        // The listener hears about the dismissal before super decides the return value. It is
        // called whether or not super handles the back press.
        Listener listener = getListener();
        if (listener != null)
        {
            listener.onDismissDetailsFragment();
        }

        return super.onBackPressed();
    }

    /**
     * Redraws the offer part of the screen from getOffer. It runs from onSetupUI and again after a
     * successful activation copies the new state onto the current offer. If the offer is missing
     * or the views were never bound, it does nothing.
     */
    protected void updateOfferPod()
    {
        LFCardLinkedOfferModel offer = getOffer();
        if (offer == null || mPodTitle == null)
        {
            return;
        }

        NCStyleGuide styleGuide = NCStyleGuide.getInstance();

        int actionBackgroundColor;
        // The style guide's gallery legend colour is reused as the colour of the redemption label.
        int greenTextColor = styleGuide.getCardLinkedOffersGalleryLegendColor();

        mStoreNameLabel.setText(offer.getMerchant().getMerchantName());
        mPodTitle.setText(offer.getShortDescription());
        mPodSubtitle.setText(offer.getLongDescription());
        // Bolding is applied again on every call. The span replaces the text with the same
        // characters, so repeated calls give the same result.
        boldPrefixText(mHowToRedeem); //bold the prefix in the redemption section

        LFCardLinkedOfferModel.OfferState state = offer.getOfferState();
        // A null state is logged and treated as AVAILABLE, so the row falls back to the "add to
        // card" look and stays clickable.
        if (state == null)
        {
            LFLog.assertFail("NCCardLinkedOfferDetails", "Offer state is null"); //$NON-NLS-1$ //$NON-NLS-2$
            state = LFCardLinkedOfferModel.OfferState.AVAILABLE;
        }

        // The expiration text uses the four-digit-year date format with the use-by prefix resource
        // and the invalid-date resource. The REDEEMED case below replaces it.
        String expDate = LBOfferUtils.getFormattedExpirationDate(LFDateUtils.getFourDigitYearDateFormat(getContext()), offer,
                getResources().getString(R.string.nc_fragment_use_by_date_prefix), null,
                getResources().getString(R.string.nc_fragment_exp_date_invalid));

        // The defaults are set before the switch, so the default branch still applies the inactive
        // colour and the plus icon.
        actionBackgroundColor = getInactiveColor();
        Drawable iconDraw = getResources().getDrawable(R.drawable.nc_pod_plus_icon);

        switch (state)
        {
            // Only this state attaches the click listener. A tap then goes through onClick to
            // activateOfferIfAccountStatusPermits.
            case AVAILABLE:
                mActionText.setText(R.string.nc_cardlinked_offers_gallery_oldschool_static_table_cell_add_to_card);
                actionBackgroundColor = getInactiveColor();
                iconDraw = getResources().getDrawable(R.drawable.nc_pod_plus_icon);
                mPodExpiration.setText(expDate);
                mActionText.setOnClickListener(this);
                break;
            // Removing the click listener means that tapping an activated offer cannot start
            // another activation from this row.
            case ACTIVATED:
                mActionText.setText(R.string.nc_cardlinked_offers_on_card_oldschool_static_table_cell_added_to_card);
                actionBackgroundColor = getActiveColor();
                iconDraw = getResources().getDrawable(R.drawable.nc_pod_checkmark_icon);
                mPodExpiration.setText(expDate);
                mActionText.setOnClickListener(null);
                break;
            // A redeemed offer shows its redemption date with the history prefix instead of the
            // expiration date. The invalid-date text here is an empty string.
            case REDEEMED:
                mActionText.setText(R.string.nc_cardlinked_offers_history_oldschool_static_table_cell_added_to_card);
                actionBackgroundColor = getActiveColor();
                iconDraw = getResources().getDrawable(R.drawable.nc_pod_checkmark_icon);
                expDate = LBOfferUtils.getFormattedDate(LFDateUtils.getFourDigitYearDateFormat(getContext()), offer.getRedemptionDate(), getResources().getString(R.string.nc_cardlinked_offers_history_oldschool_fragment_redemption_date_prefix), null, "");
                mPodExpiration.setText(expDate);
                mActionText.setOnClickListener(null);
                break;
            default:
                LFLog.assertFail("NCCardLinkedOfferDetails", "Unhandled enum: " + state);
                break;
        }

        // The colour and icon chosen by the switch are applied only once, after it, so each case
        // just assigns them.
        mActionBackground.setBackgroundColor(actionBackgroundColor);
        mActionText.setCompoundDrawablesWithIntrinsicBounds(iconDraw, null, null, null);

        loadOfferImage(offer);

        // Any non-null redemption text, including an empty string, shows the section. A null value
        // leaves the layout at its own visibility.
        String redemption = offer.getRedemptionText();
        if (redemption != null)
        {
            mPodRedemptionLayout.setVisibility(View.VISIBLE);
            mPodRedemption.setText(redemption);
            mPodRedemptionLabel.setTextColor(greenTextColor);
        }

        String disclaimer = offer.getDisclaimer();
        if (disclaimer != null)
        {
            mPodDisclaimerLayout.setVisibility(View.VISIBLE);
            mPodDisclaimer.setText(disclaimer);
        }

        // The label and click listener are always set. Only the visibility below decides whether
        // the user can share.
        mPodButton.setText(R.string.nc_cardlinked_offer_details_oldschool_fragment_share_button);
        mPodButton.setOnClickListener(this);

        /**
         * If the offer has not passed its expiration date, it is shareable
         */
        final boolean shareable = isOfferShareable(offer);
        // For example, an expiration date of yesterday, or no expiration date at all, gives
        // INVISIBLE, and a date one hour from now gives VISIBLE.
        final int podButtonVisibility = shareable ? View.VISIBLE : View.INVISIBLE;

        mPodButton.setVisibility(podButtonVisibility);
    }

    /**
     * Fills the store part of the screen. It is called only when getStoreOffer is non-null. The
     * address, distance and hours are filled in right away, while the map is set up later in the
     * async callback.
     */
    private void updateStoreUI()
    {
        LFStoreOfferModel storeOffer = getStoreOffer();
        LFAddressModel address = getStoreOffer().getAddress();

        mPodDistanceToStore.setVisibility(View.VISIBLE);
        mMapView.setVisibility(View.VISIBLE);

        // The map is handed out once it is ready; the address, distance and hours are filled in
        // meanwhile.
        mMapView.getMapAsync(map -> {
            // The my-location button, scrolling and rotation are turned off, so the map stays
            // centred on the store. Zoom gestures are left at the library default.
            map.getUiSettings().setMyLocationButtonEnabled(false);
            map.getUiSettings().setScrollGesturesEnabled(false);
            map.getUiSettings().setRotateGesturesEnabled(false);

            // The maps library throws a SecurityException here unless location permission has been
            // granted, so the user's location is shown only once it has.
            if (ContextCompat.checkSelfPermission(mMapView.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(mMapView.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            {
                map.setMyLocationEnabled(true);
            }

            // With a location, the camera centres on the store at zoom level 14 and a marker is
            // placed there. Without one, the map keeps its default camera and shows no marker.
            if (address != null && address.getLocation() != null)
            {
                double lat = address.getLocation().getLatitude();
                double lng = address.getLocation().getLongitude();

                CameraUpdate location = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 14.0f);
                map.moveCamera(location);

                LatLng latlng = new LatLng(lat, lng);
                MarkerOptions marker = new MarkerOptions().position(latlng);
                map.addMarker(marker);
            }
        });

        if (address != null)
        {
            // Builds the address line from the parts that are not empty. For example, street "12
            // Main St", street2 "Suite 4" and city "Springfield" give " 12 Main St\nSuite 4,
            // Springfield". A city alone gives ", Springfield".
            StringBuilder builder = new StringBuilder();

            if (!TextUtils.isEmpty(address.getStreet()))
            {
                builder.append(" ").append(address.getStreet()); //$NON-NLS-1$
            }
            if (!TextUtils.isEmpty(address.getStreet2()))
            {
                builder.append("\n").append(address.getStreet2()); //$NON-NLS-1$
            }

            if (!TextUtils.isEmpty(address.getCity()))
            {
                builder.append(", ").append(address.getCity()); //$NON-NLS-1$
            }

            String valueStr = builder.toString();

            // When every part is empty, mPodL1 keeps its layout visibility and text.
            if (!TextUtils.isEmpty(valueStr))
            {
                mPodL1.setVisibility(View.VISIBLE);
                mPodL1.setText(builder.toString());
            }
        }

        // The distance value from the store offer is passed as the format argument of the distance
        // string resource.
        String distanceText = getString(R.string.nc_nearby_offers_gallery_oldschool_distance_to_offer, storeOffer.getDistanceToStore());

        mPodDistanceToStore.setText(distanceText);

        // With business hours, the formatted block is shown and its "Store Hours" prefix is
        // bolded. Without them, the view is removed from the layout.
        if (storeOffer.getBusinessHours() != null)
        {
            mStoreHours.setVisibility(View.VISIBLE);
            mStoreHours.setText(buildStoreHoursDisplay(storeOffer));
            boldPrefixText(mStoreHours); //bold the prefix in the store hours section
        }
        else
        {
            mStoreHours.setVisibility(View.GONE);
        }
    }

    protected String buildStoreHoursDisplay(LFStoreOfferModel storeOffer)
    {
        // The literal "Store Hours:" ends in the first colon of the result, so boldPrefixText
        // bolds exactly "Store Hours" whatever the formatted weekly hours contain.
        final String storeHours = LBBusinessHoursUtils.formatWeeklyBusinessHours(getContext(), storeOffer.getBusinessHours());
        // Bolding of the prefix happens in boldPrefixText.
        return( "Store Hours:\n" + storeHours);
    }

    /**
     * True only when the expiration date is strictly later than the moment of the call. A null
     * date or a date equal to now gives false.
     */
    private boolean isOfferShareable(LFCardLinkedOfferModel offer)
    {
        Date offerExpDate = offer.getExpirationDate();
        return (offerExpDate != null && offerExpDate.after(new Date()));
    }

    private void loadOfferImage(LFCardLinkedOfferModel offer)
    {
        // Loads the offer image, from the cache at once when possible and otherwise through an
        // image-ready event.
        LMManagerFactory factory = LMManagerFactory.getInstance();
        LMEventManager eventManager = factory.getEventManager();

        // A listener left over from an earlier call is unregistered first, so repeated calls to
        // updateOfferPod never stack listeners.
        if (mImageLoadListener != null)
        {
            eventManager.unregister("LMImageCacheManagerImageReady", mImageLoadListener);
            mImageLoadListener = null;
        }

        final String imageUrl = getOfferImageUrl(offer);
        if (!TextUtils.isEmpty(imageUrl))
        {
            LMImageCacheManager imageCacheManager = factory.getImageCacheManager();

            // On a cache hit, the image is set at once. On a miss, a listener waits for the
            // image-ready event with the same URL.
            Bitmap bitmap = imageCacheManager.loadDynamicCacheImage(imageUrl);

            if (bitmap != null)
            {
                mPodImageView.setImageBitmap(bitmap);
            }
            else
            {
                mImageLoadListener = new ImageLoadedListener();
                eventManager.register("LMImageCacheManagerImageReady", mImageLoadListener);
            }
        }
        else
        {
            // With no URL from either the offer or its merchant, any image shown earlier is
            // cleared.
            mPodImageView.setImageBitmap(null);
        }
    }

    protected void shareOffer()
    {
        LFCardLinkedOfferModel offer = getOffer();
        // The chooser title "Share" is a literal string. The share event is tracked after the
        // chooser is started, whether or not the user picks a target.
        Intent shareIntent = Intent.createChooser(getShareIntent(offer), "Share");
        startActivity(shareIntent);

        NCTrackingUtils.trackCardLinkedOfferShared(offer);
        LBAnalyticsManager.getInstance().recordEvent("cliq.Act.share");
        LBKahunaManager.getInstance().trackEvent("share_cliq_offer");
        // The merchant name defaults to an empty string when missing, and the user attributes are
        // still set with it.
        String merchantName = "";

        if (getOffer().getMerchant() != null && getOffer().getMerchant().getMerchantName() != null)
        {
            merchantName = LBAnalyticsManager.cleanupAnalyticString(getOffer().getMerchant().getMerchantName(), false);
        }

        LBKahunaManager.getInstance().setUserAttributesForOffer(getOffer(), merchantName, "last_cliq_offer_shared", "other");
    }

    /**
     * Builds a plain-text send intent. The message is the share text resource, one space, then the
     * share URL from the offer manager.
     */
    private Intent getShareIntent(LFCardLinkedOfferModel offer)
    {
        LMCardLinkedOfferManager offerManager = getCardLinkedOfferManager();
        String shareUrl = offerManager.getShareOfferUrl(offer);

        String subject = getString(R.string.nc_cardlinked_offer_details_oldschool_fragment_share_subject);
        String message = getString(R.string.nc_cardlinked_offer_details_oldschool_fragment_share_text).concat(" ").concat(shareUrl);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET lets the activity that handles the share be cleared
        // when the task is reset.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        shareIntent.setType("text/plain"); //$NON-NLS-1$
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);

        return shareIntent;
    }

    private LMCardLinkedOfferManager getCardLinkedOfferManager()
    {
        LMManagerFactory factory = LMManagerFactory.getInstance();
        LMCardLinkedOfferManager offerManager = factory.getCardLinkedOfferManager();
        return offerManager;
    }

    /**
     * Uses the offer's large image, or the merchant's large image when the offer's is null or
     * empty. Both loadOfferImage and ImageLoadedListener call this, so they compare the same URL.
     */
    private String getOfferImageUrl(LFCardLinkedOfferModel offer)
    {
        String imageUrl = offer.getImageUrlLarge();
        if (TextUtils.isEmpty(imageUrl))
        {
            imageUrl = offer.getMerchant().getImageUrlLarge();
        }

        return imageUrl;
    }

    // Checks network, session, login and linked cards; each missing step shows its own prompt
    // instead of activating the offer.
    protected void activateOfferIfAccountStatusPermits()
    {
        LFCardLinkedOfferModel offer = getOffer();
        if (offer == null)
        {
            // A missing offer is logged as an assertion and the activation stops without any
            // prompt.
            LFLog.assertFail("NCCardLinkedOfferDetails", "Offer is null"); //$NON-NLS-1$ //$NON-NLS-2$
            return;
        }

        LFCardLinkedOfferModel.OfferState offerState = offer.getOfferState();
        // An offer that is already on the card or redeemed returns silently. AVAILABLE and a null
        // state go on to the checks.
        if (offerState == LFCardLinkedOfferModel.OfferState.ACTIVATED || offerState == LFCardLinkedOfferModel.OfferState.REDEEMED)
        {
            // Already activated
            return;
        }

        LMManagerFactory factory = LMManagerFactory.getInstance();
        LMReachabilityManager reachabilityManager = factory.getReachabilityManager();
        // The network is checked before the session, so no session or activation request is
        // started while offline.
        if (!reachabilityManager.isActiveNetworkReachable())
        {
            // Network required
            showNoNetworkAlertDialog();
            return;
        }

        // Only NO_SESSION and SESSION_ESTABLISHED are handled. Any other status is logged and
        // nothing is shown.
        LBCardLinkedOffersDataBroker.SessionStatus status = mDataBroker.getSessionStatus();

        switch (status)
        {
            case NO_SESSION:
                // The cached password is taken from the stored user account. A missing account
                // counts as no password.
                LMAccountManager accountManager = factory.getAccountManager();
                LFUserAccountModel user = accountManager.getUserAccountModel();

                final String password;
                if (user != null)
                {
                    password = user.getPassword();
                }
                else
                {
                    password = null;
                }

                // For example, a logged-in user with an empty cached password sees the verify
                // dialog. A logged-in user with a password goes straight to establishSession. A
                // logged-out user sees the login dialog.
                if (accountManager.isLoggedIn()) //If they're logged in, but don't have a password, tell them to reenter the password
                {
                    if (TextUtils.isEmpty(password))
                    {
                        showVerifyAccountAlertDialog();
                    }
                    else // If logged in, and they have a cached password, just establish the session.
                    {
                        establishSession();
                    }
                }
                else //If not logged in, ask them to log in.
                {
                    showLoginAlertDialog();
                }
                break;
            case SESSION_ESTABLISHED:
                {
                    // A count of zero includes the case where the broker has no card data yet.
                    if (getUserCardCount() == 0) //If there are no linked cards, ask to link a card.
                    {
                        showLinkCardAlertDialog();
                    }
                    else // Otherwise, just activate the offer
                    {
                        activateOffer();
                    }
                }
                break;
            default:
                LFLog.assertFail("NCCardLinkedOfferDetails", "Unhandled enum: " + status); //$NON-NLS-1$ //$NON-NLS-2$
                break;
        }
    }

    protected int getUserCardCount()
    {
        // Counts the linked cards that the broker last loaded. Missing card data and a missing
        // list both give 0, so activateOfferIfAccountStatusPermits then asks the user to link a
        // card.
        LMCardLinkedOfferManager.UserCardData userCardData = mDataBroker.getUserCards();
        List<LFCardLinkedCardModel> userCards = null;
        if (userCardData != null)
        {
            userCards = userCardData.userCards;
        }

        return userCards != null ? userCards.size() : 0;
    }

    private void establishSession()
    {
        // The flag and the progress view are set only when the broker accepts the request. The
        // flag later makes onSessionStatusChanged retry activateOffer, or makes
        // onSessionStatusNotChanged show an error.
        if (mDataBroker.startEstablishSession())
        {
            mActivateOfferInProgress = true;

            LBUIUtils.showProgressView(
                    getString(R.string.nc_cardlinked_offers_gallery_oldschool_fragment_progress_title_activating),
                    getActivity());
        }
    }

    private boolean shouldShowMajorTOSUI()
    {
        // True when the broker reports a major terms update. activateOffer checks this before
        // every activation attempt.
        return mDataBroker.isMajorTOSUpdate();
    }

    protected void showMajorTOSAlertDialog()
    {
        // We should not be creating a second instance
        if (mMajorTOSAlertDialog != null && mMajorTOSAlertDialog.isShowing())
        {
            LFLog.assertFail("NCCardLinkedOffersGallery", "Major TOS alert dialog is already showing");
        }
        else
        {
            // A single listener object serves as both the click and the dismiss listener, so the
            // field is cleared whichever way the dialog closes.
            MajorTOSAlertDialogListener listenerDelegate = new MajorTOSAlertDialogListener();
            mMajorTOSAlertDialog = NCCardLinkedUIHelper.createMajorTOSUpdateAlertDialog(getContext(), listenerDelegate, listenerDelegate);
            mMajorTOSAlertDialog.show();
        }
    }

    private void showTOSFragment()
    {
        // A non-null field means a terms fragment is already pushed, and a second one is not
        // created.
        if (mUpdateTOSFragment != null)
        {
            LFLog.assertFail("NCCardLinkedOffersGallery", "TOS fragment already showing");
        }
        else
        {
            // When the terms fragment completes, onDismissUpdateTOSFragment only pops back here.
            // Activation is not restarted by this class, so the user has to tap the action label
            // again.
            mUpdateTOSFragment = NCCardLinkedOffersUpdateTOSFragment.getInstance();
            mUpdateTOSFragment.setListener(new UpdateTOSFragmentListener());
            showFragment(mUpdateTOSFragment, true);
        }
    }

    /**
     * Closes the major terms dialog on cancel, opens the terms fragment on review, and clears
     * mMajorTOSAlertDialog on every click and dismiss.
     */
    private class MajorTOSAlertDialogListener implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener
    {
        @Override
        public void onClick(final DialogInterface dialog, final int which)
        {
            switch (which)
            {
                case DialogInterface.BUTTON_NEGATIVE: // cancel
                    if (mMajorTOSAlertDialog != null)
                    {
                        mMajorTOSAlertDialog.dismiss();
                    }
                    break;
                case DialogInterface.BUTTON_POSITIVE: // review
                    showTOSFragment();
                    break;
                default:
                    LFLog.assertFail("NCCardLinkedOffersGallery", "Unhandled alert dialog button: " + which);
                    break;
            }

            // The field is cleared after every click, including review, so a later activation
            // attempt can show the dialog again.
            mMajorTOSAlertDialog = null;
        }

        @Override
        public void onDismiss(final DialogInterface dialog)
        {
            mMajorTOSAlertDialog = null;
        }
    }

    private void activateOffer()
    {
        // The major TOS check runs before every activation attempt, including the retry after a
        // session comes up. When the dialog is shown instead, a wait started by establishSession
        // ends here, as in onSessionStatusNotChanged.
        if (shouldShowMajorTOSUI())
        {
            // The progress view is dismissed only when the broker reports no network activity in
            // progress. Otherwise it stays up for the request that is still running.
            if (mActivateOfferInProgress)
            {
                mActivateOfferInProgress = false;

                if (!mDataBroker.isBrokerNetworkActivityInProgress())
                {
                    LBUIUtils.dismissProgressView();
                }
            }

            showMajorTOSAlertDialog();
        }
        else
        {
            // If the broker declines to start the request, nothing is shown and the flag is left
            // unchanged. If it accepts, the result arrives through onOffersChanged or
            // onOffersNotChanged.
            LFCardLinkedOfferModel offer = getOffer();
            if (mDataBroker.startActivateOfferModel(offer))
            {
                mActivateOfferInProgress = true;

                LBUIUtils.showProgressView(
                        getString(R.string.nc_cardlinked_offers_gallery_oldschool_fragment_progress_title_activating),
                        getActivity());

                // The start of the activation is tracked with the GALLERY source.
                NCTrackingUtils.trackCardLinkedActivateOfferInitiated(offer, NCTrackingUtils.ActivationSource.GALLERY);
            }
        }
    }

    private void showLoginFragment()
    {
        // Both the login dialog and the verify-account dialog reach this method. The field check
        // keeps a second login fragment from being pushed.
        if (mLoginFragment != null)
        {
            LFLog.assertFail("NCCardLinkedOfferDetails", "Login fragment already showing");
        }
        else
        {
            mLoginFragment = NCLoginFragment.getInstance();
            mLoginFragment.setListener(new LoginFragmentListener());
            showFragment(mLoginFragment, true);
        }
    }

    // The fragment listener.
    private class LoginFragmentListener implements NCLoginFragment.NCLoginFragmentListener
    {
        @Override
        public void onLoginFragmentComplete(NCLoginFragment fragment)
        {
            // Any completion pops back to this fragment. Activation is not retried from here, so
            // the user taps the action label again once logged in.
            onDismissLoginFragment();
        }
    }

    // The fragment listener.
    private class UpdateTOSFragmentListener implements NCCardLinkedOffersUpdateTOSFragment.Listener
    {
        @Override
        public void onUpdateTOSFragmentComplete()
        {
            // Completing the terms fragment only pops back here, through
            // onDismissUpdateTOSFragment.
            onDismissUpdateTOSFragment();
        }
    }

    private void showRegisterFragment()
    {
        if (mRegisterFragment != null)
        {
            LFLog.assertFail("NCCardLinkedOfferDetails", "Register fragment already showing");
        }
        else
        {
            mRegisterFragment = NCRegisterFragment.getInstance();
            mRegisterFragment.setListener(new RegisterFragmentListener());
            showFragment(mRegisterFragment, true);
        }
    }

    private void showLinkCardFragment()
    {
        // Reached from the link-card dialog's positive button. A non-null field means an add-card
        // fragment is already pushed.
        if (mAddCardFragment != null)
        {
            LFLog.assertFail("NCCardLinkedOfferDetails", "Register fragment already showing");
        }
        else
        {
            mAddCardFragment = NCCardLinkedAddCardFragment.getInstance();
            mAddCardFragment.setListener(new AddCardFragmentListener());
            showFragment(mAddCardFragment, true);
        }
    }

    private void refreshUserCards()
    {
        // Reloads card data, but only for an AVAILABLE offer. The card models and session status
        // are refreshed first, so the session check below reads the new status before card updates
        // start again.
        LFCardLinkedOfferModel offer = getOffer();
        if (offer != null && offer.getOfferState() == LFCardLinkedOfferModel.OfferState.AVAILABLE)
        {
            mDataBroker.setupUserCardModels();

            mDataBroker.setupSessionStatus();

            if (mDataBroker.getSessionStatus() == LBCardLinkedOffersDataBroker.SessionStatus.SESSION_ESTABLISHED)
            {
                mDataBroker.startUserCardModelUpdates();
            }
        }
    }

    // The fragment listener.
    private class RegisterFragmentListener implements NCRegisterFragment.NCRegisterFragmentListener
    {
        @Override
        public void onRegisterFragmentComplete(NCRegisterFragment fragment)
        {
            onDismissRegisterFragment();
        }
    }

    // The fragment listener.
    private class AddCardFragmentListener implements NCCardLinkedAddCardFragment.NCCardLinkedAddCardListener
    {
        @Override
        public void onCardLinkedAddCardComplete(NCCardLinkedAddCardFragment fragment)
        {
            // Completing the add-card fragment pops back here. The new card count comes in through
            // onUserCardChanged and refreshUserCards.
            onDismissAddCardFragment();
        }
    }

    protected void onDismissUpdateTOSFragment()
    {
        // The listener is detached and the field cleared before the pop, so a second completion
        // call finds a null field and does nothing. A proxy listener, when one is set, takes
        // precedence over the legend fragment for the pop.
        if (mUpdateTOSFragment != null)
        {
            mUpdateTOSFragment.setListener(null);
            mUpdateTOSFragment = null;

            LULegendFragment legendFragment = getLegendFragment();
            if (mLegendProxyListener != null)
            {
                mLegendProxyListener.popFragment(this, true);
            }
            else if (legendFragment != null)
            {
                legendFragment.popToFragment(this, true);
            }
            else
            {
                LFLog.assertFail("NCCardLinkedOffersGallery", "A valid legend fragment or proxy listener must be set");
            }
        }
    }

    protected void onDismissLoginFragment()
    {
        // Follows the same steps as the terms dismissal: detach, clear, then pop through the proxy
        // or the legend, or log an assertion when neither is available.
        if (mLoginFragment != null)
        {
            mLoginFragment.setListener(null);
            mLoginFragment = null;

            LULegendFragment legendFragment = getLegendFragment();
            if (mLegendProxyListener != null)
            {
                mLegendProxyListener.popFragment(this, true);
            }
            else if (legendFragment != null)
            {
                legendFragment.popToFragment(this, true);
            }
            else
            {
                LFLog.assertFail("NCCardLinkedOfferDetails", "A valid legend fragment or proxy listener must be set"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
    }

    protected void onDismissRegisterFragment()
    {
        if (mRegisterFragment != null)
        {
            mRegisterFragment.setListener(null);
            mRegisterFragment = null;

            LULegendFragment legendFragment = getLegendFragment();
            if (mLegendProxyListener != null)
            {
                mLegendProxyListener.popFragment(this, true);
            }
            else if (legendFragment != null)
            {
                legendFragment.popToFragment(this, true);
            }
            else
            {
                LFLog.assertFail("NCCardLinkedOfferDetails", "A valid legend fragment or proxy listener must be set"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
    }


    protected void onDismissAddCardFragment()
    {
        // Follows the same detach, clear and pop steps as the other dismiss methods, for the
        // add-card fragment.
        if (mAddCardFragment != null)
        {
            mAddCardFragment.setListener(null);
            mAddCardFragment = null;

            LULegendFragment legendFragment = getLegendFragment();
            if (mLegendProxyListener != null)
            {
                mLegendProxyListener.popFragment(this, true);
            }
            else if (legendFragment != null)
            {
                legendFragment.popToFragment(this, true);
            }
            else
            {
                LFLog.assertFail("NCCardLinkedOfferDetails", "A valid legend fragment or proxy listener must be set"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
    }

    /**
     * Pushes a child fragment through the proxy listener when one is set, otherwise through the
     * legend fragment. The last argument, false, is passed unchanged to both.
     */
    protected void showFragment(LUBaseFragment insertFragment, boolean animated)
    {
        LULegendFragment legendFragment = getLegendFragment();
        if (mLegendProxyListener != null)
        {
            mLegendProxyListener.pushFragment(this, insertFragment, animated, false);
        }
        else if (legendFragment != null)
        {
            legendFragment.pushFragment(insertFragment, animated,false);
        }
        else
        {
            LFLog.assertFail("NCCardLinkedOfferDetails", "A valid legend fragment or proxy listener must be set"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    protected void showOfferNotActivatedAlert(String title, String body)
    {
        // First, setup a default alert title.
        if( title == null )
        {
            // With no title given, the merchant name is used when it is not empty. For example, a
            // merchant named "Cafe" with a null title gives the title "Cafe". An empty or missing
            // name falls back to the activate-offer error title resource.
            LFMerchantModel merchant = getOffer().getMerchant();
            if ( merchant != null && !TextUtils.isEmpty(merchant.getMerchantName()) )
            {
                title = merchant.getMerchantName();
            }
            else
            {
                title = getContext().getString(R.string.nc_cardlinked_offers_gallery_oldschool_fragment_alert_dialog_title_activate_offer_error);
            }
        }

        // Only show the alert when this fragment is on top.
        if ( isTopFragment() )
        {
            showAlertDialog(title, body);
        }
    }

    protected void handleActivateOfferFailed(LBCardLinkedOffersReason reason, LBCardLinkedOffersDataBroker.ListenerPayload payload)
    {
        // The broker's payload object is cast to an offer. The failure is tracked only when that
        // object is present.
        LFCardLinkedOfferModel offer = (LFCardLinkedOfferModel) payload.payload;
        if ( offer != null )
        {
            NCCardLinkedUIHelper.trackActivateOfferFailed(reason, offer);
        }

        // Reasons that are not about activation are ignored. Reasons not listed here, such as
        // ACTIVATE_OFFER_FAILED_SESSION_CHANGED, reach the default branch, which logs an assertion
        // and shows no dialog.
        switch (reason)
        {
            case ESTABLISH_SESSION_SUCCESS:
            case ESTABLISH_SESSION_FAILED_INCORRECT_PASSWORD:
            case ESTABLISH_SESSION_FAILED:
            case CLEAR_SESSION_SUCCESS:
            case ADD_CARD_SUCCESS:
            case ADD_CARD_FAILED_INVALID_CARD_NUMBER:
            case ADD_CARD_FAILED_INVALID_PHONE_NUMBER:
            case ADD_CARD_FAILED_CARD_ALREADY_REGISTERED:
            case ADD_CARD_FAILED_SERVER_ERROR:
            case ADD_CARD_FAILED_CARD_LINKED_TO_OTHER_ACCOUNT:
            case ADD_CARD_FAILED_MAX_CARD_LIMIT_REACHED:
            case ADD_CARD_FAILED_UNKNOWN:
            case DELETE_CARD_SUCCESS:
            case DELETE_CARD_FAILED_INVALID_CARD:
            case DELETE_CARD_FAILED:
            case LOAD_CARDS_SUCCESS:
            case LOAD_CARDS_FAILED:
            case ACTIVATE_OFFER_SUCCESS:
            case LOAD_OFFERS_SUCCESS:
            case LOAD_OFFERS_FAILED:
            case LOAD_REDEEMED_OFFERS_SUCCESS:
            case LOAD_REDEEMED_OFFERS_FAILED:
                break;
            case ACTIVATE_OFFER_FAILED_CARD_REGISTERED_WITH_DIFFERENT_USER: // fallthrough
            case ACTIVATE_OFFER_FAILED_OFFER_ON_CARD_WITH_DIFFERENT_PLATFORM: // fallthrough
            case ACTIVATE_OFFER_FAILED_UNKNOWN: // fallthrough
            case ACTIVATE_OFFER_FAILED_NO_CARD: // fallthrough
            case ACTIVATE_OFFER_FAILED_INVALID_OFFER: // fallthrough
            case ACTIVATE_OFFER_FAILED_CARD_NOT_ELIGIBLE: // fallthrough
            case ACTIVATE_OFFER_FAILED_SERVER_ERROR:
                // The failure dialog appears only when this fragment is on top and the shared
                // dialog slot is free. Otherwise the failure is only logged.
                if (!isTopFragment())
                {
                    LFLog.assertFail("NCCardLinkedOfferDetails", "Cannot show dialog, fragment is not on top");
                }
                else if (mAlertDialog != null && mAlertDialog.isShowing())
                {
                    LFLog.assertFail("NCCardLinkedOfferDetails", "Alert dialog is already showing"); //$NON-NLS-1$ //$NON-NLS-2$
                }
                else
                {
                    AlertDialogListener listener = new AlertDialogListener();
                    // The dialog is built for the specific reason and offer, together with the
                    // error message from the broker.
                    mAlertDialog = NCCardLinkedUIHelper.createActivateOfferFailedDialog(reason, offer, payload.errorMessage, getContext(), listener, listener);
                    mAlertDialog.show();
                }
                break;
            default:
                LFLog.assertFail("NCCardLinkedOfferDetails", "Unhandled enum: " + reason); //$NON-NLS-1$ //$NON-NLS-2$
                break;
        }
    }

    protected void cleanupFragments()
    {
        // Detaches the listeners and clears the child fragment fields without popping them. The
        // callers do this when the stack is already being unwound or the view is being destroyed.
        if (mLoginFragment != null)
        {
            mLoginFragment.setListener(null);
            mLoginFragment = null;
        }

        if (mRegisterFragment != null)
        {
            mRegisterFragment.setListener(null);
            mRegisterFragment = null;
        }

        if (mAddCardFragment != null)
        {
            mAddCardFragment.setListener(null);
            mAddCardFragment = null;
        }

        if (mUpdateTOSFragment != null)
        {
            mUpdateTOSFragment.setListener(null);
            mUpdateTOSFragment = null;
        }
    }

    protected void showAlertDialog(String title, String string)
    {
        // Shows a simple alert with one neutral OK button. It is refused while this fragment is
        // not on top or while the shared dialog is still showing.
        if(!isTopFragment())
        {
            LFLog.assertFail("NCCardLinkedOfferDetails", "Cannot show dialog, fragment is not on top");
        }
        else if (mAlertDialog != null && mAlertDialog.isShowing())
        {
            LFLog.assertFail("NCCardLinkedOfferDetails", "Alert dialog is already showing"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        else
        {
            AlertDialogListener listener = new AlertDialogListener();
            mAlertDialog = new AlertDialog.Builder(getContext())
                    .setTitle(title)
                    .setMessage(string)
                    .setNeutralButton(R.string.lu_dialog_button_ok, listener)
                    .create();

            // The same listener also clears the field when the dialog is dismissed by the back key
            // or a touch outside, not only when OK is pressed.
            mAlertDialog.setOnDismissListener(listener);
            mAlertDialog.show();
        }
    }

    protected void showLoginAlertDialog()
    {
        // Shows the login prompt through the UI helper. Its positive button pushes the login
        // fragment and its negative button closes the prompt.
        if(!isTopFragment())
        {
            LFLog.assertFail("NCCardLinkedOfferDetails", "Cannot show dialog, fragment is not on top");
        }
        else
        {
            if (mAlertDialog != null && mAlertDialog.isShowing())
            {
                LFLog.assertFail("NCCardLinkedOfferDetails", "Alert dialog is already showing"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            // Create the custom delegate
            LoginAlertDialogListener listenerDelegate = new LoginAlertDialogListener();

            // Then create the dialog via the UI helper class, passing in the delegate.
            mAlertDialog = NCCardLinkedUIHelper.createLoginAlertDialog(getContext(), listenerDelegate, listenerDelegate);
            // And show the dialog
            mAlertDialog.show();
        }
    }

    protected void showLinkCardAlertDialog()
    {
        // Shows the link-card prompt that appears when the session is set up but no cards are
        // linked. Its positive button pushes the add-card fragment.
        if(!isTopFragment())
        {
            LFLog.assertFail("NCCardLinkedOfferDetails", "Cannot show dialog, fragment is not on top");
        }
        else
        {
            if (mAlertDialog != null && mAlertDialog.isShowing())
            {
                LFLog.assertFail("NCCardLinkedOfferDetails", "Alert dialog is already showing"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            // Create the custom delegate
            LinkCardAlertDialogListener listenerDelegate = new LinkCardAlertDialogListener();

            // Then create the dialog via the UI helper class, passing in the delegate.
            mAlertDialog = NCCardLinkedUIHelper.createLinkCardAlertDialog(getContext(), listenerDelegate, listenerDelegate);
            // And show the dialog
            mAlertDialog.show();
        }
    }

    protected void showVerifyAccountAlertDialog()
    {
        // Shown to a logged-in user with no cached password. Its positive button opens the same
        // login fragment as the login prompt.
        if(!isTopFragment())
        {
            LFLog.assertFail("NCCardLinkedOfferDetails", "Cannot show dialog, fragment is not on top");
        }
        else
        {
            if (mAlertDialog != null && mAlertDialog.isShowing())
            {
                LFLog.assertFail("NCCardLinkedOfferDetails", "Alert dialog is already showing"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            // Create the custom delegate
            VerifyAccountAlertDialogListener listenerDelegate = new VerifyAccountAlertDialogListener();

            // Then create the dialog via the UI helper class, passing in the delegate.
            mAlertDialog = NCCardLinkedUIHelper.createVerifyAccountAlertDialog(getContext(), listenerDelegate, listenerDelegate);
            // And show the dialog
            mAlertDialog.show();
        }
    }

    protected void showNoNetworkAlertDialog()
    {
        // Shown when the network check fails in activateOfferIfAccountStatusPermits. Any button
        // closes it.
        if(!isTopFragment())
        {
            LFLog.assertFail("NCCardLinkedOfferDetails", "Cannot show dialog, fragment is not on top");
        }
        else if (mAlertDialog != null && mAlertDialog.isShowing())
        {
            LFLog.assertFail("NCCardLinkedOfferDetails", "Alert dialog is already showing"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        else
        {
            // Create the custom delegate
            NoNetworkAlertDialogListener listenerDelegate = new NoNetworkAlertDialogListener();

            // Then create the dialog via the UI helper class, passing in the delegate.
            mAlertDialog = NCCardLinkedUIHelper.createNetworkRequiredToAddOfferAlertDialog(getContext(), listenerDelegate, listenerDelegate);
            // And show the dialog
            mAlertDialog.show();
        }
    }

    /**
     * Serves the plain OK dialog from showAlertDialog. Only the neutral button is handled. Calling
     * dismiss also reaches onDismiss, and both paths clear the shared field.
     */
    private class AlertDialogListener implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener
    {
        // OnDismiss
        @Override
        public void onDismiss(DialogInterface dialog)
        {
            mAlertDialog = null;
        }

        // OnClick
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            if( which == DialogInterface.BUTTON_NEUTRAL )
            {
                if( mAlertDialog != null )
                {
                    mAlertDialog.dismiss();
                }

                mAlertDialog = null;
            }
        }
    }

    /**
     * Any button of the no-network dialog dismisses it and clears the shared field.
     */
    private class NoNetworkAlertDialogListener implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener
    {
        // OnDismiss
        @Override
        public void onDismiss(DialogInterface dialog)
        {
            mAlertDialog = null;
        }

        // OnClick
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            if( mAlertDialog != null )
            {
                mAlertDialog.dismiss();
                mAlertDialog = null;
            }
        }
    }

    /**
     * Handles the login prompt. Cancel dismisses it, and "log in" pushes the login fragment. The
     * shared field is cleared after every click, so a later prompt can take the slot.
     */
    private class LoginAlertDialogListener implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener
    {
        // OnDismiss
        @Override
        public void onDismiss(DialogInterface dialog)
        {
            mAlertDialog = null;
        }

        // OnClick
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            switch( which )
            {
                case DialogInterface.BUTTON_NEGATIVE: // cancel
                    mAlertDialog.dismiss();
                    break;
                case DialogInterface.BUTTON_POSITIVE: // log in
                    showLoginFragment();
                    break;
                default:
                    LFLog.assertFail("NCCardLinkedOfferDetails", "Unhandled alert dialog button: " + which); //$NON-NLS-1$ //$NON-NLS-2$
                    break;
            }

            mAlertDialog = null;
        }
    }

    /**
     * Handles the link-card prompt. Cancel dismisses it, and "add" pushes the add-card fragment.
     * The field is cleared after every click.
     */
    private class LinkCardAlertDialogListener implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener
    {
        // OnDismiss
        @Override
        public void onDismiss(DialogInterface dialog)
        {
            mAlertDialog = null;
        }

        // OnClick
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            switch( which )
            {
                case DialogInterface.BUTTON_NEGATIVE: // cancel
                    mAlertDialog.dismiss();
                    break;
                case DialogInterface.BUTTON_POSITIVE: // add
                    showLinkCardFragment();
                    break;
                default:
                    LFLog.assertFail("NCCardLinkedOfferDetails", "Unhandled alert dialog button: " + which); //$NON-NLS-1$ //$NON-NLS-2$
                    break;
            }

            mAlertDialog = null;
        }
    }

    /**
     * Handles the verify-account prompt with the same buttons and results as
     * LoginAlertDialogListener.
     */
    private class VerifyAccountAlertDialogListener implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener
    {
        // OnDismiss
        @Override
        public void onDismiss(DialogInterface dialog)
        {
            mAlertDialog = null;
        }

        // OnClick
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            switch( which )
            {
                case DialogInterface.BUTTON_NEGATIVE: // cancel
                    mAlertDialog.dismiss();
                    break;
                case DialogInterface.BUTTON_POSITIVE: // log in
                    showLoginFragment();
                    break;
                default:
                    LFLog.assertFail("NCCardLinkedOfferDetails", "Unhandled alert dialog button: " + which); //$NON-NLS-1$ //$NON-NLS-2$
                    break;
            }

            mAlertDialog = null;
        }
    }

    @Override
    public void onClick(View view)
    {
        // The share button and the action label are the only views wired to this listener. Each
        // view has a single id, so at most one branch runs per click.
        if (view.getId() == R.id.pod_button)
        {
            shareOffer();
        }

        if(view.getId() == R.id.pod_action_label)
        {
            activateOfferIfAccountStatusPermits();
        }
    }

    protected void boldPrefixText(TextView textView)
    {
        // Bolds the text from the start up to, but not including, the first colon. For example,
        // "Store Hours:\nMon 9-5" becomes bold "Store Hours" followed by plain text. Text without
        // a colon is left untouched.
        SpannableString formattedText = new SpannableString(textView.getText());
        int colonIndex = textView.getText().toString().indexOf(':');

        if (colonIndex >= 0)
        {
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            formattedText.setSpan(boldSpan, 0, colonIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(formattedText);
        }
    }

    @Override
    public void onOffersChanged(LBCardLinkedOffersDataBroker dataBroker, LBCardLinkedOffersReason reason,
                       LBCardLinkedOffersDataBroker.ListenerPayload payload)
    {
        // The reason is logged only at verbose logging level 2, with the name of the calling
        // method.
        if (LFLog.isLogging(2))
        {
            LFLog.v("NCCardLinkedOfferDetails", LFReflectionUtils.getQualifiedCallingMethodName( this ) + ": reason=" + reason);
        }

        // The offer models are reloaded before the switch, so getOffersByState below reads the
        // broker's updated lists.
        mDataBroker.setupOfferModels();

        switch (reason)
        {
            case ACTIVATE_OFFER_SUCCESS:
                // The progress view is dismissed only when the broker is idle and this fragment is
                // on top. This happens even when the activation was not started here.
                if (!mDataBroker.isBrokerNetworkActivityInProgress() && isTopFragment())
                {
                    LBUIUtils.dismissProgressView();
                }

                // Only an activation started from this screen is finished here. Otherwise the
                // broker's update just reloads the models.
                if (mActivateOfferInProgress)
                {
                    mActivateOfferInProgress = false;
                    // A missing payload, or a payload that is not an offer, gives a null activated
                    // offer. Completion tracking still runs with the current offer.
                    LFCardLinkedOfferModel activatedOffer = payload != null && payload.payload instanceof LFCardLinkedOfferModel ? (LFCardLinkedOfferModel) payload.payload : null;
                    String offerId = activatedOffer != null ? activatedOffer.getOfferId() : null;

                    LFCardLinkedOfferModel currentOffer = getOffer();
                    // The new state is copied onto the displayed offer only when the offer ids
                    // match, and the pod is then redrawn. For example, an ACTIVATED result for the
                    // same id turns the row into "added to card" and removes its click listener.
                    if( activatedOffer != null && TextUtils.equals(offerId, currentOffer.getOfferId()))
                    {
                        currentOffer.setOfferState(activatedOffer.getOfferState());
                        updateOfferPod();
                    }

                    NCTrackingUtils.trackCardLinkedActivateOfferCompleted(currentOffer);

                    String merchantName = "";

                    if ( (activatedOffer != null) && (activatedOffer.getMerchant() != null) && (activatedOffer.getMerchant().getMerchantName() != null) )
                    {
                        merchantName = LBAnalyticsManager.cleanupAnalyticString(activatedOffer.getMerchant().getMerchantName(), false);
                    }

                    // Two analytics events are recorded. The first carries only the offer source,
                    // and the second also carries the cleaned merchant name.
                    Map<String, String> activateCouponDetails = LFMapUtils.mapOf(new String[]{"offerSource"}, new String[]{"detail"}); //$NON-NLS-1$ //$NON-NLS-2$
                    Map<String, String> clipCouponDetails = LFMapUtils.mapOf(new String[]{"merchant", "offerSource"}, new String[]{merchantName, "detail"});

                    LBAnalyticsManager.getInstance().recordEvent("cliq.Act.clip", activateCouponDetails, "merchant");
                    LBAnalyticsManager.getInstance().recordEvent("cliq.Clip.activate", clipCouponDetails, "merchant");

                    LBKahunaManager kahunaManager = LBKahunaManager.getInstance();
                    kahunaManager.trackEvent("add_cliq_offer");

                    // Every offer the broker now lists as ACTIVATED is copied into an array for
                    // the "cliq_offers_in_cart" attribute. An empty list gives a zero-length
                    // array.
                    List<LFCardLinkedOfferModel> activatedOffers = mDataBroker.getOffersByState(LFCardLinkedOfferModel.OfferState.ACTIVATED);
                    LFBaseOfferModel[] activatedOffersArray = new LFBaseOfferModel[activatedOffers.size()];
                    activatedOffers.toArray(activatedOffersArray);

                    kahunaManager.setUserAttributesForOffers(activatedOffersArray, "cliq_offers_in_cart");

                    // The attribute name prefers the merchant name, then the offer's short
                    // description, and otherwise stays empty. It is cleaned before use.
                    String offerName = "";
                    if ( (activatedOffer != null) && (activatedOffer.getMerchant() != null) && (activatedOffer.getMerchant().getMerchantName() != null) )
                    {
                        offerName = activatedOffer.getMerchant().getMerchantName();
                    }
                    else if( activatedOffer != null )
                    {
                        offerName = activatedOffer.getShortDescription();
                    }

                    offerName = LBAnalyticsManager.cleanupAnalyticString(offerName, false);

                    kahunaManager.setUserAttributesForOffer(activatedOffer, offerName, "last_cliq_offer_added", null);
                }
                break;
            case ACTIVATE_OFFER_FAILED_CARD_REGISTERED_WITH_DIFFERENT_USER: // fallthrough
            case ACTIVATE_OFFER_FAILED_OFFER_ON_CARD_WITH_DIFFERENT_PLATFORM: // fallthrough
            case ACTIVATE_OFFER_FAILED_UNKNOWN: // fallthrough
            case ACTIVATE_OFFER_FAILED_NO_CARD: // fallthrough
            case ACTIVATE_OFFER_FAILED_INVALID_OFFER: // fallthrough
            case ACTIVATE_OFFER_FAILED_CARD_NOT_ELIGIBLE: // fallthrough
            case ACTIVATE_OFFER_FAILED_SERVER_ERROR: // fallthrough
            case ACTIVATE_OFFER_FAILED_SESSION_CHANGED:
                // As with success, a failure is handled only for an activation started here. The
                // flag is cleared before the dialog so that later broker events cannot handle the
                // same failure twice.
                if ( mActivateOfferInProgress )
                {
                    mActivateOfferInProgress = false;

                    if (!mDataBroker.isBrokerNetworkActivityInProgress() && isTopFragment())
                    {
                        LBUIUtils.dismissProgressView();
                    }

                    handleActivateOfferFailed(reason, payload);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onOffersNotChanged(LBCardLinkedOffersDataBroker dataBroker, LBCardLinkedOffersReason reason,
                          LBCardLinkedOffersDataBroker.ListenerPayload payload)
    {
        if (LFLog.isLogging(2))
        {
            LFLog.v("NCCardLinkedOfferDetails", LFReflectionUtils.getQualifiedCallingMethodName( this ) + ": reason=" + reason);
        }

        // The progress view is dismissed on every unchanged result while the broker is idle and
        // this fragment is on top. mActivateOfferInProgress is not checked or cleared here.
        if (!mDataBroker.isBrokerNetworkActivityInProgress() && isTopFragment())
        {
            LBUIUtils.dismissProgressView();
        }

        // Activation failures reported as unchanged go to the same failure handling, whether or
        // not an activation was started from this screen.
        switch (reason)
        {
            case ACTIVATE_OFFER_FAILED_CARD_REGISTERED_WITH_DIFFERENT_USER: // fallthrough
            case ACTIVATE_OFFER_FAILED_OFFER_ON_CARD_WITH_DIFFERENT_PLATFORM: // fallthrough
            case ACTIVATE_OFFER_FAILED_UNKNOWN: // fallthrough
            case ACTIVATE_OFFER_FAILED_NO_CARD: // fallthrough
            case ACTIVATE_OFFER_FAILED_INVALID_OFFER: // fallthrough
            case ACTIVATE_OFFER_FAILED_CARD_NOT_ELIGIBLE: // fallthrough
            case ACTIVATE_OFFER_FAILED_SERVER_ERROR: // fallthrough
            case ACTIVATE_OFFER_FAILED_SESSION_CHANGED:
                handleActivateOfferFailed(reason, payload);
                break;
            default:
                break;
        }
    }

    /**
     * Updates to redeemed offers do not affect this screen and are ignored.
     */
    @Override
    public void onRedeemedOffersChanged(LBCardLinkedOffersDataBroker dataBroker, LBCardLinkedOffersReason reason, LBCardLinkedOffersDataBroker.ListenerPayload payload)
    {
    }

    @Override
    public void onRedeemedOffersNotChanged(LBCardLinkedOffersDataBroker dataBroker, LBCardLinkedOffersReason reason, LBCardLinkedOffersDataBroker.ListenerPayload payload)
    {
    }

    @Override
    public void onUserCardChanged(LBCardLinkedOffersDataBroker dataBroker, LBCardLinkedOffersReason reason,
                        LBCardLinkedOffersDataBroker.ListenerPayload payload)
    {
        if (LFLog.isLogging(2))
        {
            LFLog.v("NCCardLinkedOfferDetails", LFReflectionUtils.getQualifiedCallingMethodName( this ) + ": reason=" + reason);
        }

        // Regardless of the reason, act on the latest card state.
        refreshUserCards();
    }

    @Override
    public void onUserCardNotChanged(LBCardLinkedOffersDataBroker dataBroker, LBCardLinkedOffersReason reason,
                            LBCardLinkedOffersDataBroker.ListenerPayload payload)
    {
    }


    @Override
    public void onSessionStatusChanged(LBCardLinkedOffersDataBroker dataBroker, LBCardLinkedOffersReason reason, LFUserAccountModel userAccount)
    {
        if (LFLog.isLogging(2))
        {
            LFLog.v("NCCardLinkedOfferDetails", LFReflectionUtils.getQualifiedCallingMethodName( this ) + ": reason=" + reason);
        }

        // The session status is reloaded before the retry, so later checks read the new value. The
        // retry calls activateOffer directly and does not check the card count again.
        mDataBroker.setupSessionStatus();

        // Reattempt to activate the offer if we were doing so.
        if ( mActivateOfferInProgress )
        {
            activateOffer();
        }
    }

    @Override
    public void onSessionStatusNotChanged(LBCardLinkedOffersDataBroker dataBroker, LBCardLinkedOffersReason reason, String errorMessage)
    {
        if (LFLog.isLogging(2))
        {
            LFLog.v("NCCardLinkedOfferDetails", LFReflectionUtils.getQualifiedCallingMethodName( this ) + ": reason=" + reason);
        }

        // A failed session request ends the pending activation. The generic server-or-unknown
        // error is shown under the default title from showOfferNotActivatedAlert, and the broker's
        // error message is not used.
        if (mActivateOfferInProgress)
        {
            mActivateOfferInProgress = false;

            if (!mDataBroker.isBrokerNetworkActivityInProgress())
            {
                LBUIUtils.dismissProgressView();
            }

            showOfferNotActivatedAlert(null, getContext().getString(R.string.nc_cardlinked_offers_gallery_oldschool_fragment_error_server_or_unknown));
        }
    }

    /**
     * Terms update results from the broker are ignored here. The terms flow is driven by the major
     * terms dialog and fragment instead.
     */
    @Override
    public void onTOSUpdate(LBCardLinkedOffersDataBroker dataBroker, LBCardLinkedOffersReason reason, LBCardLinkedOffersDataBroker.ListenerPayload payload)
    {
    }

    @Override
    public void onTOSUpdateFailed(LBCardLinkedOffersDataBroker dataBroker, LBCardLinkedOffersReason reason, LBCardLinkedOffersDataBroker.ListenerPayload payload){
    }

    /**
     * Waits for the image cache's ready event. Events that arrive while the fragment is detached,
     * or that are for another URL, are ignored.
     */
    private class ImageLoadedListener implements LMEventManager.LMEventListener
    {
        @Override
        public void onEvent(String type, Map<String, Object> data)
        {
            if (isAdded())
            {
                // The event data holds the image's URL and bitmap under the image cache manager's
                // keys.
                String imageUrl = (String) data.get("LMImageCacheManagerImageURL");

                LFCardLinkedOfferModel offer = getOffer();
                String offerImageUrl = getOfferImageUrl(offer);

                // The URL is recomputed from the current offer, so an image that finishes after
                // the offer changed is not shown. After a match, the listener unregisters itself.
                if ( TextUtils.equals(imageUrl, offerImageUrl) )
                {
                    mPodImageView.setImageBitmap( ( Bitmap ) data.get("LMImageCacheManagerImageObject") );
                    LMManagerFactory factory = LMManagerFactory.getInstance();
                    LMEventManager eventManager = factory.getEventManager();
                    eventManager.unregister("LMImageCacheManagerImageReady", this);
                }
            }
        }
    }
}
