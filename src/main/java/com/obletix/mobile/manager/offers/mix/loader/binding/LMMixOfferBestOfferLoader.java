/*
 * Fetches the mixed best-offer list and turns it into offer models. A caller forms the request
 * with formBestOfferRequest. postProcessData then receives the bound response, converts it through
 * LMMixOfferBestOfferJsonBinding.convertOffers and prefixes a scheme to card-linked image URLs
 * that lack one. Responses other than HTTP 200 become loader exceptions.
 */
package com.obletix.mobile.manager.offers.mix.loader.binding;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.loader.LFLoader;
import com.obletix.mobile.foundation.model.LFError;
import com.obletix.mobile.foundation.model.cardlinkedoffer.LFCardLinkedOfferModel;
import com.obletix.mobile.foundation.model.offer.LFBaseOfferModel;
import com.obletix.mobile.foundation.model.retail.LFMerchantModel;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;
import com.obletix.mobile.manager.shared.loader.LMCPRLoader;

import java.net.HttpURLConnection;
import java.util.List;

/**
 * Loads the best mix of offers.
 */
public class LMMixOfferBestOfferLoader extends LMCPRLoader<List<LFBaseOfferModel>> {

    protected static final String CPR_SERVICE_OFFERS = "offers";
    protected static final String REMAINING_PATH_ECOMMERCE = "/ecommerce";

    public LMMixOfferBestOfferLoader(final LMConfigurationManager configManager,
                                     final LMDeviceManager deviceManager,
                                     final LMApplicationManager applicationManager) {
        // Registers the top-level binding class with the base loader; postProcessData only
        // converts data of that type.
        super(LMMixOfferBestOfferJsonBinding.class, configManager, deviceManager, applicationManager);
    }

    public boolean formBestOfferRequest() {
        return formCPRRequest(CPR_SERVICE_OFFERS, REMAINING_PATH_ECOMMERCE, null);
    }

    @Override
    protected List<LFBaseOfferModel> postProcessData(final Object data, final LFError errorOut)
            throws LFLoader.LFLoaderException {
        // Only HTTP 200 counts as success; any other code, even another 2xx, throws with the code
        // in the message.
        if (mResponse.getResponseCode() == HttpURLConnection.HTTP_OK) {
            // our offer list...
            List<LFBaseOfferModel> ret = null;

            // take the json binding and convert it to a list of LFBaseOfferModel
            if (data != null && data instanceof LMMixOfferBestOfferJsonBinding) {
                final LMMixOfferBestOfferJsonBinding binding = (LMMixOfferBestOfferJsonBinding) data;
                // convertOffers gives null when the response had no offers list. Otherwise it
                // gives models ranked 0, 1, 2 in response order, skipping entries of neither known
                // type. fixCardLinkedUrls ignores null.
                ret = binding.convertOffers();

                // fix our card linked URL's
                fixCardLinkedUrls(ret);
            }

            // Stays null when data is not the expected binding, so a successful load can still
            // yield null.
            return ret;
        } else {
            throw new LFLoader.LFLoaderException("Server error, response code " + mResponse.getResponseCode());
        }
    }

    /**
     * Makes sure the urls are properly formed.
     *
     * @param offers    The offers.
     */
    protected void fixCardLinkedUrls(final List<LFBaseOfferModel> offers) {
        if (offers != null) {
            final LMConfigurationManager configManager = getAppConfigurationManager();

            for (final LFBaseOfferModel offer : offers) {
                // Only card-linked offers have their offer image and both merchant image URLs
                // rewritten; coupon-code offers pass through.
                if (offer instanceof LFCardLinkedOfferModel) {
                    final LFCardLinkedOfferModel cliqOffer = (LFCardLinkedOfferModel) offer;
                    final LFMerchantModel merchant = cliqOffer.getMerchant();

                    // large image
                    cliqOffer.setImageUrlLarge(fixSchemeForURL(cliqOffer.getImageUrlLarge(), configManager));

                    // large merchant image
                    merchant.setImageUrlLarge(fixSchemeForURL(merchant.getImageUrlLarge(), configManager));

                    // small image
                    merchant.setImageUrl(fixSchemeForURL(merchant.getImageUrl(), configManager));
                }
            }
        }
    }

    /**
     * Fixes up scheme URLs
     */
    protected String fixSchemeForURL(final String url, final LMConfigurationManager configurationManager) {
        String ret = null;

        if (url == null) {
            ret = null;
        } else if (!url.startsWith("http")) {
            LFLog.v("LFLoader", "URL without protocol: " + url);
            final String cliqBaseURL = configurationManager.getStringValueForKey("servers.card.linked.base.url");
            if (cliqBaseURL != null && cliqBaseURL.startsWith("https")) {
                ret = String.format("https:%s", url);
            } else {
                ret = String.format("http:%s", url);
            }
        } else {
            ret = url;
        }

        return ret;
    }

}
