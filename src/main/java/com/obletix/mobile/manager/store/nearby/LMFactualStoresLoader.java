package com.obletix.mobile.manager.store.nearby;

import android.net.Uri;
import android.text.TextUtils;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.loader.LFHttpUrlRequest;
import com.obletix.mobile.foundation.model.LFError;
import com.obletix.mobile.foundation.model.cardlinkedoffer.LFCardLinkedOfferModel;
import com.obletix.mobile.foundation.model.location.LFAddressModel;
import com.obletix.mobile.foundation.model.location.LFLocation;
import com.obletix.mobile.foundation.model.retail.LFMerchantModel;
import com.obletix.mobile.foundation.model.store.LFStoreOfferModel;
import com.obletix.mobile.foundation.util.LFJsonUtils;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.store.nearby.jsonbinding.CircleParamBinding;
import com.obletix.mobile.manager.store.nearby.jsonbinding.LMFactualPlacesBinding;
import com.obletix.mobile.manager.store.nearby.jsonbinding.NameEqualsBinding;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Loader to get results from the Factual API
 */
public class LMFactualStoresLoader extends LMNearbyStoresLoader {

    /**
     * default search radius of 10km
     */
    private static final int FACTUAL_STORES_LOADER_DEFAULT_RADIUS_IN_METERS = 10000;

    /**
     * Despite its name this is the default result count. It is used when the caller passes a limit
     * of zero or less.
     */
    private static final int FACTUAL_STORES_LOADER_DEFAULT_RADIUS_LIMIT = 20;

    /**
     * Factual data path to get places in the US
     */
    public static final String FACTUAL_PLACES_US_PATH = "/t/places-us";

    /**
     * Shared by every loader instance and every load. Each store in a parsed response takes the
     * next value, so mock offer ids keep rising across loads instead of restarting per response.
     */
    public static volatile int sUniqueOfferIdIndex = 0;

    /**
     * Configuration manager that provides configuration parameters for this request
     */
    protected LMConfigurationManager mConfigManager;

    /**
     * Constructor
     *
     * @param configManager     instance of {@link LMConfigurationManager} containing the
     *                          server configuration
     */
    public LMFactualStoresLoader(final LMConfigurationManager configManager) {
        // Parsed responses arrive as LMFactualPlacesBinding, which postProcessData casts to.
        super(LMFactualPlacesBinding.class);
        // Checked here because the config manager is read without a null check whenever a request
        // is formed.
        Validate.notNull(configManager, "<configManager> cannot be null!");
        mConfigManager = configManager;
    }

    /**
     * Returns false when the address is null, the base URL is not configured or the built URL is
     * malformed. Otherwise it returns the result of formRequestWithURLRequest.
     */
    @Override
    public boolean formRequestForStores(final List<String> storeNames,
                                        final LFAddressModel location,
                                        final double distance,
                                        final int limit) {

        if (location == null) {
            return false;
        }

        // Any distance that is not positive falls back to the 10000 m default, including zero,
        // negative values or NaN.
        final double radiusInMeters = (distance > 0) ? distance :
                        FACTUAL_STORES_LOADER_DEFAULT_RADIUS_IN_METERS;

        final int limitPlaces = (limit > 0) ? limit :
                        FACTUAL_STORES_LOADER_DEFAULT_RADIUS_LIMIT;

        // get base uri
        final Uri baseUri = getFactualUri(FACTUAL_PLACES_US_PATH);
        // Null means the base URL key is missing or empty in configuration, so no request is
        // formed.
        if (baseUri == null) {
            LFLog.assertFail("LFLoader",
                    "LMFactualStoresLoader form request failed: " +
                            "base URL + path returned null");
            return false;
        }

        // get values from config manager
        final String factualOAuthKey = getConfigurationManager().
                getStringValueForKey("api.config.factual.oauth.key");

        // add geo
        final Uri.Builder uriBuilder = baseUri.buildUpon();
        final String geoQueryParam = getGeoFilterWithLatitude(location.getLocation().getLatitude(),
                                                              location.getLocation().getLongitude(),
                                                              radiusInMeters
        );
        uriBuilder.appendQueryParameter("geo", geoQueryParam);

        // add result limit
        uriBuilder.appendQueryParameter("limit",
                String.valueOf(limitPlaces)
        );

        // add filter to include only stores with the names provided
        if (storeNames != null && storeNames.size() > 0) {
            // The filter is only sent when at least one name is given. With none, every place in
            // the circle can come back, up to the limit.
            final String filterQueryParam = getOrFilterForStores(storeNames);
            uriBuilder.appendQueryParameter("filters", filterQueryParam);
        }

        // add oauth key
        uriBuilder.appendQueryParameter("KEY", factualOAuthKey);

        // build uri and create url
        final Uri uri = uriBuilder.build();
        final String uriStr = uri.toString();
        // create HTTP URL request
        URL url;
        try {
            // The Android Uri is converted because LFHttpUrlRequest is built from a java.net.URL.
            url = new URL(uriStr);
        } catch (MalformedURLException e) {
            // the full url carries the oauth key, so only the base uri is logged
            LFLog.assertFail("LFLoader",
                "LMFactualStoresLoader failed: Cannot create URL for base uri: " + baseUri, e);
            return false;
        }

        final LFHttpUrlRequest urlRequest = new LFHttpUrlRequest(url);
        urlRequest.setRequestMethod("GET");

        return formRequestWithURLRequest(urlRequest);
    }

