/*
 * Fetches the list of wallet offers with a signed GET and turns each entry into an offer model
 * with a placeholder merchant. formRequest sends no parameters of its own, so the query carries
 * only the timestamp and sig that the base class adds. postProcessData maps each
 * LMSamsungWalletOfferJSONBinding entry field by field and parses the expiry text into a Date.
 */
package com.obletix.mobile.manager.showandsave;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.loader.LFLoader;
import com.obletix.mobile.foundation.model.LFError;
import com.obletix.mobile.foundation.model.retail.LFMerchantModel;
import com.obletix.mobile.foundation.model.showandsave.LFSamsungWalletOfferModel;
import com.obletix.mobile.foundation.util.LFDateUtils;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LMSamsungWalletOffersLoader extends LMSamsungWalletLoader<List<LFSamsungWalletOfferModel>>
{
    protected static final String SAMSUNG_WALLET_OFFERS_PATH = "/cc/samsungoffers";

    private LMConfigurationManager mConfigurationManager;

    /**
     * The argument order differs from the other wallet loaders: device manager, then application
     * manager, then configuration manager.
     */
    public LMSamsungWalletOffersLoader(LMDeviceManager deviceManager, LMApplicationManager applicationManager, LMConfigurationManager configurationManager)
    {
        super(configurationManager, deviceManager, applicationManager, LMSamsungWalletOfferJSONBinding.class);
        Validate.notNull(deviceManager);
        Validate.notNull(applicationManager);
        Validate.notNull(configurationManager);

        mConfigurationManager = configurationManager;
    }

    public boolean formRequest()
    {
        String hostUrl = mConfigurationManager.getStringValueForKey("servers.samsung.wallet.base.url");
        return formWalletRequest(hostUrl + SAMSUNG_WALLET_OFFERS_PATH, null, "GET");
    }

    @Override
    protected List<LFSamsungWalletOfferModel> postProcessData(Object data, LFError errorOut)
            throws LFLoader.LFLoaderException
    {
        // A status other than 200 throws a loader exception before the body is read.
        if (mResponse.getResponseCode() != HttpURLConnection.HTTP_OK)
        {
            throw new LFLoader.LFLoaderException("Server error, response code " + mResponse.getResponseCode());
        }

        List<LFSamsungWalletOfferModel> offerModels = null;

        // Null or wrongly typed data, or a null offer list, is reported through LFLog.assertFail
        // and returns null; an empty list returns an empty list.
        if ((data == null) || !(data instanceof LMSamsungWalletOfferJSONBinding))
        {
            LFLog.assertFail("LFLoader", "Response data is null or incorrect type");
        }
        else
        {
            LMSamsungWalletOfferJSONBinding binding = (LMSamsungWalletOfferJSONBinding)data;
            if (binding.mOfferList == null)
            {
                LFLog.assertFail("LFLoader", "Offer list is null");
            }
            else
            {
                // Sized to the entry count up front, and the output keeps the entries' order.
                offerModels = new ArrayList<>(binding.mOfferList.size());
                for (LMSamsungWalletOfferJSONBinding.OfferDetail responseOffer : binding.mOfferList)
                {
                    LFSamsungWalletOfferModel offer = new LFSamsungWalletOfferModel();

                    // Every offer gets its own merchant object with id "0", and all offers get the
                    // same category name, because the reply carries neither value.
                    LFMerchantModel merchant = new LFMerchantModel();
                    merchant.setMerchantId("0");

                    merchant.setMerchantName(responseOffer.mMerchantName);
                    merchant.setImageUrlLarge(responseOffer.mMerchantImageUrlLarge);
                    offer.setCategoryName("National Coupons");

                    offer.setOfferId(responseOffer.mOfferId);
                    offer.setSavingsSummary(responseOffer.mSummary);
                    offer.setLongDescription(responseOffer.mDescription);
                    // tryParse is given the expiry text with the same MM/dd/yyyy pattern the
                    // server format uses, and its result is stored as returned.
                    Date date = LFDateUtils.tryParse(responseOffer.mExpirationDate, "MM/dd/yyyy");
                    offer.setExpirationDate(date);
                    offer.setMerchant(merchant);

                    offerModels.add(offer);
                }
            }
        }

        return offerModels;
    }
}
