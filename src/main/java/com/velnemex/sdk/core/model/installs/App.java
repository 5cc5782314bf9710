/*
 * Describes the running app for an install payload. Each field is filled at construction from
 * AppHelper or Constants and serialized by Gson under the annotated keys. Setters let callers
 * overwrite the detected values. Equality comes from BaseModel's reflective field comparison.
 */
package com.velnemex.sdk.core.model.installs;

import com.velnemex.sdk.core.model.Constants;
import com.velnemex.sdk.helpers.AppHelper;

import com.google.gson.annotations.SerializedName;

public class App extends BaseModel {

    @SerializedName("ti_id")
    public String mUniqueId = AppHelper.getUniqueId();

    @SerializedName("platform")
    public String mPlatform = Constants.PLATFORM_NAME;

    @SerializedName("version")
    public String mVersion = AppHelper.getAppVersion();

    /**
     * Kept as an int, so BaseModel.equals compares it through its primitive branch.
     */
    @SerializedName("api")
    public int mApi = AppHelper.getApiVersion();

    public int getApi() {
        return mApi;
    }

    public String getPlatform() {
        return mPlatform;
    }

    public String getUniqueId() {
        return mUniqueId;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setApi(int api) {
        this.mApi = api;
    }

    public void setPlatform(String platform) {
        this.mPlatform = platform;
    }

    public void setUniqueId(String uniqueId) {
        this.mUniqueId = uniqueId;
    }

    public void setVersion(String version) {
        this.mVersion = version;
    }

}
