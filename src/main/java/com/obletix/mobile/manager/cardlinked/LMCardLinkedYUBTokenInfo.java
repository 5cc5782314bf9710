/*
 * Holds a message and signature pair read from JSON, skipping unknown properties.
 */
package com.obletix.mobile.manager.cardlinked;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LMCardLinkedYUBTokenInfo {
    public String yub_message;
    public String yub_signature;

    @Override
    public String toString() {
        // Both values print inside quotes; a null field prints as null.
        return "LMCardLinkedYUBTokenInfo{" +
            "yub_message='" + yub_message + '\'' +
            ", yub_signature='" + yub_signature + '\'' +
            '}';
    }
}
