/*
 * Base of the functional and technical HTTP exceptions. It holds the parsed error array, the
 * status code and the raw body, and builds its message from the codes of the parsed entries.
 */
package com.velnemex.sdk.core.errors.exceptions;

import com.velnemex.sdk.core.errors.ApiErrorObject;

import java.io.Serializable;

public class ShmHttpException extends RuntimeException implements Serializable {
    public final int mStatusCode;
    public final String mErrorBody;

    /**
     * The implicit super() leaves the detail message unset; getMessage below builds the text
     * instead.
     */
    public ShmHttpException(ApiErrorObject[] apiErrorObjectList, int statusCode, String errorBody) {
        mApiErrorObjectList = apiErrorObjectList;
        mStatusCode = statusCode;
        mErrorBody = errorBody;
    }

    public ApiErrorObject[] mApiErrorObjectList;

    public ApiErrorObject[] getApiErrorObjectList() {
        return mApiErrorObjectList;
    }

    @Deprecated
    public String getBody() {
        return getErrorBody();
    }

    public String getErrorBody() {
        return mErrorBody;
    }

    @Override
    public String getMessage() {
        // Each code is followed by a space, so codes A and B give "A B "; a null list gives an
        // empty string, and a null code appends "null".
        StringBuilder messageStrBuilder = new StringBuilder();
        if (null != mApiErrorObjectList) {
            for (ApiErrorObject apiErrorObject : mApiErrorObjectList) {
                messageStrBuilder.append(apiErrorObject.getCode());
                messageStrBuilder.append(" ");
            }
        }
        return messageStrBuilder.toString();
    }

    public int getStatusCode() {
        return mStatusCode;
    }

}
