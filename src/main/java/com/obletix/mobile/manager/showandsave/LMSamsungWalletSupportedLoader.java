/*
 * Asks the server, through a signed GET, whether this device model is supported, and returns the
 * answer as a Boolean. formRequest sends the Android Build.MODEL string as the deviceinfo
 * parameter, and the base class appends the timestamp and sig after it. postProcessData unwraps
 * LMSamsungWalletSupportedJSONBinding into its result flag.
 */
package com.obletix.mobile.manager.showandsave;

import android.os.Build;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.loader.LFLoader;
import com.obletix.mobile.foundation.model.LFError;
import com.obletix.mobile.foundation.util.LFMapUtils;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;

import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Asks the server whether this device model supports Samsung Wallet for Show & Save
 *
 * @ingroup loaders
 * @ingroup managers-showandsave
 */
public class LMSamsungWalletSupportedLoader extends LMSamsungWalletLoader<Boolean>
{
    protected static final String OPERATION_URL_PATH = "/cc/isdevicesupported";

    protected static final String QUERY_PARAM_DEVICE_INFO = "deviceinfo";

    private final LMConfigurationManager mConfigManager;

    public LMSamsungWalletSupportedLoader(LMConfigurationManager configManager,
                                          LMDeviceManager deviceManager,
                                          LMApplicationManager applicationManager)
    {
        super(configManager, deviceManager, applicationManager, LMSamsungWalletSupportedJSONBinding.class);

        Validate.notNull(deviceManager);
        Validate.notNull(applicationManager);
        Validate.notNull(configManager);

        mConfigManager = configManager;
    }

    public boolean formRequest()
    {
        String url = mConfigManager.getStringValueForKey("servers.samsung.wallet.base.url");
        // A one-entry map; the base class turns it into a query of
        // deviceinfo=<model>&timestamp=T&sig=S, with Uri.Builder percent-encoding the model text.
        Map<String, String> params = LFMapUtils.mapOf(
                new String[]{QUERY_PARAM_DEVICE_INFO},
                new String[]{Build.MODEL}
        );
        return formWalletRequest(url + OPERATION_URL_PATH, params, "GET");
    }

    @Override
    protected Boolean postProcessData(Object data, LFError errorOut) throws Exception
    {
        // Any status other than 200 throws a loader exception.
        if (mResponse.getResponseCode() != HttpURLConnection.HTTP_OK)
        {
            throw new LFLoader.LFLoaderException("Server error, response code " + mResponse.getResponseCode());
        }

        Boolean result = null;

        // There are three outcomes. Missing or wrongly typed data gives null after
        // LFLog.assertFail; otherwise the result is the binding's true or false, and a reply
        // without "result" gives false.
        if ((data == null) || !(data instanceof LMSamsungWalletSupportedJSONBinding))
        {
            LFLog.assertFail("LFLoader", "Response data is null or incorrect type");
        }
        else
        {
            result = ((LMSamsungWalletSupportedJSONBinding)data).mResult;
        }

        return result;
    }
}
