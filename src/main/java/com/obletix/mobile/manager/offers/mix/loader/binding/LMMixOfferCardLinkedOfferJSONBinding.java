/*
 * Holds one card-linked offer that Jackson binds from public snake_case fields, with getter and
 * setter detection turned off, and builds an LFCardLinkedOfferModel from it. getOfferModel copies
 * the text fields and maps the numeric status to an offer state. It also nests a merchant model
 * built from the business fields and parses end_date through parseDate.
 */
package com.obletix.mobile.manager.offers.mix.loader.binding;

import android.text.TextUtils;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.cardlinkedoffer.LFCardLinkedOfferModel;
import com.obletix.mobile.foundation.model.offer.LFBaseOfferModel;
import com.obletix.mobile.foundation.model.retail.LFMerchantModel;
import com.obletix.mobile.foundation.util.LFDateUtils;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

@JsonAutoDetect(
    getterVisibility = JsonAutoDetect.Visibility.NONE, 
    setterVisibility = JsonAutoDetect.Visibility.NONE
)
@JsonIgnoreProperties(ignoreUnknown = true)
public class LMMixOfferCardLinkedOfferJSONBinding {

	public String id;
	public String image_alt_text;
	public String offer_image_url;
	public String end_date;
	public String ci_title;
	public String ci_description;
	public String disclaimer;
	public int offer_status_to_user;
	public String business_name;
	public String business_image_url_large;
	public String business_image_url_small;
	public String offer_sharing_url;
	public Date redemption_date_utc;
	public String transaction_id;
	
	public LFBaseOfferModel getOfferModel() {
		final LFCardLinkedOfferModel offerModel = new LFCardLinkedOfferModel();
		offerModel.setOfferId(this.id);
		offerModel.setImageUrlLarge(this.offer_image_url);
		offerModel.setExpirationDate(parseDate(this.end_date));
		offerModel.setShortDescription(this.ci_title);
		offerModel.setLongDescription(this.ci_description);
		offerModel.setDisclaimer(this.disclaimer);

		// 0, 1 and 2 map to available, activated and redeemed; any other value logs an assertion
		// failure and sets no state here.
		switch (this.offer_status_to_user) {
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

		LFMerchantModel merchantModel = new LFMerchantModel();
		merchantModel.setMerchantName(this.business_name);
		merchantModel.setImageUrlLarge(this.business_image_url_large);
		merchantModel.setImageUrl(this.business_image_url_small);
		offerModel.setMerchant(merchantModel);

		// Unlike end_date, the redemption date arrives already bound to a Date by Jackson and is
		// copied without parsing.
		offerModel.setRedemptionDate(this.redemption_date_utc);
		offerModel.setTransactionId(this.transaction_id);
		offerModel.setOfferUrl(this.offer_sharing_url);
		
		return offerModel;
	}
	
	/**
	 * Picks a pattern by the separator found. ':' is checked first, because a value in the full
	 * timestamp pattern also contains '-' and would otherwise be matched to the date-only pattern;
	 * then '-', then '/'. Null, empty or separator-free strings give null.
	 */
	protected Date parseDate(final String dateString) {
		final String YYYY_MM_DD_HH_MM_SS_SSS = "yyyy-MM-dd HH:mm:ss.SSS";
		final String MM_DD_YYYY = "MM/dd/yyyy";
		final String YYYY_MM_DD = "yyyy-MM-dd";

		Date ret = null;

		// Make sure we have a string to parse
		if (TextUtils.isEmpty(dateString)) {
			ret = null;
		} else {

			// It's a time stamp
			if (dateString.contains(":")) {
				ret = LFDateUtils.parse(dateString, YYYY_MM_DD_HH_MM_SS_SSS);
			}
			// It's delimited by "-"
			else if (dateString.contains("-")) {
				ret = LFDateUtils.parse(dateString, YYYY_MM_DD);
			}
			// It's delimited by "/"
			else if (dateString.contains("/")) {
				ret = LFDateUtils.parse(dateString, MM_DD_YYYY);
			} else {
				ret = null;
			}
		}

		return ret;
	}

}
