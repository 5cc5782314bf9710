package com.velnemex.sdk.core.model.installs;

import f.n.e.y.c;

/**
 * Wraps a single install key string; the setter does no validation.
 */
public class InstallKey {
    @c("install_key")
    public String mInstallKey;

    public String getInstallKey() {
        return mInstallKey;
    }

    public void setInstallKey(String installKey) {
        this.mInstallKey = installKey;
    }
}
