/*
 * Jackson binding classes for a Foursquare venue search reply. LMFourSquareVenueResponseModel is
 * the root: its "response" setter pulls the venue list out of the nested Response object and the
 * getter wraps it back, so callers see only a flat list of venues. Each venue holds categories,
 * location, contact, price, menu and stats sub-objects. Unknown JSON properties are ignored
 * throughout, and a few named venue properties are skipped outright. Primitive fields keep 0 or
 * false when their property is absent.
 */
package com.obletix.mobile.manager.store.foursquare;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.ArrayList;

@JsonIgnoreProperties (
   ignoreUnknown = true,
   value = { "hours", "specials", "hereNow", "likes", "restricted","referralId" } )
public class LMFourSquareVenueJSONBinding
{

   @JsonIgnoreProperties ( ignoreUnknown = true )
   public static class Category
   {
      @JsonProperty ( "icon" )
      public Icon     icon;
      @JsonProperty ( "id" )
      public String   id;
      @JsonProperty ( "name" )
      public String   name;
      @JsonProperty ( "pluralName" )
      public String   pluralName;
      // Marks the venue's main category; the search loader prefers it when mapping a store.
      @JsonProperty ( "primary" )
      public boolean  primary;
      @JsonProperty ( "shortName" )
      public String   shortName;

      // The URL is the prefix, an optional "bg_" marker, the pixel size and then the suffix:
      // prefix "p/", S44, gray and suffix ".png" give "p/bg_44.png". icon must be present.
      public String getIconImgUrl(CategoryIconImageSize imageSize, boolean backgroundGray) {
         StringBuilder sb = new StringBuilder(icon.prefix);
         if (backgroundGray) {
            sb.append("bg_");
         }
         sb.append(imageSize.size);
         sb.append(icon.suffix);
         return sb.toString();
      }

      @JsonIgnoreProperties ( ignoreUnknown = true )
      public static class Icon
      {
         @JsonProperty ( "prefix" )
         public String prefix;
         @JsonProperty ( "suffix" )
         public String suffix;

      }


   }

   @JsonIgnoreProperties ( ignoreUnknown = true )
   public enum CategoryIconImageSize
   {
      // Pixel sizes used as the size segment in getIconImgUrl.
      S32 ( 32 ),
      S44 ( 44 ),
      S64 ( 64 ),
      S88 ( 88 );

      public int size;

      private CategoryIconImageSize( int size ) {
         this.size = size;
      }
   }

   @JsonProperty ( "categories" )
   public ArrayList< Category > categories;

   @JsonProperty ( "canonicalUrl" )
   public String                canonicalUrl;

   @JsonProperty ( "contact" )
   public Contact               contact;

   @JsonProperty ( "id" )
   public String                id;

   @JsonProperty ( "location" )
   public Location              location;

   @JsonProperty ( "menu" )
   public Menu                  menu;

   @JsonProperty ( "name" )
   public String                name;

   @JsonProperty ( "price" )
   public Price                 price;

   @JsonProperty ( "stats" )
   public Stats                 stats;

   @JsonProperty ( "url" )
   public String                url;

   @JsonProperty ( "verified" )
   public boolean               verified;

   @Override
   public String toString()
   {
      // Prints only name and location; Location supplies its own toString.
      return "LFFourSquareVenueBinding{" + "name='" + name + '\'' + ", location=" + location + '}';
   }

   @JsonIgnoreProperties ( ignoreUnknown = true )
   public class Price
   {
      @JsonProperty ( "message" )
      public String message;
      @JsonProperty ( "tier" )
      public int    tier;
   }

   @JsonIgnoreProperties ( ignoreUnknown = true )
   public class Menu
   {
      @JsonProperty ( "mobileUrl" )
      public String mobileUrl;
      @JsonProperty ( "url" )
      public String url;
   }

   @JsonIgnoreProperties ( ignoreUnknown = true )
   public class Location
   {
      @JsonProperty ( "address" )
      public String  address;
      @JsonProperty ( "cc" )
      public String  cc;
      @JsonProperty ( "city" )
      public String  city;
      @JsonProperty ( "country" )
      public String  country;
      @JsonProperty ( "crossStreet" )
      public String  crossStreet;
      // When absent, distance stays 0 and lat/lng stay 0.0, which cannot be told apart from real
      // zero values.
      @JsonProperty ( "distance" )
      public int     distance;
      @JsonProperty ( "isFuzzed" )
      public boolean isFuzzed;
      @JsonProperty ( "lat" )
      public double  lat;
      @JsonProperty ( "lng" )
      public double  lng;
      @JsonProperty ( "postalCode" )
      public String  postalCode;
      @JsonProperty ( "state" )
      public String  state;

      @Override
      public String toString()
      {
         return "Location{" + "address='" + address + '\'' + ", crossStreet='" + crossStreet
                  + '\'' + ", city='" + city + '\'' + ", state='" + state + '\''
                  + ", postalCode='" + postalCode + '\'' + ", country='" + country + '\''
                  + ", cc='" + cc + '\'' + ", lat=" + lat + ", lng=" + lng + ", distance="
                  + distance + ", isFuzzed=" + isFuzzed + '}';
      }
   }

   @JsonIgnoreProperties ( ignoreUnknown = true )
   public class Stats
   {
      @JsonProperty ( "checkinsCount" )
      public int checkinsCount;
      @JsonProperty ( "tipCount" )
      public int tipCount;
      @JsonProperty ( "usersCount" )
      public int usersCount;
   }

   @JsonIgnoreProperties ( ignoreUnknown = true, value = { "notifications" } )
   public static class LMFourSquareVenueResponseModel
   {
      // Filled by setResponse when the reply carries a "response" object.
      ArrayList< LMFourSquareVenueJSONBinding > venues;

      public ArrayList< LMFourSquareVenueJSONBinding > getVenues()
      {
         return venues;
      }

      public void setVenues( ArrayList< LMFourSquareVenueJSONBinding > venues )
      {
         this.venues = venues;
      }

      @JsonSetter ( "response" )
      void setResponse( Response response )
      {
         // Unwraps response.venues so the nested layer does not reach callers.
         this.venues = response.venues;
      }

      @JsonGetter ( "response" )
      Response getResponse()
      {
         // Builds a new wrapper on each call, so serializing writes the venues back under
         // "response".
         Response res = new Response();
         res.venues = venues;
         return res;
      }

      @JsonProperty ( "meta" )
      Meta meta;

      @JsonIgnoreProperties ( ignoreUnknown = true )
      public class Meta
      {
         // Status code from the reply's meta block.
         @JsonProperty ( "code" )
         int code;
      }

      @JsonIgnoreProperties ( ignoreUnknown = true )
      public class Response
      {
         @JsonProperty ( "venues" )
         ArrayList< LMFourSquareVenueJSONBinding > venues;
      }
   }


   @JsonIgnoreProperties ( ignoreUnknown = true )
   public class Contact
   {
      @JsonProperty ( "formattedPhone" )
      public String formattedPhone;
      // Raw phone number; the search loader copies this rather than formattedPhone.
      @JsonProperty ( "phone" )
      public String phone;
      @JsonProperty ( "twitter" )
      public String twitter;
   }
}
