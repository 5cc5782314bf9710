package com.obletix.mobile.manager.shared.federation;

import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.networkqueue.LMNetQueueManager;

import java.util.List;
import java.util.Map;

/**
 * LMDynamicParallelLoaderFederationUnit is a loader federation unit whose parallel loaders are created by its
 * callback when the unit is executed, and are then executed in parallel
 */
public class LMDynamicParallelLoaderFederationUnit extends LMParallelLoaderFederationUnit {

    private Callback mCallback;

    private int mLoaderBaseTag;

    /**
     * LMDynamicParallelLoaderFederationUnit constructor
     *
     * @param federationUnitTag this FederationUnit's tag
     * @param loaderBaseTag dynamically added loaders will 'start' their tags at this number and go up
     * @param callback provides various actions for setting the loader data
     */
    public LMDynamicParallelLoaderFederationUnit(int federationUnitTag,
                                                 int loaderBaseTag,
                                                 Callback callback) {
        super(federationUnitTag, callback);

        Validate.notNull(callback);
        mCallback = callback;

        mLoaderBaseTag = loaderBaseTag;
    }

    /**
     * Synchronized so that creating the loaders and running them cannot interleave with another
     * execute call on the same unit.
     */
    @Override
    synchronized boolean execute(Object federationInputData,
            Map<Integer, LMFederationUnit> federationResults,
            final LMNetQueueManager netQueueManager) {
        // Loaders are built at execute time, so they can depend on the federation input and on
        // results from units that have already finished. The same base tag is passed on every
        // call.
        List<LoaderUnit> loaderUnits
                = mCallback.createParallelLoaders(federationInputData, federationResults, mLoaderBaseTag);

        // Each loader is registered under its own tag. The callback must number them from
        // mLoaderBaseTag so they stay distinct. This has to happen before super.execute, which
        // runs whatever mLoaderUnits holds.
        for (LoaderUnit loaderUnit : loaderUnits) {
            mLoaderUnits.append(loaderUnit.getTag(), loaderUnit);
        }

        return super.execute(federationInputData, federationResults, netQueueManager);
    }

    /**
     * Callback is used to provide loaders to execute in parallel
     */
    public interface Callback extends LMParallelLoaderFederationUnit.Callback {

        /**
         * Create the parallel loaders and return them in a list
         *
         * @param federationInputData some context that can be utilized to determine which loaders to create
         * @param federationResults the results from the collection of federation units that have executed
         * @param loaderBaseTag the tag that the client should start numbering the loader tags from
         *
         * @return the list of loader units
         */
        List<LoaderUnit> createParallelLoaders(Object federationInputData,
                Map<Integer, LMFederationUnit> federationResults,
                int loaderBaseTag);
    }
}
