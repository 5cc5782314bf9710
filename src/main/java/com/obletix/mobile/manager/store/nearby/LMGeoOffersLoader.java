package com.obletix.mobile.manager.store.nearby;

import android.text.TextUtils;
import android.util.Log;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.loader.LFLoader;
import com.obletix.mobile.foundation.model.LFError;
import com.obletix.mobile.foundation.model.account.LFUserAccountModel;
import com.obletix.mobile.foundation.model.cardlinkedoffer.LFCardLinkedOfferModel;
import com.obletix.mobile.foundation.model.couponcodes.LFCouponCodeModel;
import com.obletix.mobile.foundation.model.location.LFAddressModel;
import com.obletix.mobile.foundation.model.location.LFLocation;
import com.obletix.mobile.foundation.model.store.LFBusinessHourModel;
import com.obletix.mobile.foundation.model.store.LFStoreOfferModel;
import com.obletix.mobile.foundation.model.store.LFWeeklyBusinessHourModel;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;
import com.obletix.mobile.manager.shared.loader.LMCPRLoader;
import com.obletix.mobile.manager.store.nearby.jsonbinding.LMGeoOffersBinding;
import com.obletix.mobile.manager.store.nearby.jsonbinding.LMGeoOffersCardLinkedOfferJsonBinding;
import com.obletix.mobile.manager.store.nearby.jsonbinding.LMGeoOffersCouponCodesBinding;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Geo Offers Loader request Geofences and Offers around the location provided.
 */
public class LMGeoOffersLoader extends LMCPRLoader<List<LFStoreOfferModel>> {

    /**
     * Compared with response_code inside the JSON body, which is separate from the HTTP status.
     */
    public static final String RESPONSE_CODE_SUCCESS = "1000";
    /**
     * Any max of zero or less leaves the max query parameter out.
     */
    public static final int MAX_PARAM_NOT_SPECIFIED = 0;

    public static final String QUERY_PARAM_KEY_LATITUDE = "lat";
    public static final String QUERY_PARAM_KEY_LONGITUDE = "lng";
    public static final String QUERY_PARAM_KEY_USER_ID = "user_id";
    public static final String QUERY_PARAM_KEY_MAX = "max";

    /**
     * SimpleDateFormat is not thread-safe, and this one instance serves every parseBusinessHours
     * call, so a loader must post-process one response at a time. It parses in the device's
     * default time zone.
     */
    SimpleDateFormat mBusinessHourOfDayMinuteFormatter = new SimpleDateFormat("HH:mm");

    /**
     * Constructor
     *
     * @param appConfig     Configuration manager that provides configuration parameters
     *                      for this request
     * @param deviceManager         device manager passed to the CPR loader
     * @param applicationManager    application manager passed to the CPR loader
     */
    public LMGeoOffersLoader(final LMConfigurationManager appConfig,
                             final LMDeviceManager deviceManager,
                             final LMApplicationManager applicationManager) {
        super(LMGeoOffersBinding.class, appConfig, deviceManager, applicationManager);
    }

    /**
     * Request all stores and offers around the address.
     *
     * @param address           address which to request stores and offers nearby
     * @param userAccountModel  optional user account model to identify for which user the offers
     *                          will be returned
     * @param maxGeoFences      optional max number of geofences to return
     * @return returns whether the request was formed correctly or not
     */
    public boolean formGeoOffersRequest(final LFAddressModel address,
                                        final LFUserAccountModel userAccountModel,
                                        final int maxGeoFences) {
        // Both null checks report through assertFail and return false instead of throwing.
        boolean isLoadRequestFormed = false;
        if (address == null) {
            LFLog.assertFail("LFLoader", "formGeoOffersRequest address shouldn't be null");
        } else {
            final LFLocation location = address.getLocation();
            if (location == null) {
                LFLog.assertFail("LFLoader",
                        "formGeoOffersRequest address location shouldn't be null");
            } else {
                final double lat = location.getLatitude();
                final double lon = location.getLongitude();
                isLoadRequestFormed = formGeoOffersRequest(
                                        lat,
                                        lon,
                                        userAccountModel,
                                        maxGeoFences
                );
            }
        }

        return isLoadRequestFormed;
    }

