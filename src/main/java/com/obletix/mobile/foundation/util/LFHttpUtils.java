/*
 * Classifies an HTTP status code by inclusive range: 200–299 is success, 400–499 client error,
 * 500–599 server error; other codes, such as 302, match none.
 */
package com.obletix.mobile.foundation.util;

public class LFHttpUtils
{
    public static boolean isStatusCodeSuccessful(int httpStatusCode)
    {
        return (httpStatusCode >= 200 && httpStatusCode <= 299);
    }

    public static boolean isStatusCodeClientError(int httpStatusCode)
    {
        return (httpStatusCode >= 400 && httpStatusCode <= 499);
    }

    public static boolean isStatusCodeServerError(int httpStatusCode)
    {
        return (httpStatusCode >= 500 && httpStatusCode <= 599);
    }
}
