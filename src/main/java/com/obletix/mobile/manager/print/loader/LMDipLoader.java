package com.obletix.mobile.manager.print.loader;

import android.text.TextUtils;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.loader.LFJSONLoader;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.print.LMSecurePrintAuthorizationManager;
import com.obletix.mobile.manager.shared.encoder.LMCouponsIncEncoder;

import java.util.Locale;
import java.util.Random;

/**
 * A class which encapsulates the functionality surrounding the creation of requests to the DIP mobi servers.
 * Most of the dip servers use similar encoding techniques and URL request formation that was abstracted out
 * to this superclass.
 *
 * Subclasses should use {@link #formDipRequest(String, String, String)} instead of {@link #formRequest(Object)} from
 * {@link LFLoader} when forming requests to DIP servers.
 *
 * @param <T> The type of model this loader will deserialize into upon success.
 */

public class LMDipLoader<T> extends LFJSONLoader<T>
{
    private static final String URL_PARAMETERS_BASE = "p=%s&z=%s&tr=%s";

    private LMConfigurationManager mConfigurationManager;
    private LMCouponsIncEncoder mDipDataObfuscryptionator;
    private LMSecurePrintAuthorizationManager mRegistrationManager;

    /**
     * Creates a new LMDipLoader to form requests to the DIP Servers. This loader is not meant
     * to be used directly, but should be subclassed.
     * @param configurationManager a {@link LMConfigurationManager} which manages application settings
     * @param dipDataObfuscryptionator a {@link LMCouponsIncEncoder} used to encode loader strings.
     * @param registrationManager the registration manager loader will use to authenticate requests.
     * @param clazz the Java class the subclass uses for its {@link LFModel}.
     */

    public LMDipLoader(LMConfigurationManager configurationManager, LMCouponsIncEncoder dipDataObfuscryptionator,
                          LMSecurePrintAuthorizationManager registrationManager, Class clazz)
    {
        super(clazz);

        Validate.notNull(configurationManager);
        Validate.notNull(dipDataObfuscryptionator);
        Validate.notNull(registrationManager);

        mConfigurationManager = configurationManager;
        mDipDataObfuscryptionator = dipDataObfuscryptionator;
        mRegistrationManager = registrationManager;
    }

    /**
     * Form a request to the DIP Servers provided the endpoint, transaction id, and a parameter string.
     * This method should be used by subclasses instead of {@link #formRequest(Object)} inside LFLoader.
     * @param endpoint the API endpoint to query on the DIP servers.
     * @param transId the transaction id.
     * @param params a formatted string which should not be encoded.
     * @return true if the loader was able to successfully form a request and start loading. false if an error occurred.
     */

    public boolean formDipRequest(String endpoint, String transId, String params)
    {
        // Only the parameter string is encoded. The endpoint, PID and transaction id go into the
        // URL as given.
        String encoded = mDipDataObfuscryptionator.encode(params);

        // The resulting URL looks like <host>/CreateCart.ashx?p=<pid>&z=<encoded
        // params>&tr=<transaction id>. The format order must match the argument order below:
        // endpoint, PID, encoded params, transaction id.
        String baseUrl = getHost() + "/%s.ashx?" + URL_PARAMETERS_BASE;

        String finalUri = String.format(baseUrl,
                endpoint, getPID(), encoded, transId);

        return formRequestWithURL(finalUri);
    }

    private String getHost()
    {
        String dipHostUrl = mConfigurationManager.getStringValueForKey("servers.dip.base.url");

        // A missing or empty "servers.dip.base.url" is reported through LFLog.assertFail, and the
        // method returns null.
        if(TextUtils.isEmpty(dipHostUrl))
        {
            LFLog.assertFail("LFLoader", "DIP Host Url must be set!");
            dipHostUrl = null;
        }

        return dipHostUrl;
    }

    protected String getPrintHardwareId()
    {
        return mRegistrationManager.retrievePrintHardwareId();
    }

    protected int getPID()
    {
        return mConfigurationManager.getIntValueForKey("api.config.pid");
    }

    protected String getTxIdPrefix()
    {
        return mConfigurationManager.getStringValueForKey("servers.dip.transaction.id.prefix");
    }

    /**
     * Each call builds a new id. A subclass must reuse one value for both its parameter string and
     * formDipRequest.
     */
    protected String getTransactionId()
    {
        // Only the first 30 characters of the hardware id are kept.
        String firstThirtyCharsOfDeviceId = StringUtils.left(getPrintHardwareId(), 30);
        // The random number ranges from 0 to 99999998, so it has at most eight digits.
        int randomNum = new Random().nextInt(99999999);

        // Locale.US keeps %d output in ASCII digits whatever the device locale is. For example,
        // prefix "App", hardware id "ABC123" and random 42 give "app_abc123_42" once lowercased.
        String txId = String.format(Locale.US, "%s_%s_%d", getTxIdPrefix(), firstThirtyCharsOfDeviceId, randomNum);

        return txId.toLowerCase(Locale.US);
    }
}
