package com.obletix.mobile.manager.shared.loader;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.loader.LFHttpUrlResponse;
import com.obletix.mobile.foundation.loader.LFLoader;
import com.obletix.mobile.foundation.model.LFError;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.networkqueue.LMNetQueueManager;

/**
 * The following class helps coordinate between a loader, and the net queue manager.
 *
 * @param <T> type of model loaded from network
 */
public abstract class LMLoaderHelper<T> implements LFLoader.LFLoaderListener<T> {

    /**
     * The following interface helps the owner of the loader helper recieve notifications from the loader.
     *
     * @param <T> loaded model
     */
    public interface Callbacks<T> {

        /**
         * Triggered when the loader successfully loads and parses the models.
         *
         * @param model the loaded models
         * @param loaderContext the loader context
         */
        void onLoaderSuccess(T model, Object loaderContext);

        /**
         * Triggered when the loader fails to load the models.
         *
         * @param error the web service error
         * @param loaderContext the loader context
         * @param response the web server response
         */
        void onLoaderFailure(LFError error, Object loaderContext, LFHttpUrlResponse response);
    }

    /** {@link Callbacks} for callbacks */
    private Callbacks mCallbacks;

    /** {@link LFLoader} to use for retrieving the webservice response */
    protected LFLoader mLoader;

    /** {@link LMNetQueueManager} used for submitting the loader */
    private LMNetQueueManager mNetQueueManager;

    /**
     * The net queue manager is required. Callbacks may be null, in which case results are simply
     * not reported.
     */
    public LMLoaderHelper(LMNetQueueManager netQueueManager,
        Callbacks<T> callbacks) {

        Validate.notNull(netQueueManager);

        mNetQueueManager = netQueueManager;
        mCallbacks = callbacks;
    }

     /**
     * Load models from network. If a loader already
     * exists, it will return without attempting
     * another load.

     * @return true if the loader was submitted to the net queue
      * @param loaderContext a user defined object to associate with the loader.
      * @param priority priority of the loader in the net queue
     */
    public synchronized boolean loadFromNetwork(Object loaderContext,
            LMNetQueueManager.LMNetQueueManagerPriority priority) {

        boolean retval = false;

        // Only one loader exists at a time. While one is held, further calls return false without
        // queuing.
        if (mLoader == null) {
            mLoader = createLoader();

            if (mLoader != null) {
                // This context is handed back to both callbacks.
                mLoader.setLoaderContext(loaderContext);

                if (formLoaderRequest()) {
                    // The listener is attached only after the request is formed, just before
                    // queuing.
                    mLoader.setListener(this);

                    retval =
                        mNetQueueManager.cutInLineForLoader(mLoader, priority);
                }

                if (!retval) {
                    mLoader = null;
                }
            }
        }

        return (retval);
    }

    /**
     * Cancel a load of models from network
     *
     * @return true on success, false on failure
     */
    public synchronized boolean cancelLoadFromNetwork() {
        boolean retval = true;

        // When nothing is loading, there is nothing to cancel, and that counts as success.
        if (isLoadingFromNetwork()) {
            // Try to cancel the load
            boolean canceled = mLoader.cancelFetch();

            if (canceled) {
                // The loader is kept when cancellation fails, so a new load cannot start over it.
                mLoader = null;
            } else {
                retval = false;
            }
        }

        return retval;
    }

    /**
     * Returns true if currently loading the models from the network, or false otherwise
     *
     * @return true if loading, false otherwise
     */
    public synchronized boolean isLoadingFromNetwork() {
        return mLoader != null && mLoader.isFetching();
    }

    @Override
    public void onLoaderSuccess(LFLoader<T> loader, T models) {
        if (loader == null) {
            LFLog.assertFail("LFLoader", "Received null loader!");
        } else if (loader != mLoader) {
            LFLog.assertFail("LFLoader",
                "Received loader other than the expected loader");
        } else {
            // The callback runs before mLoader is cleared, so a load started from inside the
            // callback returns false.
            if (mCallbacks != null) {
                mCallbacks.onLoaderSuccess(models, loader.getLoaderContext());
            }

            synchronized (this) {
                mLoader = null;
            }
        }

    }

    @Override
    public void onLoaderFailure(LFLoader<T> loader, LFError error) {
        if (loader == null) {
            LFLog.assertFail("LFLoader", "Received null loader!");
        } else if (loader != mLoader) {
            LFLog.assertFail("LFLoader",
                "Received loader other than the expected loader");
        } else {
            if (mCallbacks != null) {
                LFHttpUrlResponse response = loader.getResponse();

                mCallbacks.onLoaderFailure(
                    error,
                    loader.getLoaderContext(),
                    response);
            }

            synchronized (this) {
                mLoader = null;
            }
        }
    }

    /**
     * Returning null makes loadFromNetwork return false.
     */
    protected abstract LFLoader<T> createLoader();

    /**
     * Returning false leaves the loader unqueued and makes loadFromNetwork return false.
     */
    protected abstract boolean formLoaderRequest();
}
