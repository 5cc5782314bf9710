/*
 * Builds the error view named by a configuration key, handing the Context to its constructor.
 */
package com.obletix.mobile.businesslogic;

import android.content.Context;

import com.obletix.mobile.manager.util.LMClassUtils;
import com.obletix.mobile.ui.templates.error.LUErrorViewTemplate;

public class LBUIFactory {
    public static LUErrorViewTemplate getErrorViewInstance(String configurationKey, Context context) {
        // If the configured class is not an LUErrorViewTemplate, this cast throws
        // ClassCastException.
        return (LUErrorViewTemplate) LMClassUtils.getClassInstanceFromConfigKey(configurationKey,
                new LMClassUtils.ConstructorParameter(Context.class, context));
    }
}
