/*
 * Describes the operating system for an install payload. The name defaults to
 * Constants.PLATFORM_NAME and the version is read from DeviceHelper at construction. Both are
 * serialized by Gson and compared through BaseModel's reflective equals.
 */
package com.velnemex.sdk.core.model.installs;

import com.velnemex.sdk.core.model.Constants;
import com.velnemex.sdk.helpers.DeviceHelper;

import com.google.gson.annotations.SerializedName;

public class OperatingSystem extends BaseModel {

    @SerializedName("name")
    public String mName = Constants.PLATFORM_NAME;

    @SerializedName("version")
    public String mVersion = DeviceHelper.getVersion();

    public String getName() {
        return mName;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

}
