/*
 * Wraps one entry of the mixed offer list: Jackson takes the type id from the sibling "type"
 * property and binds "offer" as the card-linked binding for "cliq" or the coupon-code binding for
 * "codes".
 */
package com.obletix.mobile.manager.offers.mix.loader.binding;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LMMixOfferBaseOfferJSONBinding {
	
	@JsonProperty("offer")
	@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXTERNAL_PROPERTY, property = "type")
	@JsonSubTypes({
		@JsonSubTypes.Type(name = "cliq", value = LMMixOfferCardLinkedOfferJSONBinding.class),
		@JsonSubTypes.Type(name = "codes", value = LMMixOfferCouponCodeOfferJSONBinding.class)
	})
	public Object mOffer;
	
}
