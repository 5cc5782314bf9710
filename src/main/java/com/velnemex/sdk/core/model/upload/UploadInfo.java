/*
 * Upload target returned by the server, read by Gson from the JSON keys url and reference;
 * Picture.toPostProof uses its reference.
 */
package com.velnemex.sdk.core.model.upload;

import com.google.gson.annotations.SerializedName;

public class UploadInfo {
    @SerializedName("url")
    public String mUrl;
    @SerializedName("reference")
    public String mReference;

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getReference() {
        return mReference;
    }

    public void setReference(String reference) {
        mReference = reference;
    }
}
