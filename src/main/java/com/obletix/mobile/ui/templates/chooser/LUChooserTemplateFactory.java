/*
 * Builds a chooser by passing a config key and the given Context, tagged as a Context constructor
 * parameter, to LMClassUtils, then casting the instance it returns to the chooser type.
 */
package com.obletix.mobile.ui.templates.chooser;

import android.content.Context;

import com.obletix.mobile.manager.util.LMClassUtils;

/**
 * A factory class to create instances of chooser templates.
 */
public class LUChooserTemplateFactory {
    public static <T> LUChooserTemplate<T> getInstance(String configKey, Context context) {
        LUChooserTemplate<T> result;

        result = (LUChooserTemplate<T>) LMClassUtils.getClassInstanceFromConfigKey(configKey,
                new LMClassUtils.ConstructorParameter(Context.class,context));

        return result;
    }
}
