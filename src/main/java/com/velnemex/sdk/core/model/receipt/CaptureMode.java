/*
 * Capture modes a proof can carry, serialized by Gson as lowercase strings.
 */
package com.velnemex.sdk.core.model.receipt;

import com.google.gson.annotations.SerializedName;

public enum CaptureMode
{
    @SerializedName("auto")
    AUTO,

    @SerializedName("manual")
    MANUAL;

}
