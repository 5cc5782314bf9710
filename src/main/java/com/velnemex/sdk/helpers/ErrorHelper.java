/*
 * Maps throwables to text for the user. getHumanMessage joins the server's messages from a
 * ShmFunctionalException, uses a connection message for network errors and a generic message
 * otherwise. getRecoverableMessage and isRecoverable treat only network errors as recoverable.
 * isNetworkError decides what counts as a network failure.
 */
package com.velnemex.sdk.helpers;

import android.content.Context;
import android.content.res.Resources;

import com.velnemex.sdk.R;
import com.velnemex.sdk.SharedApplication;
import com.velnemex.sdk.core.errors.ApiErrorObject;
import com.velnemex.sdk.core.errors.exceptions.ShmFunctionalException;

import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.nio.channels.ClosedChannelException;

import javax.net.ssl.SSLException;

import retrofit2.HttpException;

public class ErrorHelper {

    public ErrorHelper() {
        throw new IllegalStateException("Utility class");
    }


    public static String getHumanMessage(Throwable e) {
        final Context context = SharedApplication.getInstance().getApplicationContext();
        // Loaded up front as the fallback for any case that yields no text.
        String unknownError = context.getString(R.string.shm_unknown_error_alert_instructions_label);

        StringBuilder message = new StringBuilder();

        if (e instanceof ShmFunctionalException) {
            ShmFunctionalException shmException = (ShmFunctionalException) e;
            ApiErrorObject[] apiErrorObjects = shmException.getApiErrorObjectList();
            // Assumes the error array is non-null; each non-empty message is followed by a
            // newline, e.g. "A" and "B" give "A\nB\n".
            for (ApiErrorObject apiErrorObject : apiErrorObjects) {
                if (apiErrorObject.getHumanMessage() != null && !apiErrorObject.getHumanMessage().isEmpty()) {
                    message.append(apiErrorObject.getHumanMessage()).append("\n");
                }
            }
        } else if(isNetworkError(e)) {
            message.append(context.getString(R.string.shm_connection_error_alert_instructions_label));
        }

        // A functional exception whose messages are all null or empty also falls back to the
        // unknown-error text.
        return message.length() != 0 ? message.toString() : unknownError;
    }

    public static String getRecoverableMessage(Throwable e) {
        final Context context = SharedApplication.getInstance().getApplicationContext();
        Resources resources = context.getResources();
        if(isNetworkError(e)) {
            return resources.getString(R.string.shm_connection_error_alert_instructions_label);
        }
         // Non-network errors have no recoverable message, and isRecoverable relies on this null.
         return null;
    }

    public static boolean isRecoverable(Throwable e) {
        return getRecoverableMessage(e) != null;
    }

    public static boolean isNetworkError(Throwable e) {
        // Because && binds tighter than ||, the status test applies only to HttpException, e.g.
        // 503 counts and 404 does not; SocketTimeoutException is covered as a subclass of
        // InterruptedIOException.
        return  e instanceof UnknownHostException
                || e instanceof ClosedChannelException
                || e instanceof InterruptedIOException
                || e instanceof ProtocolException
                || e instanceof SocketException
                || e instanceof SSLException
                || e instanceof UnknownServiceException
                || e instanceof HttpException && ((HttpException) e).code() >= 500;
    }
}