    /**
     * Request all stores and offers around the lat/lon position.
     *
     * @param latitude          latitude position to request stores and offers around
     * @param longitude         longitude position to request stores and offers around
     * @param userAccountModel  optional user account model to identify for which user the offers
     *                       will be returned
     * @param maxGeofenceCount  optional param to set the max number of
     *                          geofences (retailers) to return
     * @return whether the request was formed correctly or not
     */
    public boolean formGeoOffersRequest(final double latitude,
                                        final double longitude,
                                        final LFUserAccountModel userAccountModel,
                                        final int maxGeofenceCount) {

        // add query param lat and lon
        final Map<String, String> queryParams = new HashMap<String, String>();
        // String.valueOf writes 40.7 as "40.7", but magnitudes below 0.001 use exponent form, e.g.
        // 1.0E-4.
        queryParams.put(QUERY_PARAM_KEY_LATITUDE, String.valueOf(latitude));
        queryParams.put(QUERY_PARAM_KEY_LONGITUDE, String.valueOf(longitude));

        // add optional user-id if provided
        if (userAccountModel != null) {
            final String userId = userAccountModel.getUserId();
            // A null or empty user id leaves user_id out, the same as passing no account.
            if (!TextUtils.isEmpty(userId)) {
                queryParams.put(QUERY_PARAM_KEY_USER_ID, userId);
            }
        }

        // add optional max param
        if (maxGeofenceCount > 0) {
            queryParams.put(QUERY_PARAM_KEY_MAX, String.valueOf(maxGeofenceCount));
        }


        // define offer path
        final String offersFunc = "offers";

        // define data type
        final String path = "/geofences";

        // Sent as the "offers" function on the "/geofences" path with the query parameters
        // gathered above.
        return formCPRRequest(offersFunc, path, queryParams);
    }

    @Override
    protected List<LFStoreOfferModel> postProcessData(final Object instance,
                                                      final LFError errorOut)
                                                            throws LFLoader.LFLoaderException {
        List<LFStoreOfferModel> storeOfferModels = null;

        // The HTTP status is checked before the body. Any status other than 200 fails, even if a
        // body was parsed.
        if (mResponse.getResponseCode() != HttpURLConnection.HTTP_OK) {
            Log.e("LFLoader", "LMGeoOffersLoader non-200 response code");
            errorOut.setPayload(Boolean.FALSE);
            return storeOfferModels;
        }

        // verify instance
        if (instance == null || !(instance instanceof LMGeoOffersBinding)) {
            errorOut.setPayload(Boolean.FALSE);
            Log.e("LFLoader", "LMGeoOffersLoader invalid data " + instance);
            return storeOfferModels;
        }

        final LMGeoOffersBinding geoOffers = (LMGeoOffersBinding) instance;

        // make sure the response code marks success
        if (!RESPONSE_CODE_SUCCESS.equals(geoOffers.response_code)) {
            errorOut.setPayload(Boolean.FALSE);
            Log.e("LFLoader", "LMGeoOffersLoader response_code non success " +
                                    geoOffers.response_code);
            return storeOfferModels;
        }

        // get the stores
        final LMGeoOffersBinding.Stores[] stores = geoOffers.stores;
        // A missing stores array is a failure. An empty one yields an empty list with no error
        // set.
        if (stores == null) {
            errorOut.setPayload(Boolean.FALSE);
            Log.e("LFLoader", "LMGeoOffersLoader no stores returned " + geoOffers);
            return storeOfferModels;
        }

        // Read once and passed to each card-linked offer conversion.
        final LMConfigurationManager configManager = getAppConfigurationManager();

        // Capacity is only an upper bound, because stores without offers are skipped below.
        storeOfferModels =  new ArrayList<LFStoreOfferModel>(stores.length);
        for (final LMGeoOffersBinding.Stores store : stores) {

            // skip a store that has no offers
            if (store.offers == null || (store.offers.CLiQ == null && store.offers.Codes == null)) {
                continue;
            }

            final LFLocation location = new LFLocation();
            location.setLatitude(store.latitude);
            location.setLongitude(store.longitude);
            final LFAddressModel addr = new LFAddressModel(location);
            addr.setStreet(store.address);
            addr.setCity(store.locality);
            addr.setPostalCode(store.postcode);
            addr.setState(store.region);
            addr.setCountry(store.country);

            // create the store model and populate
            final LFStoreOfferModel storeOfferModel = new LFStoreOfferModel();
            storeOfferModel.setStoreId(store.factual_id);
            storeOfferModel.setAddress(addr);
            storeOfferModel.setName(store.name);
            storeOfferModel.setDisplayName(store.display_name);
            storeOfferModel.setPhoneNumber(store.tel);
            storeOfferModel.setStoreEmailAddress(store.email);
            storeOfferModel.setStoreWebsite(store.website);
            storeOfferModel.setDistanceToStore(store.distance);
            storeOfferModel.setGroupId(store.group_id);

            // setup business hour models
            if (store.hours != null) {

                // setup the weekly business hour model
                final LFWeeklyBusinessHourModel weeklyBusinessHourModel
                                = new LFWeeklyBusinessHourModel();
                // The model is attached before it is filled, so days with null hours stay empty in
                // it.
                storeOfferModel.setBusinessHours(weeklyBusinessHourModel);

                // populate weekly business hour model by format business hours
                // for each day of the week (0 = monday ... 6 = sunday)
                if (store.hours.monday != null) {
                    // Day indexes run from 0 for Monday to 6 for Sunday.
                    parseBusinessHours(weeklyBusinessHourModel,
                            store.hours.monday, 0);
                }
                if (store.hours.tuesday != null) {
                    parseBusinessHours(weeklyBusinessHourModel,
                            store.hours.tuesday, 1);
                }
                if (store.hours.wednesday != null) {
                    parseBusinessHours(weeklyBusinessHourModel,
                            store.hours.wednesday, 2);
                }
                if (store.hours.thursday != null) {
                    parseBusinessHours(weeklyBusinessHourModel,
                            store.hours.thursday, 3);
                }
                if (store.hours.friday != null) {
                    parseBusinessHours(weeklyBusinessHourModel,
                            store.hours.friday, 4);
                }
                if (store.hours.saturday != null) {
                    parseBusinessHours(weeklyBusinessHourModel,
                            store.hours.saturday, 5);
                }
                if (store.hours.sunday != null) {
                    parseBusinessHours(weeklyBusinessHourModel,
                            store.hours.sunday, 6);
                }

            } else {
                // just null the model if there are no hours provided
                storeOfferModel.setBusinessHours(null);
            }

            if (store.offers.Codes != null) {
                final List<LFCouponCodeModel> couponCodeModels =
                                LMGeoOffersCouponCodesBinding.convertToModel(store.offers.Codes);
                // A null result from the converter adds nothing, but the store is still kept.
                if (couponCodeModels != null) {
                    storeOfferModel.getCouponCodeModels().addAll(couponCodeModels);
                }
            }

            if (store.offers.CLiQ != null) {
                final List<LFCardLinkedOfferModel> cardLinkedOfferModels =
                                LMGeoOffersCardLinkedOfferJsonBinding.convertToCardLinkedOfferModel(
                                                                        store.offers.CLiQ,
                                                                        configManager);
                if (cardLinkedOfferModels != null) {
                    storeOfferModel.getCardlinkedOffers().addAll(cardLinkedOfferModels);
                }
            }

            storeOfferModels.add(storeOfferModel);
        }

        return storeOfferModels;
    }

