/*
 * Gson-mapped model of one entry in an HTTP error body. The error adapter parses a JSON array of
 * these entries, and the HTTP exceptions expose them and join their codes into the message.
 */
package com.velnemex.sdk.core.errors;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ApiErrorObject implements Serializable {

    @SerializedName("human_message")
    public String mHumanMessage;

    /**
     * Read from the JSON key offer, not from a key named after the field.
     */
    @SerializedName("offer")
    public ShmObjectId mObjectId;

    @SerializedName("code")
    public String mCode;

    @SerializedName("message")
    public String mMessage;

    @SerializedName("submission_part_key")
    public String mSubmissionPartKey;

    public String getCode() {
        return mCode;
    }

    public String getHumanMessage() {
        return mHumanMessage;
    }

    public String getMessage() {
        return mMessage;
    }

    public ShmObjectId getObjectId() {
        return mObjectId;
    }

    public String getSubmissionPartKey() {
        return mSubmissionPartKey;
    }

}
