/*
 * Base for XML loaders whose server URL is built from the yellowstone URL in configuration, the
 * service engine and the operation, and whose result is the int read from the result document.
 */
package com.obletix.mobile.manager.print.loader;

import android.text.TextUtils;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.loader.LFLoader;
import com.obletix.mobile.foundation.model.LFError;
import com.obletix.mobile.manager.LMConfigKeys;
import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;
import com.obletix.mobile.manager.shared.loader.LMCIXMLLoader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * SOAP loader for the secure print (yellowstone) server: the CLIP envelope, sent to
 * servers.yellowstone.base.url. Its result document holds one number, the answer.
 */
public abstract class LMYellowstoneLoader<T> extends LMCIXMLLoader<T> {

    public LMYellowstoneLoader(String operation, String serviceEngine, LMCIServerType serverType,
                               LMConfigurationManager configManager, LMDeviceManager deviceManager,
                               LMApplicationManager applicationManager) {
        super(operation, serviceEngine, serverType, configManager, deviceManager, applicationManager, false);
    }

    protected int getPID() {
        // The web service pid is held in configuration as text; a value that is not a decimal
        // integer throws NumberFormatException.
        return Integer.parseInt(getConfigurationManager().getWebServicePid());
    }

    @Override
    protected String generateCIServerURLString() {
        String baseUrl = getConfigurationManager().getStringValueForKey(LMConfigKeys.CONFIG_KEY_YELLOWSTONE_URL);
        String url = null;
        // With no base URL configured, an assertion failure is logged and null is returned instead
        // of a URL.
        if (TextUtils.isEmpty(baseUrl)) {
            LFLog.assertFail("LFLoader", "baseUrl is empty, did you add the yellowstone url to your config?");
        } else {
            // The base is joined directly to the engine, so it needs its own trailing separator:
            // base B/, engine E and operation Op give B/E?op=Op.
            url = String.format("%s%s?op=%s", baseUrl, mServiceEngine, mOperation);
        }
        return url;
    }

    @Override
    protected Object processResultXML(XmlPullParser resultParser, LFError errorOut)
            throws IOException, XmlPullParserException, LFLoader.LFLoaderException {
        return readInt(resultParser);
    }
}
