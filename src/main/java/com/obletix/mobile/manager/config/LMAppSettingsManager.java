/*
 * Configuration manager that passes the name "appsettings" and null to LMBaseConfigurationManager.
 */
package com.obletix.mobile.manager.config;

import android.content.Context;

public class LMAppSettingsManager extends LMBaseConfigurationManager {

  public LMAppSettingsManager(Context context) {
    super(context, "appsettings", null);
  }
}
