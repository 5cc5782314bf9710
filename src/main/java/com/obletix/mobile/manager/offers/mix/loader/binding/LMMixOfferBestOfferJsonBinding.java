package com.obletix.mobile.manager.offers.mix.loader.binding;

import com.obletix.mobile.foundation.model.offer.LFBaseOfferModel;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Null fields are left out when this class is serialized. Unknown response fields are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class LMMixOfferBestOfferJsonBinding {
	
	@JsonProperty("offers")
	public List<LMMixOfferBaseOfferJSONBinding> offers;
	
	/**
	 * Convert all mixed offer types into a list of LFBaseOfferModel
	 * 
	 * @return Returns list of LFBaseOfferModel converted from json binding,
	 * ranked in the order they were received.
	 */
	public List<LFBaseOfferModel> convertOffers(){
		List<LFBaseOfferModel> ret = null;
		// A missing "offers" array gives null, and an empty array gives an empty list, so callers
		// must handle both.
		if (offers == null) {
			ret = null;
		} else {
			ret = new ArrayList<>();
			LFBaseOfferModel offerModel;
			int rank = 0;
			// Ranks count only converted entries. Entries whose mOffer matches neither binding are
			// skipped and use no rank. For example, [codes, unknown, cliq] gives ranks 0 and 1.
			for (LMMixOfferBaseOfferJSONBinding baseOffer : offers) {
				// we need to get an LFOfferModel out of the base offer
				if (baseOffer.mOffer instanceof LMMixOfferCouponCodeOfferJSONBinding) {
					LMMixOfferCouponCodeOfferJSONBinding ccOfferJson = (LMMixOfferCouponCodeOfferJSONBinding) baseOffer.mOffer;
					offerModel = ccOfferJson.getOfferModel();
					offerModel.setRank(rank++);
					ret.add(offerModel);
				}
				if (baseOffer.mOffer instanceof LMMixOfferCardLinkedOfferJSONBinding) {
					LMMixOfferCardLinkedOfferJSONBinding cliqOfferJson = (LMMixOfferCardLinkedOfferJSONBinding) baseOffer.mOffer;
					offerModel = cliqOfferJson.getOfferModel();
					offerModel.setRank(rank++);
					ret.add(offerModel);
				}
			}
		}
		
		return ret;
	}
	
}
