/*
 * Forms venue search requests around a latitude and longitude and turns the parsed reply into
 * store models. formVenueSearchRequest puts the location under "ll", merges any OptionalParams and
 * hands the map to the inherited formVenueRequest with the search path. The constructor makes the
 * JSON parse into LMFourSquareVenueResponseModel, which postProcessData then maps venue by venue
 * into LFStoreModel objects.
 */
package com.obletix.mobile.manager.store.foursquare;

import android.text.TextUtils;

import com.obletix.mobile.foundation.loader.LFLoader;
import com.obletix.mobile.foundation.model.LFError;
import com.obletix.mobile.foundation.model.location.LFAddressModel;
import com.obletix.mobile.foundation.model.location.LFLocation;
import com.obletix.mobile.foundation.model.store.LFStoreModel;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.config.LMConfigurationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LMFourSquareVenueSearchLoader extends LMFourSquareVenueLoader<List<LFStoreModel>> {
    public static final String VENUE_SEARCH_API_PATH = "/search";

    public static final String PARAM_LOCATION                = "ll";
    public static final String PARAM_LOCATION_RADIUS         = "radius";
    public static final String PARAM_RESULT_LIMIT            = "limit";
    public static final String PARAM_CATEGORY_ID             = "categoryId";
    public static final String PARAM_SEARCH_TERM             = "query";


    public LMFourSquareVenueSearchLoader(LMConfigurationManager configurationManager)
    {
        super(LMFourSquareVenueJSONBinding.LMFourSquareVenueResponseModel.class, configurationManager);
    }

    public boolean formVenueSearchRequest(final LFLocation location, final OptionalParams optional_params) {
        // A null location throws IllegalArgumentException from the commons-lang Validate check.
        Validate.notNull( location, "<Location> must be supplied!");

        Map<String, String> params = new HashMap< String, String >();
        // The doubles are concatenated with a comma: latitude 40.5 and longitude -73.9 give
        // "40.5,-73.9".
        params.put( PARAM_LOCATION, location.getLatitude() + "," + location.getLongitude() );

        // optional_params may be null, in which case only ll is sent.
        OptionalParams.appendQueryParams( optional_params, params );

        return formVenueRequest( VENUE_SEARCH_API_PATH, params );
    }

    @Override
    protected List<LFStoreModel> postProcessData(final Object data, LFError errorOut) throws Exception
    {
        ArrayList<LFStoreModel> stores = null;
        // Anything other than the response model yields null, as does a reply with no venues, so
        // callers get null rather than an empty list.
        if (data != null && data instanceof LMFourSquareVenueJSONBinding.LMFourSquareVenueResponseModel)
        {
            LMFourSquareVenueJSONBinding.LMFourSquareVenueResponseModel model = (LMFourSquareVenueJSONBinding.LMFourSquareVenueResponseModel)data;
            if (!CollectionUtils.isEmpty(model.getVenues()))
            {
                ArrayList<LFStoreModel> lfStores = new ArrayList<LFStoreModel>(model.getVenues().size());
                for (LMFourSquareVenueJSONBinding venue : model.getVenues())
                {
                    LFStoreModel store = new LFStoreModel();
                    // Category fields are set only when the venue has categories.
                    if (CollectionUtils.isNotEmpty(venue.categories)) {
                        // Use the primary category, falling back to the first one
                        LMFourSquareVenueJSONBinding.Category primary_category = null;
                        for (LMFourSquareVenueJSONBinding.Category category : venue.categories) {
                            if (category.primary) {
                                primary_category = category;
                                break;
                            }
                        }
                        // Example: for categories [A, B] with only B marked primary, B is picked;
                        // with neither marked, A is used.
                        if (null == primary_category) {
                            primary_category = venue.categories.get(0);
                        }
                        // The icon is requested at 44 pixels on the plain, non-gray background.
                        store.setCategoryIconUrl(primary_category.getIconImgUrl(LMFourSquareVenueJSONBinding.CategoryIconImageSize.S44, false));
                        store.setCategoryId(primary_category.id);
                        store.setCategoryName(primary_category.name);
                    }
                    store.setName(venue.name);
                    store.setStoreId(venue.id);

                    // Only street, city, state, postal code and coordinates are copied; country,
                    // cc and cross street are dropped.
                    if (null != venue.location) {
                        LFAddressModel address = new LFAddressModel();
                        LFLocation location = new LFLocation();
                        location.setLatitude(venue.location.lat);
                        location.setLongitude(venue.location.lng);
                        address.setLocation(location);
                        address.setStreet(venue.location.address);
                        address.setCity(venue.location.city);
                        address.setState(venue.location.state);
                        address.setPostalCode(venue.location.postalCode);
                        store.setAddress(address);
                    }
                    if (null != venue.contact)
                    {
                        // Unformatted phone number.
                        store.setPhoneNumber(venue.contact.phone);
                    }
                    lfStores.add(store);
                }
                stores = lfStores;
            }
        }
        return stores;
    }

    public static class OptionalParams
    {
        /**
         * Zero or negative numbers and null or empty strings mean the parameter is not sent.
         */
        public int mRadiusMeters = 0;
        public String mQuery = null;
        public int mResultLimit = 0;
        public String mCategoryIds = null;

        /**
         * Example: radius 500, query "coffee" and limit 0 add radius=500 and query=coffee but no
         * limit.
         */
        static void appendQueryParams( OptionalParams optional_params, Map< String, String > queryMap )
        {
            if( optional_params != null )
            {
                if (optional_params.mRadiusMeters > 0)
                {
                    queryMap.put(PARAM_LOCATION_RADIUS, Integer.toString(optional_params.mRadiusMeters));
                }
                if (!TextUtils.isEmpty(optional_params.mQuery))
                {
                    queryMap.put(PARAM_SEARCH_TERM, optional_params.mQuery);
                }

                if (optional_params.mResultLimit > 0)
                {
                    queryMap.put(PARAM_RESULT_LIMIT, Integer.toString(optional_params.mResultLimit));
                }

                if (!TextUtils.isEmpty(optional_params.mCategoryIds)) {
                    // Sent as given, as a single categoryId value.
                    queryMap.put(PARAM_CATEGORY_ID, optional_params.mCategoryIds);
                }
            }
        }
    }


    /**
     * Listener type for loaders that deliver a list of store models.
     */
    public interface LFFourSquareLoaderListener extends LFLoader.LFLoaderListener< List< LFStoreModel > > {}

}
