/*
 * Sends an in-memory byte array as an OkHttp request body and reports progress in percent to a
 * listener on the Android main thread. The mime type gives contentType and the array length gives
 * contentLength.
 */
package com.velnemex.sdk.core.services;

import android.os.Handler;
import android.os.Looper;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import okio.BufferedSink;

import java.io.IOException;

public class ProgressRequestBody extends RequestBody {

    public byte[] mBytes;
    public String mMimeType;
    public UploadCallbacks mListener;

    public class ProgressUpdater implements Runnable {
        public long mUploaded;
        public long mTotal;
        public ProgressUpdater(long uploaded, long total) {
            mUploaded = uploaded;
            mTotal = total;
        }
        @Override
        public void run() {
            // Integer percent is 100 * uploaded / total, so the pair (100, 100) posted by writeTo
            // gives 100; total must not be zero.
            mListener.onProgressUpdate((int)(100 * mUploaded /  mTotal));
        }
    }

    public interface UploadCallbacks {
        void onProgressUpdate(int percentage);
    }

    public ProgressRequestBody(byte[] bytes, String mimeType, UploadCallbacks listener) {
        mBytes = bytes;
        mMimeType = mimeType;
        mListener = listener;
    }

    @Override
    public MediaType contentType() {
        // MediaType.parse returns null for a malformed mime string, which leaves the body without
        // a content type.
        return MediaType.parse(mMimeType);
    }

    @Override
    public long contentLength(){
        return mBytes.length;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Posts one update to the main looper before any bytes go out, then writes the whole array
        // in one call. The listener runs later on the main thread, whatever thread writeTo runs
        // on.
        new Handler(Looper.getMainLooper()).post(new ProgressUpdater(100, 100));
        sink.write(mBytes, 0, mBytes.length);
    }
}
