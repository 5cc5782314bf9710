/*
 * Maps a geo-offers response: a response code plus nearby stores, each with location, contact
 * details, distance, opening hours and the offers found there. A store's offers come as two lists,
 * card-linked offers and coupon codes. Their elements are the sibling binding classes that convert
 * themselves into app models.
 */
package com.obletix.mobile.manager.store.nearby.jsonbinding;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Getter and setter detection is off, so only the public fields bind. ignoreUnknown lets extra
 * keys in the response pass without failing the parse. Stores and Hours carry the same pair of
 * annotations.
 */
@JsonAutoDetect(getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class LMGeoOffersBinding {

    public Stores[] stores;

    public String response_code;

    @JsonAutoDetect(getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Stores {
        public String[] neighborhood;
        public String name;
        public String postcode;
        public int merchant_id;
        public double longitude;
        public String factual_id;
        public String region;
        public String country;
        public String chain_name;
        public String display_name;
        public String email;
        public String address;
        public Offers offers;
        /**
         * Distance is a float while the coordinates are doubles; an absent key leaves it at 0.
         */
        public float distance;
        public int[] category_ids;
        public String[][] category_labels;
        public String website;
        public String group_id;
        public String locality;
        public String tel;
        public Hours hours;
        public String chain_id;
        public double latitude;
        public String hours_display;
        public String cliq_store_name;
    }

    public static class Offers {
        /**
         * With no JsonProperty on these two fields, the field names are the JSON keys,
         * capitalisation included, so renaming them changes what binds.
         */
        public List<LMGeoOffersCardLinkedOfferJsonBinding> CLiQ;
        public List<LMGeoOffersCouponCodesBinding> Codes;
    }

    @JsonAutoDetect(getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Hours {
        /**
         * Each day is an array of string arrays and stays null when its key is absent.
         */
        public String[][] monday;
        public String[][] tuesday;
        public String[][] wednesday;
        public String[][] thursday;
        public String[][] friday;
        public String[][] saturday;
        public String[][] sunday;
    }
}
