/*
 * Builds a GetRegistrationStatus request for one hardware id against the mobile.asmx service on
 * the CLIP server type, with an Integer as the loaded result; sending and parsing are left to the
 * superclass.
 */
package com.obletix.mobile.manager.print.loader;

import com.obletix.mobile.manager.application.LMApplicationManager;
import com.obletix.mobile.manager.config.LMConfigurationManager;
import com.obletix.mobile.manager.device.LMDeviceManager;
import com.obletix.mobile.manager.shared.loader.LMCIXMLLoader;

import java.util.HashMap;
import java.util.Map;

public class LMRegistrationStatusLoader extends LMYellowstoneLoader<Integer>
{
    /**
     * These are status values a caller can compare the loaded Integer against; nothing in this
     * class reads them.
     */
    public static final int REGISTRATION_STATUS_NOT_FOUND = -1;
    public static final int REGISTRATION_STATUS_OK = 1;
    public static final int REGISTRATION_STATUS_RESTRICTED  = 14;

    protected static final String OPERATION = "GetRegistrationStatus";
    protected static final String SERVICE_ENGINE = "mobile.asmx";

    protected static final String XML_TAG_HARDWARE_ID = "HardwareId";
    protected static final String XML_TAG_PID = "Pid";

    public LMRegistrationStatusLoader(LMConfigurationManager configManager,
                                      LMDeviceManager deviceManager,
                                      LMApplicationManager applicationManager)
    {
        super(OPERATION, SERVICE_ENGINE, LMCIXMLLoader.LMCIServerType.CLIP, configManager, deviceManager, applicationManager);
    }

    /**
     * Pairs the hardware id with the value from getPID, turned into a String, under the XML tag
     * names, and passes the map to the inherited map-based formRequest.
     */
    public boolean formRequest(String hardwareId)
    {
        Map<String, Object> params = new HashMap<String, Object>();

        params.put(XML_TAG_HARDWARE_ID, hardwareId);
        params.put(XML_TAG_PID, Integer.toString(getPID()));

        return formRequest(params);
    }
}
