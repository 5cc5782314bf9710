/*
 * Body for requesting an upload URL, serialized by Gson with the keys mime_type and purpose.
 */
package com.velnemex.sdk.core.model.upload;

import com.google.gson.annotations.SerializedName;

public class UploadInfoRequest {
    @SerializedName("mime_type")
    public String mMimeType;
    @SerializedName("purpose")
    public String mPurpose;

    public UploadInfoRequest(String mimeType, String purpose){
        mMimeType = mimeType;
        mPurpose = purpose;
    }
}
