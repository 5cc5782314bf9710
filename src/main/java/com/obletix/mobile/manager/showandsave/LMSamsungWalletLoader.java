/*
 * Shared base for the wallet loaders. It builds a request URL or form body, stamps it with the
 * current time and a keyed signature of that time, and adds the common HTTP headers from
 * LMCIHTTPHeaders. It then passes everything to formRequestWithURL. Subclasses supply the path,
 * parameters and method, and implement postProcessData for the binding class that they hand to the
 * JSON loader constructor.
 */
package com.obletix.mobile.manager.showandsave;

import android.net.Uri;
import android.text.TextUtils;

import com.obletix.mobile.foundation.loader.LFJSONLoader;
import com.obletix.mobile.foundation.util.LFStringUtils;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;
import com.obletix.mobile.manager.shared.loader.LMCIHTTPHeaders;

import java.security.InvalidKeyException;
import java.util.Calendar;
import java.util.Map;

/**
 * Base loader for all samsung wallet loaders.  Handles request signing
 * with a timestamp and signature.
 *
 * @internal
 *
 * @ingroup loaders
 * @ingroup managers-showandsave
 */
public class LMSamsungWalletLoader<T> extends LFJSONLoader<T>
{
    protected static final String PARAM_KEY_TIMESTAMP = "timestamp";
    protected static final String PARAM_KEY_SIG = "sig";
    private LMDeviceManager mDeviceManager;
    private LMApplicationManager mApplicationManager;
    private final LMConfigurationManager mConfigurationManager;

    /**
     * classToDeserializeTo is the binding type the JSON loader decodes the response body into, and
     * each subclass passes its own. Null managers fail validation with the given messages.
     */
    public LMSamsungWalletLoader(
            LMConfigurationManager configurationManager,
            final LMDeviceManager deviceManager,
            final LMApplicationManager applicationManager,
            final Class classToDeserializeTo)
    {
        super(classToDeserializeTo);

        Validate.notNull(configurationManager, "<configurationManager> must not be null!");
        Validate.notNull(deviceManager, "<deviceManager> must not be null!");
        Validate.notNull(applicationManager, "<applicationManager> must not be null!");

        mDeviceManager = deviceManager;
        mApplicationManager = applicationManager;
        mConfigurationManager = configurationManager;
    }

    /**
     * For GET, params are appended to the query, then timestamp and sig. For POST, they form a
     * body like "a=1&timestamp=T&sig=S" and the URL keeps no query. Any other method sends no
     * params, no signature and a null payload. Returns the result of formRequestWithURL.
     */
    protected boolean formWalletRequest(String url, Map<String, String> params, String requestMethod)
    {
        Uri baseUrl = Uri.parse(url);
        Uri.Builder builder = baseUrl.buildUpon();

        String payload = null;
        // Timestamp and signature are computed once, before the method is chosen, so the sig sent
        // always matches the timestamp sent beside it.
        String timeStamp = getTimeStamp();
        String signature = getSignature(timeStamp);
        if (TextUtils.equals(requestMethod, "GET"))
        {
            if (params != null)
            {
                // The params map's iteration order decides the query parameter order, which a
                // HashMap does not fix; timestamp and sig are appended after all of them.
                for (String param : params.keySet())
                {
                    builder.appendQueryParameter(param, params.get(param));
                }
            }
            builder.appendQueryParameter(PARAM_KEY_TIMESTAMP, timeStamp);
            builder.appendQueryParameter(PARAM_KEY_SIG, signature);
        }
        else if (TextUtils.equals(requestMethod, "POST"))
        {
            StringBuilder payloadBuilder = new StringBuilder();
            if (params != null)
            {
                for (String param : params.keySet())
                {
                    // Keys and values are appended as given, with a trailing "&" so the timestamp
                    // pair follows directly.
                    payloadBuilder.append(param).append("=").append(params.get(param)).append("&");
                }
            }
            payloadBuilder.append(PARAM_KEY_TIMESTAMP).append("=").append(timeStamp).append("&");
            payloadBuilder.append(PARAM_KEY_SIG).append("=").append(signature);
            payload = payloadBuilder.toString();
        }

        // Headers are rebuilt on every request from the device and application managers.
        LMCIHTTPHeaders ciHttpHeaders = new LMCIHTTPHeaders(mDeviceManager, mApplicationManager);
        Map<String, String> headers = ciHttpHeaders.getCIHttpHeaderFields();

        return formRequestWithURL(builder.toString(), headers, payload, requestMethod);
    }

    protected String getTimeStamp()
    {
        // Current time in milliseconds since the epoch, as a decimal string.
        long timestamp = Calendar.getInstance().getTimeInMillis();
        return String.valueOf(timestamp);
    }

    protected String getSignature(String timeString)
    {
        String signature = null;
        try
        {
            // The signature covers only the timestamp string, keyed with the value from
            // getCouponCodesKey.
            signature = LFStringUtils.hmacSHA1(timeString, getCouponCodesKey());
        }
        catch (InvalidKeyException e)
        {

        }
        return signature;
    }

    /**
     * The key is read from configuration on each call rather than kept in a field.
     */
    protected String getCouponCodesKey()
    {
        return mConfigurationManager.getStringValueForKey("api.config.wallet.samsung.key");
    }

}
