/*
 * Shared base for the loaders that fetch a user's activated coupons from the clip service.
 * Subclasses supply the API name, the service engine and their own formRequest, and this class
 * supplies how the response is parsed. Each CardCoupon element becomes one
 * LFSavingsCardOfferModel. Most child tags map through reflection to a setter whose parameter type
 * is given here, and the ImageURLPrefix tag goes through a callback that edits a value another tag
 * has already set. The constructor always passes true as the last superclass argument, whatever
 * the subclass.
 */
package com.obletix.mobile.manager.savingscard.loader;

import com.obletix.mobile.foundation.model.savingscard.LFSavingsCardOfferModel;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public abstract class LMSavingsCardGetActivatedCouponsClipLoader extends LMSavingsCardClipLoader<LFSavingsCardOfferModel> {

    /**
     * Element name for one coupon in the response list; each such element yields one offer model.
     */
    protected static final String XML_TAG_CARD_COUPON = "CardCoupon";

    /**
     * Child tags of a CardCoupon element. Each one except ImageURLPrefix is mapped to a setter in
     * getListItemPropertyTagMap.
     */
    protected static final String XML_TAG_ID = "ID";
    protected static final String XML_TAG_VAL = "Val";
    protected static final String XML_TAG_SUMM = "Summ";
    protected static final String XML_TAG_L1 = "L1";
    protected static final String XML_TAG_EXP = "Exp";
    protected static final String XML_TAG_START_DATE = "StartDate";
    protected static final String XML_TAG_BRAND = "BrandName";
    protected static final String XML_TAG_CAT_ID = "CatID";
    protected static final String XML_TAG_CAT_DESC = "CatDesc";
    protected static final String XML_TAG_ISUFF = "ISuff";
    protected static final String XML_TAG_IMAGE_URL_PREFIX = "ImageURLPrefix";

    /**
     * Lower-case request parameter names, the same spellings that
     * LMSavingsCardGetCouponsInCardNumberLoader declares for its own request.
     */
    protected static final String XML_TAG_NID = "nid";
    protected static final String XML_TAG_PARTNER_TOKEN = "partnertoken";
    protected static final String XML_TAG_PID = "pid";

    /**
     * Setter names looked up by reflection; renaming a setter on LFSavingsCardOfferModel without
     * changing the matching string here breaks that lookup.
     */
    protected static final String METHOD_SET_OFFER_ID = "setOfferId";
    protected static final String METHOD_SET_SAVINGS_AMOUNT = "setSavingsAmount";
    protected static final String METHOD_SET_SAVINGS_SUMMARY = "setSavingsSummary";
    protected static final String METHOD_SET_SHORT_DESCRIPTION = "setShortDescription";
    protected static final String METHOD_SET_EXPIRATION_DATE = "setExpirationDate";
    protected static final String METHOD_SET_START_DATE = "setStartDate";
    protected static final String METHOD_SET_PRODUCT_SUMMARY = "setProductSummary";
    protected static final String METHOD_SET_CATEGORY_ID = "setCategoryId";
    /**
     * The CatDesc tag fills the category name, so the constant and the setter it names differ.
     */
    protected static final String METHOD_SET_CATEGORY_DESCRIPTION = "setCategoryName";
    protected static final String METHOD_SET_IMAGE_URL = "setImageUrl";

    public LMSavingsCardGetActivatedCouponsClipLoader(String clipApiName, String clipServiceEngine,
                                                      LMConfigurationManager configurationManager,
                                                      LMDeviceManager deviceManager,
                                                      LMApplicationManager applicationManager) {
        super(clipApiName, clipServiceEngine, configurationManager, deviceManager, applicationManager, true);
    }

    protected String getListItemTag() {
        return (XML_TAG_CARD_COUPON);
    }

    /**
     * Builds a new map on every call from tag name to the setter that receives that tag's value.
     * The third argument to findMethod is the setter's parameter type, so Val is looked up with a
     * primitive int parameter and Exp and StartDate with Date parameters.
     */
    protected Map<String, Method> getListItemPropertyTagMap() {
        final Map<String, Method> itemPropertyTagMap = new HashMap<String, Method>();

        itemPropertyTagMap.put(XML_TAG_ID, findMethod(LFSavingsCardOfferModel.class, METHOD_SET_OFFER_ID, String.class));
        itemPropertyTagMap.put(XML_TAG_VAL, findMethod(LFSavingsCardOfferModel.class, METHOD_SET_SAVINGS_AMOUNT,
                Integer.TYPE));
        itemPropertyTagMap.put(XML_TAG_SUMM, findMethod(LFSavingsCardOfferModel.class, METHOD_SET_SAVINGS_SUMMARY,
                String.class));
        itemPropertyTagMap.put(XML_TAG_L1, findMethod(LFSavingsCardOfferModel.class, METHOD_SET_SHORT_DESCRIPTION,
                String.class));
        itemPropertyTagMap.put(XML_TAG_EXP, findMethod(LFSavingsCardOfferModel.class, METHOD_SET_EXPIRATION_DATE,
                Date.class));
        itemPropertyTagMap.put(XML_TAG_START_DATE, findMethod(LFSavingsCardOfferModel.class,
                METHOD_SET_START_DATE, Date.class));
        // BrandName is stored as the product summary, not as a separate brand field.
        itemPropertyTagMap.put(XML_TAG_BRAND, findMethod(LFSavingsCardOfferModel.class, METHOD_SET_PRODUCT_SUMMARY,
                String.class));
        itemPropertyTagMap.put(XML_TAG_CAT_ID, findMethod(LFSavingsCardOfferModel.class, METHOD_SET_CATEGORY_ID,
                String.class));
        itemPropertyTagMap.put(XML_TAG_CAT_DESC, findMethod(LFSavingsCardOfferModel.class,
                METHOD_SET_CATEGORY_DESCRIPTION, String.class));
        // ISuff only sets the tail of the image URL; the ImageURLPrefix callback below completes
        // it.
        itemPropertyTagMap.put(XML_TAG_ISUFF, findMethod(LFSavingsCardOfferModel.class, METHOD_SET_IMAGE_URL,
                String.class));

        return (itemPropertyTagMap);
    }

    /**
     * Tags that need more than one setter call go here instead of into the reflection map.
     */
    protected Map<String, SetItemPropertyCallback<LFSavingsCardOfferModel>> getItemPropertyCallbackTagMap() {
        final Map<String, SetItemPropertyCallback<LFSavingsCardOfferModel>> itemPropertyCallbackTagMap =
                new HashMap<String, SetItemPropertyCallback<LFSavingsCardOfferModel>>();

        itemPropertyCallbackTagMap.put(XML_TAG_IMAGE_URL_PREFIX, new SetItemPropertyCallback<LFSavingsCardOfferModel>() {
            public void setItemProperty(LFSavingsCardOfferModel model, String propertyValue) {
                // The prefix is put in front of the URL already on the model, so with ISuff
                // "a.png" and prefix "img/" the result is "img/a.png". This only works if ISuff
                // was applied to the same model first; if no image URL is set yet, String.format
                // writes null as the text "null" after the prefix.
                model.setImageUrl(String.format("%s%s", propertyValue, model.getImageUrl()));
            }
        });

        return (itemPropertyCallbackTagMap);
    }

}
