/*
 * Gson model for a single install key string, mapped to the JSON key install_key.
 */
package com.velnemex.sdk.core.model.installs;

import com.google.gson.annotations.SerializedName;

public class InstallKey {
    @SerializedName("install_key")
    public String mInstallKey;

    public String getInstallKey() {
        return mInstallKey;
    }

    public void setInstallKey(String installKey) {
        this.mInstallKey = installKey;
    }
}
