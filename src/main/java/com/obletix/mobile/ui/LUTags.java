package com.obletix.mobile.ui;

/**
 * Logging tags for the UI component. This is used by LFLog as the tag, to 
 * easily find messages and filter logs in the console. It is recommended 
 * that tags are prefixed with a branding item like "LUFramework".
 */
public class LUTags {

    /**
     * Each value is a log tag passed to LFLog. Changing a string changes what log filters must
     * match.
     */
    public static final String TABLE_LAYOUT_TAG     =   "LUTableLayout";
    public static final String TAG_FRAMEWORK        =   "LUFramework";
    public static final String TAG_FRAGMENT         =   "LUFragment";
    public static final String TAG_TITLE_BAR	    =	"LUTitleBar";
    public static final String TAG_TOAST            =   "LUToast";
    public static final String TAG_VIEW_UTILS       =   "LUViewUtils";

}
