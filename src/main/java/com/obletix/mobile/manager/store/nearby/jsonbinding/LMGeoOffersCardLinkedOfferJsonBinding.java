/*
 * Converts one card-linked offer from the geo-offers response into the app's offer model, with a
 * nested merchant. The instance method does the mapping, and the two static overloads run it over
 * a list or an array in order. Image URLs pass through fixSchemeForURL, which gives a scheme to
 * values that lack one, choosing it from the configured card-linked base URL. end_date goes
 * through parseDate, which picks a format from the separators it finds.
 */
package com.obletix.mobile.manager.store.nearby.jsonbinding;

import android.text.TextUtils;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.cardlinkedoffer.LFCardLinkedOfferModel;
import com.obletix.mobile.foundation.model.retail.LFMerchantModel;
import com.obletix.mobile.foundation.util.LFDateUtils;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@JsonAutoDetect(getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class LMGeoOffersCardLinkedOfferJsonBinding {

    public String id;
    public String disclaimer;
    public String offer_image_url;
    public String business_image_url_small;
    public String business_image_url_large;
    public String image_alt_text;
    public String end_date;
    public String ci_title;
    public String ci_description;
    public String offer_sharing_url;
    public Date redemption_date_utc;
    public String business_name;
    public String transaction_id;
    public int offer_status_to_user;

    /**
     * Most fields are copied one to one. Image URLs get a scheme, end_date is parsed to a Date,
     * offer_status_to_user becomes an enum state, and offer_sharing_url becomes the offer URL.
     */
    public LFCardLinkedOfferModel convertToCardLinkedOfferModel(LMConfigurationManager configurationManager) {
        LFCardLinkedOfferModel offerModel = new LFCardLinkedOfferModel();
        offerModel.setOfferId(id);
        offerModel.setImageUrlLarge(fixSchemeForURL(offer_image_url, configurationManager));
        offerModel.setExpirationDate(parseDate(end_date));
        offerModel.setShortDescription(ci_title);
        offerModel.setLongDescription(ci_description);
        offerModel.setDisclaimer(disclaimer);

        // convert offer_status_to_user to the appropriate offer state
        switch (offer_status_to_user) {
            case 0:
                offerModel.setOfferState(LFCardLinkedOfferModel.OfferState.AVAILABLE);
                break;
            case 1:
                offerModel.setOfferState(LFCardLinkedOfferModel.OfferState.ACTIVATED);
                break;
            case 2:
                offerModel.setOfferState(LFCardLinkedOfferModel.OfferState.REDEEMED);
                break;
            default:
                LFLog.assertFail("LFCardLinked", "Unknown offer state.");
                break;
        }

        // Map the minimal merchant properties we get back from the endpoint.
        LFMerchantModel merchantModel = new LFMerchantModel();
        merchantModel.setMerchantName(business_name);
        merchantModel.setImageUrlLarge(fixSchemeForURL(business_image_url_large, configurationManager));
        merchantModel.setImageUrl(fixSchemeForURL(business_image_url_small, configurationManager));
        offerModel.setMerchant(merchantModel);

        // Jackson binds redemption_date_utc straight to a Date, unlike end_date, which arrives as
        // a string and is parsed here.
        offerModel.setRedemptionDate(redemption_date_utc);
        // convert transaction id
        offerModel.setTransactionId(transaction_id);
        // convert offer sharing URL
        offerModel.setOfferUrl(offer_sharing_url);

        return offerModel;
    }

    /**
     * The result keeps the size and order of offers. Neither the list nor any element is checked
     * for null before use.
     */
    public static List<LFCardLinkedOfferModel> convertToCardLinkedOfferModel(List<LMGeoOffersCardLinkedOfferJsonBinding> offers, LMConfigurationManager configurationManager) {
        List<LFCardLinkedOfferModel> offerModels = new ArrayList<>(offers.size());
        for (LMGeoOffersCardLinkedOfferJsonBinding offer : offers) {
            LFCardLinkedOfferModel offerModel = offer.convertToCardLinkedOfferModel(configurationManager);
            offerModels.add(offerModel);
        }
        return offerModels;
    }

    /**
     * Array form of the same conversion: slot i of the result holds the model for offers[i], and
     * an empty array gives an empty array.
     */
    public static LFCardLinkedOfferModel[] convertToCardLinkedOfferModel(LMGeoOffersCardLinkedOfferJsonBinding[] offers, LMConfigurationManager configurationManager) {
        LFCardLinkedOfferModel[] cardLinkedOfferModels = new LFCardLinkedOfferModel[offers.length];

        for (int i = 0; i < offers.length; i++) {
            cardLinkedOfferModels[i] = offers[i].convertToCardLinkedOfferModel(configurationManager);
        }

        return cardLinkedOfferModels;
    }

    /**
     * Null stays null. Any value starting with "http", https included, is returned unchanged. Any
     * other value is given a scheme and a colon in front: "https:" when the configured base URL
     * starts with https, otherwise "http:". So a value beginning with two slashes becomes a full
     * https address under an https base.
     */
    protected String fixSchemeForURL(final String imageURL, LMConfigurationManager configurationManager) {
        String retVal;
        if (imageURL == null) {
            retVal = null;
        } else if (imageURL.startsWith("http")) {
            retVal = imageURL;
        } else {
            LFLog.v("LFLoader", "URL without protocol: " + imageURL);
            // A null or missing base URL falls through to the http branch.
            String cardLinkedBaseURL = configurationManager.getStringValueForKey("servers.card.linked.base.url");
            if (cardLinkedBaseURL != null && cardLinkedBaseURL.startsWith("https")) {
                retVal = String.format("https:%s", imageURL);
            } else {
                retVal = String.format("http:%s", imageURL);
            }
        }
        return retVal;
    }

    /**
     * The format is chosen by separator, tested in this order: a colon means the full timestamp
     * format, else a hyphen means year-month-day, else a slash means month/day/year. The colon
     * test must come first because timestamps also contain hyphens. Null or empty input, and
     * strings with none of these separators, return null.
     */
    protected Date parseDate(final String dateString) {
        Date parsedDate = null;
        if (!TextUtils.isEmpty(dateString)) {
            if (dateString.contains(":")) {
                parsedDate = LFDateUtils.parse(dateString, LFDateUtils.FORMAT_YYYY_MM_DD_HH_MM_SS_S);
            } else if (dateString.contains("-")) {
                parsedDate = LFDateUtils.parse(dateString,  "yyyy-MM-dd");
            } else if (dateString.contains("/")) {
                parsedDate = LFDateUtils.parse(dateString,  "MM/dd/yyyy");
            }
        }
        return parsedDate;
    }
}
