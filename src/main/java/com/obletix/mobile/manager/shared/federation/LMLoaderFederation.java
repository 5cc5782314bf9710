package com.obletix.mobile.manager.shared.federation;

import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.networkqueue.LMNetQueueManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A loader federation groups together a set of federation units. The federation callback is called only when
 * all the federation units are complete. A loader federation cannot contain other federations, only
 * federation units
 */
public abstract class LMLoaderFederation implements LMFederationUnitListener {

    /**
     * Held by reference, not copied, so later changes to the caller's list are seen by execute and
     * isDone.
     */
    protected List<LMFederationUnit> mFederationUnits;

    /**
     * Keyed by federation unit tag. A unit is added when it finishes or fails to start. The same
     * map is passed to every unit's execute, so later units can read earlier results.
     */
    protected Map<Integer, LMFederationUnit> mFederationUnitResults;

    protected LMNetQueueManager mNetQueueManager;

    /**
     * Set by execute and passed unchanged to every unit.
     */
    protected Object mFederationInput;

    /**
     * While this is null, units still complete but no completion is reported.
     */
    protected LMFederationListener mFederationListener;

    /**
     * Callback to report success / failure of federation execution
     */
    public interface LMFederationListener {

        /**
         * Called when all the federation units have completed (failed/success)
         * You will need to check each federation unit to see if it failed/success
         *
         * @param federation the federation that has completed its execution
         * @param unitResults the results (success/failure) of each of the federation units in the federation
         */
        public void onFederationComplete(LMLoaderFederation federation,
                                         Map<Integer, LMFederationUnit> unitResults);
    }

    /**
     * Creates a new Sequential federation. Sequential federations ensure that the federation units are
     * executed in series
     *
     * @param units the federation units to execute in the federation
     * @param netQueueManager the netQueueManager to push the loaders to
     *
     * @return the new sequential federation
     */
    public static LMLoaderFederation createSequentialFederation(List<LMFederationUnit> units,
                                                 LMNetQueueManager netQueueManager) {
        return new LMSequentialLoaderFederation(units, netQueueManager);
    }

    /**
     * Creates a new Parallel federation. Parallel federations ensure that the federation units are
     * executed in parallel, according to the netQueueManager
     *
     * @param units the federation units to execute in the federation
     * @param netQueueManager the netQueueManager to push the loaders to
     *
     * @return the new parallel federation
     */
    public static LMLoaderFederation createParallelFederation(List<LMFederationUnit> units,
                                               LMNetQueueManager netQueueManager) {
        return new LMParallelLoaderFederation(units, netQueueManager);
    }

    /**
     * Create a loader federation with the federation units, where all units will return results
     *
     * @param units the federation units to execute in the federation
     * @param netQueueManager the netQueueManager to push the loaders to
     */
    protected LMLoaderFederation(List<LMFederationUnit> units,
                              LMNetQueueManager netQueueManager) {

        // Only the queue manager is checked. The units list is accepted as given, including null
        // or empty.
        Validate.notNull(netQueueManager, "NetQueueManager can not be null!");

        mFederationUnits = units;
        mNetQueueManager = netQueueManager;
        // A fresh map per federation, so results never leak between federation instances.
        mFederationUnitResults = new HashMap<Integer, LMFederationUnit>();
    }

    /**
     * Executes the federation, noting that each federation unit in the federation will execute using the
     * input data provided
     *
     * @param federationData the input data for this federation
     *
     * @return <code>true</code> if executing the federation succeeded, <code>false</code> otherwise
     */
    public abstract boolean execute(Object federationData);

    /**
     * Get the federation input
     *
     * @return the federation input
     */
    public Object getFederationInput() {

        return mFederationInput;
    }

    /**
     * Cancels the federation, canceling all loaders within it
     */
    public abstract void cancelFederation();

    /**
     * Determines whether or not all of the federation units in the federation have been executed
     *
     * @return <code>true</code> if all the federation units have been executed, <code>false</code> otherwise
     */
    public boolean isDone() {

        // An empty list counts as done, because no unit can set this to false.
        boolean isDone = true;

        for (LMFederationUnit unit : mFederationUnits) {
            // Stops at the first unfinished unit. The order of units does not affect the result.
            if (!unit.isDone()) {
                isDone = false;
                break;
            }
        }

        return isDone;
    }

    /**
     * Set a listener to be notified when the federation is complete
     *
     * @param listener the listener for the federation
     */
    public void setFederationListener(LMFederationListener listener) {

        mFederationListener = listener;
    }

    /**
     * Get the listener notified when the federation is complete
     *
     * @return a federation listener
     */
    public LMFederationListener getFederationListener() {

        return mFederationListener;
    }
}
