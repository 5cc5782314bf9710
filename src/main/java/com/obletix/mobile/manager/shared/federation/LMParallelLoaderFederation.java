package com.obletix.mobile.manager.shared.federation;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.LFError;
import org.apache.commons.collections.CollectionUtils;
import com.obletix.mobile.manager.networkqueue.LMNetQueueManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Executes multiple federation units in parallel. The federation units are executed according
 * to the net queue manager
 */
class LMParallelLoaderFederation extends LMLoaderFederation {

    /**
     * Holds the units whose execute returned true and that have not yet reported success or
     * failure.
     */
    protected Set<LMFederationUnit> mRunningFederationUnits
                                        = new HashSet<LMFederationUnit>();

    protected Set<LMFederationUnit> mCompletedFederationUnits
                                        = new HashSet<LMFederationUnit>();

    protected LMParallelLoaderFederation(List<LMFederationUnit> units,
                                             LMNetQueueManager netQueueManager) {
        super(units, netQueueManager);
    }

    /**
     * The federation listener is cleared first, so canceling never fires onFederationComplete.
     * Canceled units are not added to the results map.
     */
    @Override
    public synchronized void cancelFederation() {

        // stop listening for federation unit completion
        setFederationListener(null);

        // cancel any units still running
        for (LMFederationUnit unit : mRunningFederationUnits) {
            // remove the listener since we don't want to re-execute units that get canceled
            unit.setListener(null);
            // The unit's listener is cleared before cancel, so any callback the cancel triggers
            // skips handleUnitCompletion.
            unit.cancel();
        }

        resetCollections();
    }

    @Override
    public synchronized boolean execute(Object federationData) {

        boolean success = false;

        mFederationInput = federationData;

        // With a null or empty list, this returns false and leaves every unit untouched. Otherwise
        // it returns true even if no unit starts.
        if (!CollectionUtils.isEmpty(mFederationUnits)) {

            success = true;

            for (LMFederationUnit unit : mFederationUnits) {

                // set this class as the listener to onSuccess/onFailure of the federation unit
                unit.setListener(this);

                // The listener must be in place before execute, because the loader may report
                // while the loop is still running.
                if (unit.execute(mFederationInput, mFederationUnitResults, mNetQueueManager)) {
                    mRunningFederationUnits.add(unit);
                } else {
                    // remove ourselves as the listener since it was not added properly and record
                    // the unit in the results
                    unit.setListener(null);

                    // A unit that fails to start is recorded immediately but never enters the
                    // running set.
                    mFederationUnitResults.put(unit.getFederationUnitTag(), unit);
                }
            }

            // no unit is running, so no unit callback will arrive; report completion now
            if (mRunningFederationUnits.isEmpty() && mFederationListener != null) {
                mFederationListener.onFederationComplete(this, mFederationUnitResults);
                resetCollections();
            }
        }

        return success;
    }

    @Override
    public synchronized void onSuccess(LMFederationUnit federationUnit, Object result) {

        handleUnitCompletion(federationUnit);
    }

    @Override
    public synchronized void onFailure(LMFederationUnit federationUnit, LFError error) {

        handleUnitCompletion(federationUnit);
    }

    private void handleUnitCompletion(LMFederationUnit federationUnit) {

        // A report from a unit that is not running is logged and ignored. This covers a report
        // after a reset or a second report from the same unit.
        if (!mRunningFederationUnits.contains(federationUnit)) {
            LFLog.assertFail("LFFederation", "federation unit not in running set");
        } else {

            // update state
            mFederationUnitResults.put(federationUnit.getFederationUnitTag(), federationUnit);
            mCompletedFederationUnits.add(federationUnit);
            mRunningFederationUnits.remove(federationUnit);

            // query the state of the federation. If it is completed, notify the listener
            if (mFederationListener != null && isDone()) {
                mFederationListener.onFederationComplete(this, mFederationUnitResults);
                // Only the tracking sets are cleared. The results map handed to the listener is
                // kept.
                resetCollections();
            }
        }
    }

    protected void resetCollections() {
        mRunningFederationUnits.clear();
        mCompletedFederationUnits.clear();
    }
}
