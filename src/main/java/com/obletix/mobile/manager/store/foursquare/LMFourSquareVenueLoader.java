/*
 * Base loader for Foursquare venue requests. formVenueRequest asks createVenueURLString for a URL
 * built from a configured base path plus a service path. buildQueryParameters appends the
 * credentials, the API version and the caller's parameters. The result is wrapped in an
 * LFHttpUrlRequest and passed to the inherited formRequestWithURLRequest. The base path and
 * credentials are read from the configuration manager on every call, so config changes apply to
 * the next request.
 */
package com.obletix.mobile.manager.store.foursquare;

import android.net.Uri;
import android.text.TextUtils;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.loader.LFHttpUrlRequest;
import com.obletix.mobile.foundation.loader.LFJSONLoader;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.config.LMConfigurationManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Set;

public class LMFourSquareVenueLoader< T > extends LFJSONLoader< T >
{
   public static final String PARAM_API_VERSION_DATE                   = "v";

   public static final String PARAM_CLIENT_ID                          = "client_id";

   public static final String PARAM_CLIENT_SECRET                      = "client_secret";
   /**
    * Sent as the "v" parameter alongside the credentials.
    */
   public static final String API_VERSION_DATE                         = "20130130";
   protected static final String CONFIG_FOUR_SQUARE_VENUES_API_BASE_PATH = "four.square.venues.api.base";
   protected static final String CONFIG_FOUR_SQUARE_CLIENT_ID = "four.square.client.id";
   protected static final String CONFIG_FOUR_SQUARE_CLIENT_SECRET = "four.square.client.secret";

   private LMConfigurationManager mConfigurationManager;

   /**
    * clazz is the type the JSON is parsed into; a null configuration manager fails here at
    * construction rather than at request time.
    */
   public LMFourSquareVenueLoader( Class clazz, LMConfigurationManager fsManager )
   {
      super( clazz );

      Validate.notNull( fsManager, "ConfigManager can not be empty!" );

      mConfigurationManager = fsManager;
   }

   public boolean formVenueRequest( String servicePath, Map<String, String> parameters )
   {
      String urlString = createVenueURLString( servicePath, parameters );

      URL url = null;

      // An unparseable URL string makes this return false instead of throwing.
      try{ url = new URL( urlString ); } catch( MalformedURLException e ) { return false; }

      LFHttpUrlRequest request = new LFHttpUrlRequest( url );

      return formRequestWithURLRequest( request );
   }

   protected void buildQueryParameters( Uri.Builder builder, Map< String, String > params )
   {
      String four_square_client_id = mConfigurationManager.getStringValueForKey( CONFIG_FOUR_SQUARE_CLIENT_ID );
      String four_square_client_secret = mConfigurationManager.getStringValueForKey( CONFIG_FOUR_SQUARE_CLIENT_SECRET );

      // With either credential missing, the failure is logged and no parameter is appended, not
      // even the caller's, so the URL carries only the base and path.
      if( TextUtils.isEmpty( four_square_client_id ) )
      {
         LFLog.assertFail( "LFStores", "Four Square Client Id Config not set!");
      }
      else if( TextUtils.isEmpty( four_square_client_secret ) )
      {
         LFLog.assertFail( "LFStores", "Four Square Client Secret Config not set!");
      }
      else
      {
         builder.appendQueryParameter( PARAM_CLIENT_ID, four_square_client_id );
         builder.appendQueryParameter( PARAM_CLIENT_SECRET, four_square_client_secret );
         builder.appendQueryParameter( PARAM_API_VERSION_DATE, API_VERSION_DATE );

         // Caller parameters follow the fixed ones in the map's iteration order; params must not
         // be null on this branch.
         Set< String > keys = params.keySet();

         for( String key : keys )
         {
             builder.appendQueryParameter( key, params.get( key ) );
         }
      }
   }

   protected String createVenueURLString( String servicePath, Map< String, String > queryParams )
   {
      // Get the base path from the config manager
      String api_base_url_string = mConfigurationManager.getStringValueForKey( CONFIG_FOUR_SQUARE_VENUES_API_BASE_PATH );

      String result = null;

      if( TextUtils.isEmpty(api_base_url_string) )
      {
         LFLog.assertFail( "LFStores", "Four Square Venues Api Base Path not configured!");
      }
      else
      {
         // servicePath is appended as plain text, so "/search" on base "<base>" gives
         // "<base>/search" before the query is added.
         Uri four_square_url  = Uri.parse( api_base_url_string + servicePath );
         Uri.Builder builder = four_square_url.buildUpon();

         buildQueryParameters( builder, queryParams );

         result = builder.toString();
      }

      return result;
   }
}
