package com.obletix.mobile.foundation.loader;

import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.LFError;
import com.obletix.mobile.foundation.util.LFAsyncTask;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.Validate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Loads data from a URL in the background and reports the result to a listener.
 * <p/>
 * Form a request with one of the formRequest methods, then call {@link #startFetch()}.
 * Subclasses can override {@link #readFromServer(InputStream)} and
 * {@link #postProcessData(Object, LFError)} to convert the server data.
 */
@SuppressWarnings("ALL")
public class LFLoader<T> {
    /**
     * A tag string to use in all LFLoader log messages.
     */
    protected static final String TAG = "LFLoader";

    /**
     * Chunk size for reading the body and initial buffer capacity; it does not cap the response
     * size.
     */
    public static final int BUFFER_SIZE_BYTES = 512;

    /**
     * An observer of the LFLoader, which is responsible for notifying the caller when the
     * LFLoader is in a state of having outstanding network activity, or no network activity
     * is currently taking place.
     */
    private LFLoaderObserver mLoaderObserver;

    /**
     * A listener for an LFLoader, which is responsible for notifying the
     * caller with LFLoaderListener#onLoaderSuccess and LFLoaderListener#onLoaderFailure.
     */
    private LFLoaderListener<? super T> mLoaderListener;

    /**
     * Context bound to this loader.
     */
    private Object mLoaderContext;

    /**
     * The http request.
     */
    protected LFHttpUrlRequest mRequest;

    /**
     * The http response.
     */
    protected LFHttpUrlResponse mResponse;

    /**
     * Thread responsible for communicating with the server.
     */
    protected LoadURLAsyncTask mLoadURLAsyncTask;

    /**
     * A boolean value indicating whether or not the object is fetching data from the server.
     */
    boolean mIsFetching = false;

    /**
     * @param urlString      must be non-empty
     */
    public boolean formRequestWithURL(final String urlString) {
        return formRequestWithURL(urlString, null);
    }

    /**
     * @param urlString      must be non-empty
     * @param additionalHeaders
     */
    public boolean formRequestWithURL(final String urlString,
                                      final Map<String, String> additionalHeaders) {
        return formRequestWithURL(urlString, additionalHeaders, null, null);
    }

    /**
     * Returns false only for a malformed URL; an empty string throws instead. A null method leaves
     * the connection default, GET.
     */
    public boolean formRequestWithURL(final String urlString,
                                      final Map<String, String> additionalHeaders,
                                      final Object payload,
                                      final String method) {
        Validate.notEmpty(urlString, "<urlString> should not be empty!");

        final URL url;
        try {
            url = new URL(urlString);
        } catch (final MalformedURLException e) {
            LFLog.d(TAG, "formRequestWithURL urlString malformed: " + urlString, e);
            return false;
        }

        final LFHttpUrlRequest urlRequest = new LFHttpUrlRequest(url);
        urlRequest.setAllHeaders(additionalHeaders);
        urlRequest.setPayload(payload);
        urlRequest.setRequestMethod(method);
        return formRequestWithURLRequest(urlRequest);
    }

    /**
     * Replaces any earlier request; does not start fetching.
     */
    public boolean formRequestWithURLRequest(final LFHttpUrlRequest urlRequest) {
        Validate.notNull(urlRequest, "<urlRequest> should not be null!");
        setRequest(urlRequest);
        return true;
    }

    /**
     * Throws if no request was formed, returns false if a fetch is already running. After the
     * listener is notified the request is cleared, so a new one must be formed before fetching
     * again.
     */
    public boolean startFetch() {
        boolean started = true;
        final LFHttpUrlRequest request = getRequest();
        if (null == request) {
            throw new IllegalStateException("A loader request needs to be formed first with a formRequest" +
                    " method first!");
        }
        if (mIsFetching) {
            LFLog.d(TAG, this.toString() + " is already fetching");
            started = false;
        } else {
            // Set before the task starts so a second call returns false; only cleanup() clears it.
            mIsFetching = true;
            mLoadURLAsyncTask = startNewLoadURLAsyncTaskInParallel(request);
        }
        return started;
    }

    /**
     * Tells the observer first, then detaches observer and listener so nothing is notified by the
     * cancelled task; state is reset here instead.
     */
    public synchronized boolean cancelFetch() {
        notifyObserver();

        setObserver(null);
        setListener(null);

        if (null != mLoadURLAsyncTask) {
            mLoadURLAsyncTask.cancelAndCloseConnection();
            mLoadURLAsyncTask = null;
        }
        cleanup();

        return true;
    }

    /**
     * Only byte[] and String, sent as UTF-8, are supported; any other type throws and the task
     * reports it as an LFError.
     */
    protected void writeToServer(final OutputStream oStream, final Object payload)
            throws IOException {
        if (payload instanceof byte[]) {
            final byte[] payloadBytes = (byte[]) payload;
            oStream.write(payloadBytes);
        } else if (payload instanceof String) {
            oStream.write(((String) payload).getBytes("UTF-8"));
        } else {
            throw new UnsupportedOperationException("writeToServer was called with a payload of unsupported type"
                    + " (type=" + payload.getClass() + ")");
        }
    }

    /**
     * <p>Inheriting class should override this method with their own prescription of how to de-serialize
     * an object of type Object into an object of type T.
     */
    protected Object readFromServer(final InputStream iStream) throws Exception {
        Validate.notNull(iStream, "<mIStream> must be non-null");

        // Reads the whole body into memory; returns the raw bytes, or null for an empty body.
        final byte[] buffer = new byte[BUFFER_SIZE_BYTES];
        int read;
        final ByteArrayOutputStream dataBuffer = new ByteArrayOutputStream(BUFFER_SIZE_BYTES);
        while (true) {
            read = iStream.read(buffer);
            if (-1 == read) {
                break;
            }
            dataBuffer.write(buffer, 0, read);
        }
        byte[] data = dataBuffer.toByteArray();
        if (0 >= data.length) {
            // Empty responses are reported as no data
            data = null;
        }

        return data;
    }

    /**
     * This method give a chance to post process data to make it more convenient for the receiving listener to consume.
     * Default implementation of this method is to cast the data to generic type T.
     * Classes that inherits LFLoader can choose to override this method.
     */
    @SuppressWarnings({"unchecked", "UnusedDeclaration"})
    protected T postProcessData(final Object data, LFError errorOut) throws Exception {
        // Unchecked cast: T is erased, so a mismatched type only fails where the listener uses the
        // result.
        return (T) data;
    }

    /**
     * Background task that sends the request, reads the response and post processes the data.
     */
    @SuppressWarnings("PMD.SignatureDeclareThrowsException")
    protected class LoadURLAsyncTask extends AsyncTask<LFHttpUrlRequest, Void, Object> {
        /**
         * Set on any failure; onPostExecute treats a non-null error, or a null result, as failure.
         */
        protected LFError mError;

        /**
         * Kept as fields so cancelAndCloseConnection can close them from another thread while the
         * request runs.
         */
        private OutputStream mOStream;
        private InputStream mIStream;

        public LoadURLAsyncTask() {
            // Runs on the thread that creates the task, before any connection is opened.
            disableConnectionReuseIfNecessaryFixBuggyAndroid();
        }

        public void cancelAndCloseConnection() {
            // cancel(true) calls interrupt(), which doesn't guarantee cancellation.
            // Then we close the underlying stream for good measure.
            cancel(true);
            closeStream(mOStream);
            closeStream(mIStream);
        }

        @Override
        protected Object doInBackground(final LFHttpUrlRequest... params) {
            Object result = null;
            // Exactly one non-null request is expected; otherwise an error is recorded and no
            // connection is made.
            if (null == params || 1 > params.length || null == params[0]) {
                mError = new LFError(new IllegalArgumentException("No <urlRequest> specified."));
            } else if (1 != params.length) {
                mError = new LFError(new IllegalArgumentException("More than one <urlRequest> specified, stop " +
                        "trying to confuse me."));
            } else {
                // Nominal: only one urlRequest
                final LFHttpUrlRequest request = params[0];

                final Object payload = request.getPayload();

                if (LFLog.isLogging(Integer.MIN_VALUE)) {
                    LFLog.ws(TAG, "Request:  " + request.toString());
                    if (payload != null) {
                        LFLog.ws(TAG, "Payload:  " + payload.toString());
                    }
                }

                HttpURLConnection conn = null;
                try {
                    // Connect
                    conn = connectToURL(request);

                    // Write
                    if (payload != null) {
                        // The body must be written before any response call below, since asking
                        // for the response completes the request.
                        mOStream = conn.getOutputStream();
                        LFLoader.this.writeToServer(mOStream, payload);
                        mOStream.flush();
                    }

                    // Read
                    final String responseMessage = conn.getResponseMessage();
                    final Map<String, List<String>> headers = conn.getHeaderFields();
                    final int responseCode = conn.getResponseCode();
                    // Stored before the body is read so the error-stream fallback and
                    // onPostExecute can include it.
                    mResponse = new LFHttpUrlResponse(responseCode, responseMessage, headers);
                    // Fall back to the error stream on HTTP errors
                    try {
                        mIStream = conn.getInputStream();
                    } catch (final IOException e) {
                        LFLog.w(TAG, LFLoader.this.toString() + " HTTP error on reading from server " + mResponse.toString(), e);
                        // getErrorStream may return null, in which case data stays null and the
                        // result counts as failure.
                        mIStream = conn.getErrorStream();
                    }
                    Object data = null;
                    if (null != mIStream) {
                        if (LFLog.isLogging(Integer.MIN_VALUE)) {
                            // Replaces the consumed stream with an in-memory copy so
                            // readFromServer still sees every byte.
                            mIStream = logServerResponse(mIStream, mResponse);
                        }

                        // An HTTP error status does not skip parsing; an error body goes through
                        // readFromServer and postProcessData like a normal one.
                        data = LFLoader.this.readFromServer(mIStream);
                    }

                    // Parse
                    final LFError errorOut = new LFError();
                    // Subclasses report a failure by setting a payload on errorOut; the returned
                    // result is then ignored in favour of the error.
                    result = LFLoader.this.postProcessData(data, errorOut);
                    if (errorOut.getPayload() != null) {
                        mError = errorOut;
                    }

                } catch (final Exception e) {
                    // Log and pass as LFErrors
                    if (e instanceof IOException) {
                        LFLog.w(TAG, LFLoader.this.toString() + " IOException on server communication", e);
                    } else {
                        LFLog.w(TAG, LFLoader.this.toString() + " Exception on data processing", e);
                    }
                    // Any exception, including from subclass parsing, becomes mError and result
                    // stays null.
                    mError = new LFError(e);
                } finally {
                    // Runs on every path; closing again after cancelAndCloseConnection is
                    // tolerated because closeStream swallows close errors.
                    closeStream(mIStream);
                    closeStream(mOStream);
                    if (null != conn) {
                        conn.disconnect();
                    }
                }
            }
            return result;
        }

        private void closeStream(final Closeable closeableStream) {
            if (null != closeableStream) {
                try {
                    closeableStream.close();
                } catch (final IOException ignore) {
                }
            }
        }

        /**
         * Order matters: timeouts, doOutput, method and headers must all be set before connect().
         */
        protected HttpURLConnection connectToURL(final LFHttpUrlRequest urlRequest) throws IOException {

            final URL url = urlRequest.getUrl();
            final Map<String, String> headers = urlRequest.getHeaders();
            final Object payload = urlRequest.getPayload();
            final HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            conn.setConnectTimeout(urlRequest.getConnectTimeout());
            conn.setReadTimeout(urlRequest.getReadTimeout());

            conn.setDoInput(true);
            if (payload != null) {
                // With doOutput on and the method left at GET, HttpURLConnection sends POST.
                conn.setDoOutput(true);
            }

            final String requestMethod = urlRequest.getRequestMethod();
            if (!TextUtils.isEmpty(requestMethod)) {
                // An unknown method throws ProtocolException, an IOException, which doInBackground
                // catches and reports.
                conn.setRequestMethod(requestMethod);
            }

            // Request properties cannot be set once connected, so headers are applied here.
            for (final Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            conn.connect();
            return conn;
        }

        @Override
        protected void onPostExecute(final Object result) {
            // Runs on the main thread; the observer hears that activity stopped before the
            // listener is called.
            notifyObserver();
            // A null result is a failure even when mError is null, so the listener may receive a
            // null error.
            if ((null != result) && (null == mError)) {
                LFLoader.this.notifyListenerWithResult((T) result);
            } else {
                LFLog.d(TAG, LFLoader.this.toString() + " HTTP error on reading from server " + mResponse);
                LFLoader.this.notifyListenerWithError(mError, mResponse);
            }
        }

        protected boolean isSuccessStatusCode(final LFHttpUrlResponse response) {
            boolean success = false;
            if (null != response) {
                final int statusCode = response.getResponseCode();
                if ((200 <= statusCode) && (299 >= statusCode)) {
                    success = true;
                }
            }
            return success;
        }
    }

    // Work around pre-Froyo bugs in HTTP connection reuse.
    private void disableConnectionReuseIfNecessaryFixBuggyAndroid() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            // A system property, so it affects every HTTP connection in the process, not only this
            // loader.
            System.setProperty("http.keepAlive", "false");
        }
    }

    /**
     * Reads the whole stream into memory and decodes it as UTF-8 only for the log line; the caller
     * must use the returned copy because the original is consumed.
     */
    InputStream logServerResponse(final InputStream iStream, final LFHttpUrlResponse response) throws IOException {
        InputStream newIS;
        final byte[] data = IOUtils.toByteArray(iStream);
        final String responseString = String.valueOf(response);
        final String urlString = String.valueOf(mRequest.getUrl());
        final String dataString = new String(data, "UTF-8");

        LFLog.ws(TAG, "Response: " + responseString + " from " + urlString + '\n'
                + "Response data: " + dataString);

        newIS = new ByteArrayInputStream(data);
        return newIS;
    }

    LoadURLAsyncTask startNewLoadURLAsyncTaskInParallel(final LFHttpUrlRequest url) {
        final LoadURLAsyncTask task = new LoadURLAsyncTask();
        final LFAsyncTask<LFHttpUrlRequest> asyncTask = new LFAsyncTask<LFHttpUrlRequest>(task);
        asyncTask.execute(url);

        // Returned so cancelFetch can stop this task and close its streams.
        return task;
    }

    /**
     * Resets state so a new request can be formed and fetched; runs after notification or on
     * cancel.
     */
    private void cleanup() {
        mIsFetching = false;
        mRequest = null;
        mResponse = null;
        mLoadURLAsyncTask = null;
    }

    synchronized void notifyListenerWithResult(final T result) {
        // Without a listener cleanup() does not run, so the loader stays marked as fetching.
        final LFLoaderListener<? super T> listener = getListener();
        if (listener != null) {
            listener.onLoaderSuccess((LFLoader) this, result);
            // If the listener throws, cleanup() is skipped.
            cleanup();
        }
    }

    synchronized void notifyListenerWithError(final LFError error,
                                              final LFHttpUrlResponse httpResponse) {
        final LFLoaderListener<? super T> listener = getListener();
        if (listener != null) {
            listener.onLoaderFailure((LFLoader) this, error);
            // If the listener throws, cleanup() is skipped.
            cleanup();
        }
    }

    /**
     * Returns whether an observer was told; cancelFetch clears the observer right after, so it is
     * told at most once per fetch.
     */
    synchronized boolean notifyObserver() {
        final LFLoaderObserver observer = getObserver();
        boolean notified = false;
        if (null != observer) {
            observer.loaderNetworkActivityStopped(this);
            notified = true;
        }
        return notified;
    }

    public boolean isFetching() {
        return mIsFetching;
    }

    public LFHttpUrlRequest getRequest() {
        return mRequest;
    }

    protected void setRequest(final LFHttpUrlRequest request) {
        mRequest = request;
    }

    public LFHttpUrlResponse getResponse() {
        return mResponse;
    }

    public synchronized LFLoaderListener<? super T> getListener() {
        return mLoaderListener;
    }

    public synchronized void setListener(final LFLoaderListener<? super T> listener) {
        mLoaderListener = listener;
    }

    public synchronized LFLoaderObserver getObserver() {
        return mLoaderObserver;
    }

    public synchronized void setObserver(final LFLoaderObserver observer) {
        mLoaderObserver = observer;
    }

    public void setLoaderContext(final Object context) {
        mLoaderContext = context;
    }

    public Object getLoaderContext() {
        return mLoaderContext;
    }

    /**
     * Final and identity-based: a loader equals only itself, and subclasses cannot change that.
     */
    @Override
    public final boolean equals(final Object o) {
        return super.equals(o);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder(getClass().getName());
        final LFHttpUrlRequest request = getRequest();
        if (null == request) {
            sb.append(" Request not formed.");
        } else {
            sb.append(", URL ");
            final URL url = request.getUrl();
            if (null != url) {
                sb.append(url);
            } else {
                sb.append(" is null!");
            }
        }
        return sb.toString();
    }

    public static class LFLoaderException extends Exception {
        public LFLoaderException() {
        }

        public LFLoaderException(final String detailMessage) {
            super(detailMessage);
        }

        public LFLoaderException(final String detailMessage, final Throwable throwable) {
            super(detailMessage, throwable);
        }

        public LFLoaderException(final Throwable throwable) {
            super(throwable);
        }
    }

    public interface LFLoaderListener<T> {
        /**
         * Called on a success-case of reading from the server.
         *
         * @param loader A loader that is sending this message.
         * @param data   The data param after {@link LFLoader#postProcessData(Object, com.obletix.mobile.foundation.model.LFError)},
         */
        void onLoaderSuccess(final LFLoader<T> loader, final T data);

        /**
         * Notify the listener that the loader failed to read from the server. {@link LFError} will provide
         * more information about what went wrong.
         *
         * @param loader A loader that is sending this message.
         * @param error  An {@link LFError} object containing details about this error.
         */
        void onLoaderFailure(final LFLoader<T> loader, final LFError error);
    }

    /**
     * The LFLoaderObserver is responsible for notifying the caller when the LFLoader
     * is in a state of having outstanding network activity, or no network activity
     * is currently taking place.
     */
    public interface LFLoaderObserver {
        /**
         * Called when a fetch completes and on cancelFetch.
         */
        void loaderNetworkActivityStopped(final LFLoader loader);
    }
}
