package com.obletix.mobile.manager.shared.federation;

import com.obletix.mobile.foundation.loader.LFLoader;
import com.obletix.mobile.foundation.model.LFError;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.networkqueue.LMNetQueueManager;

import java.util.Map;

/**
 * An LMLoaderFederationUnit is a federatable unit with a single LFLoader within the unit. If more than one
 * loader is required as part of a single federation unit, then chain the loaders together
 */
public class LMLoaderFederationUnit extends LMFederationUnit
    implements LFLoader.LFLoaderListener {

    /**
     * The LMLoaderFederationCallback can be used to initialize loaders before they are started,
     * such as by using data from previously executed federation units, supplying data to be used by
     * the loader, etc.
     */
    public interface LMLoaderFederationCallback {

        /**
         * Gives the callback an opportunity to update the state of the loaders passed in and give the client
         * a chance to pass data into the loaders via settters
         *
         * @param loader the loader to prepare
         * @param federationTag the tag of the federation unit that will get executed with the loader
         * @param federationInput the input data for the federation
         * @param federationUnitResults the results of the federations units that may have completed
         *
         * @return <code>true</code> if the loader is prepared successfully (ready to execute),
         * <code>false</code> otherwise
         */
        boolean prepareLoader(LFLoader loader,
                              int federationTag,
                              Object federationInput,
            Map<Integer, LMFederationUnit> federationUnitResults);
    }
    /**
     * Never null, because the constructor validates it. One loader per unit.
     */
    private LFLoader mLoader;

    private LMLoaderFederationCallback mCallback;

    /**
     * Set to true after success, after failure, after a confirmed cancel, or after prepareLoader
     * returns false.
     */
    private boolean mIsDone;

    /**
     * Set to true only in onLoaderSuccess.
     */
    private boolean mIsSuccessful;

    /**
     * Written only on success, and mError only on failure. A unit that fails in prepareLoader is
     * unsuccessful but has a null error.
     */
    private Object mResult;

    private LFError mError;

    /**
     * LMLoaderFederationUnit constructor
     *
     * @param loader The concrete loader
     * @param federationUnitTag The tag for the federation unit
     * @param callback The loader federation's callback to interface with
     */
    public LMLoaderFederationUnit(LFLoader loader,
                int federationUnitTag,
                LMLoaderFederationCallback callback) {
        super(federationUnitTag);
        Validate.notNull(loader, "Concrete Loader required!");
        Validate.notNull(callback, "Concrete Callback required!");
        mLoader = loader;
        mCallback = callback;
        mIsDone = false;
        mIsSuccessful = false;
    }

    /**
     * Get the federation loader associated this federation unit
     *
     * @return the LFLoader associated with this federation unit
     */
    public LFLoader getLoader() {
        return mLoader;
    }

    /**
     * Cancel the federation unit
     *
     * @return <code>true</code> if the federation unit was actually canceled, <code>false</code> otherwise
     */
    @Override
    public boolean cancel() {

        // Returns false when the unit is already done, or when the loader refuses to cancel. In
        // that case the state is left untouched.
        boolean success = false;

        if (!isDone()) {

            // The unit is marked done only when the loader confirms the cancel. The listener is
            // not notified here.
            if (mLoader.cancelFetch()) {

                mIsDone = true;
                mIsSuccessful = false;

                success = true;
            }
        }

        return success;
    }

    /**
     * Queries to see if the federation unit is done
     *
     * @return <code>true</code> if the federation unit is done, <code>false</code> otherwise
     */
    @Override
    public boolean isDone() {

        return mIsDone;
    }

    /**
     * Determines whether or not the loader returned success
     *
     * @return <code>true</code> if the loader returned success, <code>false</code> otherwise. If
     * <code>false</code>, client can query "getError" to learn why
     */
    @Override
    public boolean isSuccessful() {

        return mIsSuccessful;
    }

    /**
     * Execute the federation unit, passing in any federation input, to the loaders data
     *
     * @param federationInput the input data for the federation
     * @param federationUnitResults the results of the federation units that may have completed
     * @param netQueueManager the network queue manager the loader is added to
     *
     * @return <code>true</code> if execution was started successfully, <code>false</code> otherwise
     */
    @Override
    public boolean execute(Object federationInput,
                           Map<Integer, LMFederationUnit> federationUnitResults,
                           final LMNetQueueManager netQueueManager) {

        boolean success = false;

        LFLoader loader = getLoader();

        // prepare the loader for execution
        if (!mCallback.prepareLoader(loader, getFederationUnitTag(), federationInput, federationUnitResults)) {
            // Preparation failed, so the loader is never queued and the listener is never called.
            // The caller learns of the failure only through the false return.
            mIsSuccessful = false;
            mIsDone = true;
        } else {
            // ok to add loader to the net queue
            loader.setListener(this);
            // The listener is attached before queueing so the loader's completion reaches this
            // unit. If the queue refuses the loader, execute returns false and mIsDone stays
            // false.
            success = netQueueManager.cutInLineForLoader(loader, LMNetQueueManager.LMNetQueueManagerPriority.HIGH);
        }

        return success;
    }

    /**
     * Gets the result of the federation unit
     *
     * @return <code>null</code> if the unit was not successful, the result otherwise
     */
    @Override
    public Object getResult() {

        return mResult;
    }

    /**
     * Gets the error of the federation unit
     *
     * @return <code>null</code> if the unit was successful, the error otherwise
     */
    @Override
    public LFError getError() {

        return mError;
    }

    /**
     * Callback function implementation for onLoaderSuccess
     */
    @Override
    public void onLoaderSuccess(LFLoader loader, Object result) {
        // State is updated before the listener runs, because the listener checks isDone across all
        // units to decide whether the federation is complete.
        mIsDone = true;
        mIsSuccessful = true;
        mResult = result;

        if (getListener() != null) {
            getListener().onSuccess(this, result);
        }
    }

    /**
     * Callback function implementation for onLoaderFailure
     */
    @Override
    public void onLoaderFailure(LFLoader loader, LFError error) {
        // Same ordering as success: mark done and store the error first, then notify.
        mIsDone = true;
        mIsSuccessful = false;
        mError = error;

        if (getListener() != null) {
            getListener().onFailure(this, error);
        }
    }
}
