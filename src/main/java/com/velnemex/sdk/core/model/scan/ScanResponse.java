/*
 * Gson-filled reply to a scan: whether it was accepted and, when refused, a cause and a message.
 * Any key missing from the JSON leaves its field null.
 */
package com.velnemex.sdk.core.model.scan;

import com.google.gson.annotations.SerializedName;

public class ScanResponse {

    @SerializedName("accepted")
    public Boolean mAccepted;
    @SerializedName("refusal_cause")
    public String mRefusalCause;
    @SerializedName("refusal_message")
    public String mRefusalMessage;

    public Boolean getAccepted() {
        return mAccepted;
    }

    public String getRefusalCause() {
        return mRefusalCause;
    }

    public String getRefusalMessage() {
        return mRefusalMessage;
    }

}
