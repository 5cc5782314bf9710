/*
 * Checked exception for configuration failures, built from a message and optionally an underlying
 * cause.
 */
package com.obletix.mobile.manager.config;

/** Configuration Exceptions.
 *
 */
public class LMConfigurationException extends Exception

{
    public LMConfigurationException(String s) {
        super(s);
    }

    public LMConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