    /**
     * extract the business hours parsed from the raw business start and end hours
     * @param weeklyHour    weekly model to add the parsed hours to
     * @param hours         pairs of "HH:mm" start and end times
     * @param dayOfWeek     day of the week index in the weekly model
     */
    protected void parseBusinessHours(final LFWeeklyBusinessHourModel weeklyHour,
                                      final String[][] hours,
                                      final int dayOfWeek) {
        // A day may carry several pairs, and each becomes its own LFBusinessHourModel on that day.
        // A bad pair is skipped alone, so the day keeps its other ranges.
        for (String[] hourPair : hours) {
            // there should be a pair of values
            if (hourPair == null || hourPair.length != 2) {
                continue;
            }

            try {
                // convert the start and end times to date objects that
                // are indifferent of the day
                final Date start = mBusinessHourOfDayMinuteFormatter.parse(hourPair[0]);
                final Date end = mBusinessHourOfDayMinuteFormatter.parse(hourPair[1]);

                // get the time since the date object as epoch time in seconds
                long startSecOfDay = start.getTime() / 1000;
                long endSecOfDay = end.getTime() / 1000;

                // create and populate the business hour model with the day's hours
                final LFBusinessHourModel businessHourModel =
                        new LFBusinessHourModel(startSecOfDay, endSecOfDay);
                weeklyHour.addBusinessHourToDayOfWeek(dayOfWeek, businessHourModel);

            } catch (ParseException e) {
                // A parse failure is only printed. No error reaches the caller or errorOut.
                e.printStackTrace();
            }
        }
    }

}
