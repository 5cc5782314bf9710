/*
 * Activates a set of wallet offers in one signed POST and turns the server's per-offer replies
 * into activations and errors. formRequest gathers the offer ids and the app installation id, then
 * hands them to the base class's formWalletRequest, which adds the timestamp and signature.
 * postProcessData receives the reply deserialized as LMSamsungWalletActivateOfferResponseBinding,
 * the type given to the super constructor, and splits its entries by status into one result model.
 */
package com.obletix.mobile.manager.showandsave;

import android.text.TextUtils;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.loader.LFLoader;
import com.obletix.mobile.foundation.model.LFError;
import com.obletix.mobile.foundation.model.showandsave.LFSamsungWalletOfferActivationModel;
import com.obletix.mobile.foundation.model.showandsave.LFSamsungWalletOfferModel;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Activates samsung wallet offers
 *
 * @ingroup loaders
 * @ingroup managers-showandsave
 */
public class LMSamsungWalletActivateOffersLoader
        extends LMSamsungWalletLoader<LFSamsungWalletOfferActivationModel>
{
    protected static final String OPERATION_URL_PATH = "/cc/samsungbatchadd";
    protected static final String QUERY_PARAM_CIDS = "cids";
    protected static final String QUERY_PARAM_UUID = "uuid";
    private final LMDeviceManager mDeviceManager;
    private final LMApplicationManager mApplicationManager;
    private final LMConfigurationManager mConfigManager;

    /**
     * The managers are checked again here and kept in fields; the configuration and application
     * managers feed formRequest.
     */
    public LMSamsungWalletActivateOffersLoader(LMConfigurationManager configManager,
                                               LMDeviceManager deviceManager,
                                               LMApplicationManager applicationManager)
    {
        super(configManager, deviceManager, applicationManager,
                LMSamsungWalletActivateOfferResponseBinding.class);

        Validate.notNull(deviceManager);
        Validate.notNull(applicationManager);
        Validate.notNull(configManager);

        mDeviceManager = deviceManager;
        mApplicationManager = applicationManager;
        mConfigManager = configManager;
    }

    /**
     * Offers with ids "a" and "b" give cids "a,b", in the Set's iteration order, plus uuid. An
     * empty set sends only uuid, because cids is then omitted. The return value is whatever
     * formWalletRequest reports.
     */
    public boolean formRequest(Set<LFSamsungWalletOfferModel> offers)
    {
        Validate.notNull(offers);

        Map<String, String> params = new HashMap<>();
        List<String> offerIds = new ArrayList<>();
        for (LFSamsungWalletOfferModel model : offers)
        {
            offerIds.add(model.getOfferId());
        }
        if (!offerIds.isEmpty())
        {
            params.put(QUERY_PARAM_CIDS, TextUtils.join(",", offerIds));
        }

        params.put(QUERY_PARAM_UUID, mApplicationManager.getAppInstallationId());

        // The request URL is this configured base plus "/cc/samsungbatchadd", joined by plain
        // string concatenation.
        String url = mConfigManager.getStringValueForKey("servers.samsung.wallet.base.url");

        return formWalletRequest(url + OPERATION_URL_PATH, params, "POST");
    }


    @Override
    protected LFSamsungWalletOfferActivationModel postProcessData(Object data, LFError errorOut) throws Exception
    {
        // Any HTTP status except 200 throws before the body is looked at, so the caller gets a
        // loader exception rather than a partial result.
        if (mResponse.getResponseCode() != HttpURLConnection.HTTP_OK)
        {
            throw new LFLoader.LFLoaderException("Server error, response code " + mResponse.getResponseCode());
        }

        LFSamsungWalletOfferActivationModel result = null;

        // Wrong type, a top-level status other than "1" (null included) or a null response array
        // are each reported through LFLog.assertFail and leave the result null.
        if ((data == null) || !(data instanceof LMSamsungWalletActivateOfferResponseBinding))
        {
            LFLog.assertFail("LFLoader", "Response data is null or incorrect type");
        }
        else
        {
            LMSamsungWalletActivateOfferResponseBinding binding = (LMSamsungWalletActivateOfferResponseBinding)data;
            if (!TextUtils.equals(binding.mStatus, "1"))
            {
                LFLog.assertFail("LFLoader", "Status != 1");
            }
            else if (binding.mResponses == null)
            {
                LFLog.assertFail("LFLoader", "Response array is null");
            }
            else
            {
                List<LFSamsungWalletOfferActivationModel.Activation> activations = new ArrayList<>();
                List<LFSamsungWalletOfferActivationModel.Error> errors = new ArrayList<>();
                // Each entry with status "1" becomes an Activation with its offer id and ticket
                // id. Any other status, null included, becomes an Error carrying the status as
                // error code and the message as reason. An empty array yields a model with two
                // empty arrays rather than null.
                for (LMSamsungWalletActivateOfferResponseBinding.Response response : binding.mResponses)
                {
                    if (TextUtils.equals(response.mStatus, "1"))
                    {
                        LFSamsungWalletOfferActivationModel.Activation activation = new LFSamsungWalletOfferActivationModel.Activation();
                        activation.setOfferId(response.mOfferId);
                        activation.setTicketId(response.mTicketId);
                        activations.add(activation);
                    }
                    else
                    {
                        LFSamsungWalletOfferActivationModel.Error error = new LFSamsungWalletOfferActivationModel.Error();
                        error.setOfferId(response.mOfferId);
                        error.setErrorCode(response.mStatus);
                        error.setReason(response.mMessage);
                        errors.add(error);
                    }
                }

                result = new LFSamsungWalletOfferActivationModel();
                result.setActivations(activations.toArray(new LFSamsungWalletOfferActivationModel.Activation[activations.size()]));
                result.setErrors(errors.toArray(new LFSamsungWalletOfferActivationModel.Error[errors.size()]));
            }
        }

        return result;
    }
}
