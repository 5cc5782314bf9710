/*
 * Collects an offer, its selected products or a fallback scanned barcode, extra picture ids and a
 * survey result, then turns them into a Coupon for submission. Four of the five setters return
 * this for chaining. build reads the fields at the moment it is called, and it dereferences offer
 * without a null check, so setOffer must have been given a non-null offer first.
 */
package com.velnemex.sdk.core.model.scan;

import com.velnemex.sdk.core.model.sharedentities.ShmOffer;
import com.velnemex.sdk.core.model.sharedentities.ShmProduct;
import com.velnemex.sdk.core.model.submission.Coupon;
import com.velnemex.sdk.core.model.submission.SubmissionOffer;
import com.velnemex.sdk.core.model.submission.SubmissionProduct;
import com.velnemex.sdk.features.survey.model.SurveyResult;
import com.velnemex.sdk.helpers.DateHelper;

import java.util.ArrayList;
import java.util.List;

public class CouponBuilder {

    public ShmOffer offer;
    public List<ShmProduct> products;
    public String mInitialBarcode;
    public List<Long> additionalPicturesIds;
    public SurveyResult mSurveyResult;

    public CouponBuilder() {
    }

    public CouponBuilder setAdditionalPicturesIds(List<Long> additionalPicturesIds) {
        this.additionalPicturesIds = additionalPicturesIds;
        return this;
    }

    public CouponBuilder setInitialBarcode(String initialBarcode) {
        mInitialBarcode = initialBarcode;
        return this;
    }

    public CouponBuilder setOffer(ShmOffer offer) {
        this.offer = offer;
        return this;
    }

    public CouponBuilder setProducts(List<ShmProduct> products) {
        this.products = products;
        return this;
    }

    /**
     * Unlike the other setters this returns void, so it cannot sit inside a chain and must be
     * called as its own statement.
     */
    public void setSurveyResult(SurveyResult surveyResult) {
        mSurveyResult = surveyResult;
    }

    public List<Long> getAdditionalPicturesIds() {
        return additionalPicturesIds;
    }

    public String getInitialBarcode() {
        return mInitialBarcode;
    }

    public ShmOffer getOffer() {
        return offer;
    }

    public List<ShmProduct> getProducts() {
        return products;
    }

    public Coupon build() {
        // The offer is reduced to its identifier, its clipped-at date formatted through
        // DateHelper, and its title.
        SubmissionOffer submissionOffer = new SubmissionOffer(offer.getIdentifier());
        submissionOffer.setClippedAt(DateHelper.getFormattedDate(offer.getClippedAt()));
        submissionOffer.setTitle(offer.getTitle());

        ArrayList<SubmissionProduct> submissionProducts = new ArrayList<>();

        // A null products list falls back to one product that carries only the initial barcode. An
        // empty but non-null list skips the fallback and yields a coupon with no products.
        if(products != null) {
            for (ShmProduct product : products) {
                submissionProducts.add(new SubmissionProduct(product.getId(), product.getBarcode(), product.getName()));
            }
        } else {
            submissionProducts.add(new SubmissionProduct(mInitialBarcode));
        }

        // The picture id list and the survey result are passed on as they are, and either may be
        // null if never set.
        return new Coupon(submissionOffer, submissionProducts, additionalPicturesIds, mSurveyResult);
    }
}
