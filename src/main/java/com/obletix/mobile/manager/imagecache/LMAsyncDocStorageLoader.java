package com.obletix.mobile.manager.imagecache;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.util.LFAsyncTask;
import com.obletix.mobile.manager.storage.LMDocStorageManager;

/**
 * Helper class to load images stored in the {@link LMDocStorageManager} in the background of the main thread.
 * 
 * Note: This class is not reusable! One instance of this class should be created per request.
 * 
 */
public class LMAsyncDocStorageLoader extends AsyncTask<LMDocStorageRequest, Void, Bitmap> {

    /** Interface to communicate the onDocStorageLoadComplete method to a delegate object. */
    interface Delegate {
        /**
         * result is the Bitmap from doInBackground. It is null when nothing was loaded or no
         * request was set.
         */
        public void onDocStorageLoadComplete(LMAsyncDocStorageLoader docStorageLoader, LMDocStorageRequest request, Object result);
    }

    /** Manager to load cached images from the Doc Storage Manager. */
    private LMDocStorageManager mDocStorageManager;

    /** Request Parameters associated with this async docStorageLoader. */
    private LMDocStorageRequest mRequest;

    /** Delegate Object to notify of the request result completion on. */
    private Delegate mDelegate;

    /**
     * Initializes a new Async Doc Storage Loader.
     *
     * @param docStorageManager is the valid {@link LMDocStorageManager} object to load cached images from.
     * @param delegate is the object to notify when the docStorageLoader is complete.
     */
    public LMAsyncDocStorageLoader(LMDocStorageManager docStorageManager, Delegate delegate) {
        mDocStorageManager = docStorageManager;
        mDelegate = delegate;
    }

    /**
     * Starts an async doc storage request given the parameters in the `request`.
     * At the end of the request execution, this object's `delegate` object's
     * `onDocStorageLoadComplete` method will be called.
     *
     * Note: this method should only be called once per async docStorageLoader instantiation.
     *
     * @param request are the request parameters to use for this doc storage request.
     */
    public void startRequest(LMDocStorageRequest request) {
        // This must be stored before execute, because doInBackground reads mRequest and ignores
        // its params argument.
        mRequest = request;
        LFAsyncTask<LMDocStorageRequest> asyncTask = new LFAsyncTask<LMDocStorageRequest>(this);
        asyncTask.execute(request);
    }

    /**
     * Executes the doc storage load during non-main thread task execution.
     *
     * @return loaded {@link Bitmap} object if the request is successfully loaded.
     */
    @Override
    protected Bitmap doInBackground(LMDocStorageRequest... params) {
        Bitmap result;
        // This branch is reached if the task runs without startRequest having stored a request.
        // The delegate then receives a null result.
        if (mRequest == null) {
            result = null;
            LFLog.assertFail("LFStorage", "You should have called startRequest with a valid request object!");
        } else {
            // isLocalImage selects the storage: true reads the local (hard) cache, false the
            // transient (soft) cache. The key and group must match the ones used when the image
            // was saved.
            result = mRequest.isLocalImage ? mDocStorageManager.loadLocalImage(mRequest.imageKey, mRequest.documentGroup)
                                           : mDocStorageManager.loadTransientImage(mRequest.imageKey, mRequest.documentGroup); 
        }
        return result;
    }

    /**
     * Notifies the `delegate` of the request completion.
     *
     * @param result is the result of the doc storage request.
     */
    @Override
    protected void onPostExecute(Bitmap result) {
        // AsyncTask runs this on the main thread. With a null delegate the result is dropped.
        if (mDelegate != null) {
            mDelegate.onDocStorageLoadComplete(this, mRequest, result);
        }
    }
}
