package com.obletix.mobile.ui;

public class LUConfigKeys {
    public static final String CONFIG_KEY_LEGEND_UI = "mobile.ui.legend";

    /**
     * Config key for how error messages are presented when no data is available.
     */
    public static final String CONFIG_KEY_NO_DATA_ERROR_UI = "mobile.ui.error.nodata";
}
