package com.obletix.mobile.manager.cardlinked.jsonbinding;

import android.text.TextUtils;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.cardlinkedoffer.LFCardLinkedOfferModel;
import com.obletix.mobile.foundation.model.retail.LFMerchantModel;
import com.obletix.mobile.foundation.util.LFDateUtils;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Getter and setter detection is off, so Jackson binds only through the public fields and no
 * method takes part.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class LMCardLinkedOfferJsonBinding {

    public String id;
    public String disclaimer;
    public String ci_title;
    public String ci_description;
    public String offer_image_url;
    public String offer_sharing_url;
    public String image_alt_text;

    // The end date of this offer, as a string date with multiple possible formats.
    public String end_date;

    public int offer_status_to_user;
    public String business_name;
    // Pictures
    public String business_image_url_small;
    public String business_image_url_large;

    // For the activated/redeemed offers
    public Date redemption_date_utc;
    public String transaction_id;

    /**
     * This builds a fresh model per offer. Relative image URLs get a scheme from fixSchemeForURL,
     * and an empty or unparseable end_date leaves the expiration date null.
     */
    public LFCardLinkedOfferModel convertToCardLinkedOfferModel(LMConfigurationManager configurationManager) {
        LFCardLinkedOfferModel out = new LFCardLinkedOfferModel();

        out.setOfferId(this.id);
        out.setImageUrlLarge(fixSchemeForURL(this.offer_image_url, configurationManager));
        out.setExpirationDate(parseDate(end_date));
        out.setShortDescription(this.ci_title);
        out.setLongDescription(this.ci_description);
        out.setDisclaimer(this.disclaimer);
        // Only 0, 1 and 2 map to states. Any other code logs through assertFail, and this method
        // never sets a state for it.
        switch (offer_status_to_user) {
            case 0:
                out.setOfferState(LFCardLinkedOfferModel.OfferState.AVAILABLE);
                break;
            case 1:
                out.setOfferState(LFCardLinkedOfferModel.OfferState.ACTIVATED);
                break;
            case 2:
                out.setOfferState(LFCardLinkedOfferModel.OfferState.REDEEMED);
                break;
            default:
                LFLog.assertFail("LFCardLinked", "Unknown offer state.");
                break;
        }

        LFMerchantModel merchant = new LFMerchantModel();
        merchant.setMerchantName(this.business_name);
        merchant.setImageUrlLarge(fixSchemeForURL(this.business_image_url_large, configurationManager));
        merchant.setImageUrl(fixSchemeForURL(this.business_image_url_small, configurationManager));
        out.setMerchant(merchant);

        out.setRedemptionDate(redemption_date_utc);
        out.setTransactionId(transaction_id);
        out.setOfferUrl(offer_sharing_url);

        return out;
    }

    /**
     * Called to convert a list of LMCardLinkedOfferJsonBinding to a list of LFCardLinkedOfferModel
     * @param binding A list of LMCardLinkedOfferJsonBinding values.
     * @param configurationManager used for converting URLs
     * @return The converted LFCardLinkedOfferModel list.
     */

    public static List<LFCardLinkedOfferModel> convertToCardLinkedOfferModel(List<LMCardLinkedOfferJsonBinding> binding, LMConfigurationManager configurationManager) {
        // The list must be non-null; its size presizes the output. Order is kept one to one, and a
        // null element throws when it is converted.
        ArrayList<LFCardLinkedOfferModel> out = new ArrayList<LFCardLinkedOfferModel>(binding.size());
        for (LMCardLinkedOfferJsonBinding i : binding) {
            LFCardLinkedOfferModel converted = i.convertToCardLinkedOfferModel(configurationManager);
            out.add(converted);
        }

        return out;
    }

    /**
     * This is the array form of the list conversion above. The output has the same length and
     * order, and a null entry throws.
     */
    public static LFCardLinkedOfferModel[] convertToCardLinkedOfferModel(LMCardLinkedOfferJsonBinding[] binding, LMConfigurationManager configurationManager) {
        LFCardLinkedOfferModel[] outArray;
        outArray = new LFCardLinkedOfferModel[binding.length];

        for (int i = 0; i < binding.length; ++i) {
            outArray[i] = binding[i].convertToCardLinkedOfferModel(configurationManager);
        }

        return outArray;
    }

    /**
     * Called to ensure the URL as returned in the JSON object has a protocol.
     * If the URL has none, https is used when the configured base URL is https, otherwise http.
     *
     * @param url The url to fix.
     * @return The URL with protocol.
     */
    protected String fixSchemeForURL(String url, LMConfigurationManager configurationManager) {
        String returnValue = url;

        if (returnValue != null) {
            if (!returnValue.startsWith("http")) {
                LFLog.v("LFLoader", "URL without protocol: " + url);

                // If this key has no value, the URL falls back to http.
                String baseUrl = configurationManager.getStringValueForKey("servers.card.linked.base.url");
                if (baseUrl != null && baseUrl.startsWith("https")) {
                    returnValue = String.format("https:%s", url);
                } else {
                    returnValue = String.format("http:%s", url);
                }
            }
        }

        return returnValue;
    }

    /**
     * Parse the date produced by CCS, which may be in one of several formats.
     *
     * @return The parsed date, or null if unable to parse.
     */
    protected Date parseDate(String date) {
        Date expirationDate = null;
        // Null or empty input returns null. The colon test comes first because date-time strings
        // also contain dashes and would otherwise be read as plain dates. A string with none of
        // ':', '-' or '/' returns null.
        if (!TextUtils.isEmpty(date)) {
            if (date.contains(":")) {
                expirationDate = LFDateUtils.parse(date, LFDateUtils.FORMAT_YYYY_MM_DD_HH_MM_SS_S);
            } else if (date.contains("-")) {
                expirationDate = LFDateUtils.parse(date, "yyyy-MM-dd");
            } else if (date.contains("/")) {
                expirationDate = LFDateUtils.parse(date, "MM/dd/yyyy");
            }
        }
        return expirationDate;
    }
}
