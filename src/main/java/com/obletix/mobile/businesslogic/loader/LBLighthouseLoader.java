package com.obletix.mobile.businesslogic.loader;

import android.text.TextUtils;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.loader.LFLoader;
import com.obletix.mobile.foundation.model.LFError;
import com.obletix.mobile.foundation.util.LFHttpUtils;
import com.obletix.mobile.manager.LMManagerFactory;
import com.obletix.mobile.manager.config.LMConfigurationManager;

import java.util.Map;

/**
 * A Lighthouse loader to make the web call to Lighthouse.
 */
public class LBLighthouseLoader extends LFLoader {

    /**
     * Method to send a request to the Lighthouse service.
     *
     * @param aParams The parameters to be sent with the service request
     * @return True if form request successful, false otherwise.
     */
    public boolean formRequest(final Map<String, String> aParams) {
        boolean requestSuccess = false;
        // Null or empty params never reach the network. The call asserts and returns false.
        if (aParams != null && !aParams.isEmpty()) {
            String lighthouseEndPoint = getConfigurationManager().getStringValueForKey("servers.lighthouse.beacon.url");
            // A missing endpoint in configuration also asserts and returns false. True is returned
            // only when formRequestWithURL accepts the request.
            if (TextUtils.isEmpty(lighthouseEndPoint)) {
                LFLog.assertFail("LBLighthouseManager", "Lighthouse url must be present in config file");
            } else {
                requestSuccess = formRequestWithURL(lighthouseEndPoint, aParams, null/*httpHeaders*/, "GET");
            }
        } else {
            LFLog.assertFail("LBLighthouseManager", "Params is null or empty in Lighthouse");
        }
        return requestSuccess;
    }

    @Override
    protected Object postProcessData(Object aData, LFError aErrorOut) throws Exception {
        // The response body is ignored. Any successful status code yields Boolean.TRUE, otherwise
        // the result is null.
        return LFHttpUtils.isStatusCodeSuccessful(getResponse().getResponseCode()) ? Boolean.TRUE : null;
    }

    /**
     * Looked up from the factory on each call rather than held in a field.
     */
    protected LMConfigurationManager getConfigurationManager() {
        return LMManagerFactory.getInstance().getConfigurationManager();
    }
}
