/*
 * HTTP exception the error adapter raises for statuses 400, 403 and 409; it adds no state to
 * ShmHttpException.
 */
package com.velnemex.sdk.core.errors.exceptions;

import com.velnemex.sdk.core.errors.ApiErrorObject;

public class ShmTechnicalException extends ShmHttpException {

    public ShmTechnicalException(ApiErrorObject[] apiErrorObjectList, int statusCode, String errorBody) {
        super(apiErrorObjectList, statusCode, errorBody);
    }
}
