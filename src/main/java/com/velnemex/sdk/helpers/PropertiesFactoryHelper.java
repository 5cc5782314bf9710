/*
 * Gives callers the JVM's current default time zone.
 */
package com.velnemex.sdk.helpers;

import java.util.TimeZone;

public class PropertiesFactoryHelper {

    public static TimeZone getCurrentTimeZone() {
        return TimeZone.getDefault();
    }
}