    /**
     * @param storeNames    A list of string names to filter by
     * @return A string which specifies an "or" filter clause for stores that match the
     *         list of store names
     */
    protected String getOrFilterForStores(final List<String> storeNames) {
        // Stays null for an empty list. formRequestForStores only calls this with at least one
        // name.
        String jsonString = null;

        // get each name into a json object
        final Collection<NameEqualsBinding> nameConstraints = new ArrayList<NameEqualsBinding>();
        for (final String storeName : storeNames) {
            final NameEqualsBinding nameConstraint = new NameEqualsBinding(storeName);
            nameConstraints.add(nameConstraint);
        }

        // add each to the json string
        if (nameConstraints.size() > 0) {
            // Two names give {"$or":[n1,n2]}, where n1 and n2 are the JSON of each
            // NameEqualsBinding in list order.
            final String jsonFormat = "{\"$or\":%s}";
            final String nameContraintsJson = LFJsonUtils.toJSON(nameConstraints);
            jsonString = String.format(jsonFormat, nameContraintsJson);
        }

        return jsonString;
    }

    /**
     * Get the factual geo query parameter string value with the given latitude
     *
     * @param   latitude            latitude position to search around
     * @param   longitude           longitude position to search around
     * @param   radiusInMeters      search radius around the position provided
     *
     * @return  geo query parameter value
     */
    protected String getGeoFilterWithLatitude(final double latitude,
                                              final double longitude,
                                              final double radiusInMeters) {

        final CircleParamBinding circleParam = new CircleParamBinding(latitude,
                    longitude,
                    radiusInMeters
                );
        return LFJsonUtils.toJSON(circleParam);
    }

    /**
     * Get the Factual URI for the entry point of the Factual API
     *
     * @param   path    the path to specify the factual collection,
     *                  e.g. "/t/places-us"
     *
     * @return  the factual URI or null if it cannot be retrieved
     */
    protected Uri getFactualUri(final String path) {
        Uri uri = null;

        final String baseUrl = getConfigurationManager()
                .getStringValueForKey("servers.factual.base.url");

        if (!TextUtils.isEmpty(baseUrl)) {
            // Plain concatenation, so a base URL ending in "/" yields a double slash before the
            // path.
            uri = Uri.parse(baseUrl + path);
        }

        return uri;
    }

    /**
     * Retrieve a reference to the configuration manager
     *
     * @return configuration manager instance
     */
    protected LMConfigurationManager getConfigurationManager() {
        return mConfigManager;
    }

    /**
     * A null parse result, a missing response object or a missing data array each return null with
     * payload FALSE. An empty data array returns an empty list and leaves the error untouched.
     */
    @Override
    protected List<LFStoreOfferModel> postProcessData(final Object instance,
                                                      final LFError errorOut)
                                                      throws Exception {
        List<LFStoreOfferModel> offerModels = null;
        if (instance == null) {
            errorOut.setPayload(Boolean.FALSE);
            return offerModels;
        }

        final LMFactualPlacesBinding factualPlaces = (LMFactualPlacesBinding) instance;
        final LMFactualPlacesBinding.Response response = factualPlaces.response;
        if (response == null) {
            errorOut.setPayload(Boolean.FALSE);
            return offerModels;
        }

        final LMFactualPlacesBinding.Store[] stores = response.data;
        if (stores == null) {
            errorOut.setPayload(Boolean.FALSE);
            return offerModels;
        }

        // setup place models
        offerModels = new ArrayList<LFStoreOfferModel>(stores.length);
        for (final LMFactualPlacesBinding.Store store : stores) {
            final LFLocation location = new LFLocation();
            location.setLatitude(store.latitude);
            location.setLongitude(store.longitude);
            final LFAddressModel addr = new LFAddressModel(location);
            addr.setStreet(store.address);
            addr.setPostalCode(store.postcode);
            addr.setState(store.region);

            final LFStoreOfferModel offerModel = new LFStoreOfferModel();
            offerModel.setAddress(addr);
            offerModel.setName(store.name);
            offerModel.setPhoneNumber(store.tel);

            // attach a mock card-linked offer to each store
            final LFCardLinkedOfferModel cpo = createMockOffer(getMockUniqueOfferId(), store.name);
            // Every store gets exactly one mock card-linked offer, with the store name as its
            // merchant.
            offerModel.getCardlinkedOffers().add(cpo);

            offerModels.add(offerModel);
        }

        return offerModels;
    }

    /**
     * Post-increment, so the first id handed out is "0", then "1", and so on.
     */
    private String getMockUniqueOfferId() {
        return String.valueOf(sUniqueOfferIdIndex++);
    }

    private LFCardLinkedOfferModel createMockOffer(final String offerId, final String merchantName) {
        final LFCardLinkedOfferModel cpo = new LFCardLinkedOfferModel();
        cpo.setOfferId(offerId);
        cpo.setShortDescription("Test offer " + offerId);
        cpo.setLongDescription("Long desc");
        cpo.setOfferState(LFCardLinkedOfferModel.OfferState.AVAILABLE);

        final LFMerchantModel merchantModel = new LFMerchantModel();
        merchantModel.setMerchantName(merchantName);
        cpo.setMerchant(merchantModel);

        return cpo;
    }
}
