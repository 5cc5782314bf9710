/*
 * HTTP exception the error adapter raises for statuses 404 and 422; it adds no state to
 * ShmHttpException.
 */
package com.velnemex.sdk.core.errors.exceptions;

import com.velnemex.sdk.core.errors.ApiErrorObject;

public class ShmFunctionalException extends ShmHttpException {

    public ShmFunctionalException(ApiErrorObject[] apiErrorObjectList, int statusCode, String errorBody) {
        super(apiErrorObjectList, statusCode, errorBody);
    }
}
