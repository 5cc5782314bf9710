package com.velnemex.sdk.core.errors;

import f.n.e.y.c;

import java.io.Serializable;

/**
 * One element of the JSON error array parsed in asShmException; the "offer" entry refers to a
 * ShmObjectId.
 */
public class ApiErrorObject implements Serializable {

    @c("human_message")
    public String mHumanMessage;

    @c("offer")
    public ShmObjectId mObjectId;

    @c("code")
    public String mCode;

    @c("message")
    public String mMessage;

    @c("submission_part_key")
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
