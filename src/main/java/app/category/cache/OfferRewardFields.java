/*
 * Declares the eight reward-offer string values that an implementing class exposes through
 * getters.
 */
package app.category.cache;

public interface OfferRewardFields {

    String getOfferId();

    String getOfferType();

    String getOfferDescription();

    String getOfferSummary();

    String getRewardStatus();

    String getOfferBrand();

    String getOfferImage();

    String getOfferPurchaseCondition();
}
