package com.obletix.mobile.manager.shared.federation;

import com.obletix.mobile.foundation.model.LFError;
import com.obletix.mobile.manager.networkqueue.LMNetQueueManager;

import java.util.Map;

/**
 * Encapsulates anything that can be executed as part of a federation
 */
public abstract class LMFederationUnit {

    /**
     * Tag used to identify this federation unit
     */
    int mFederationUnitTag;

    /**
     * Listener to callback to when federation unit success/failures
     */
    LMFederationUnitListener mListener;

    /**
     * Creates a new federation unit
     *
     * @param tag an integer tag to identify the federation unit
     */
    public LMFederationUnit(int tag) {

        // Federations use this tag as the key in their results map. Two units with the same tag in
        // one federation overwrite each other's entry.
        mFederationUnitTag = tag;
    }

    /**
     * Get this federation unit's tag
     *
     * @return the tag
     */
    public int getFederationUnitTag() {

        // Fixed at construction. There is no setter.
        return mFederationUnitTag;
    }

    /**
     * Get the listener attached to the federation unit
     *
     * @return the listener
     */
    public LMFederationUnitListener getListener() {

        // Null when the unit is not being tracked by a federation.
        return mListener;
    }

    /**
     * Set the listener to be notified when the federation unit is completed
     *
     * @param listener the listener
     */
    public void setListener(LMFederationUnitListener listener) {

        // The parallel federation sets itself here before calling execute. It clears the listener
        // when a unit fails to start or is canceled. While the listener is null, a unit's success
        // or failure reaches no one.
        mListener = listener;
    }

    /**
     * Start the execution of the LMFederationUnit
     *
     * @param federationInput the input data supplied to the federation
     * @param federationResults the execution results from the other federation units in the federation
     * @param netQueueManager the network queue manager for the parent federation
     *
     * @return <code>true</code> if the execution of unit is successful, <code>false</code> otherwise
     */
    abstract boolean execute(Object federationInput,
            Map<Integer, LMFederationUnit> federationResults,
            final LMNetQueueManager netQueueManager);

    /**
     * Cancels the execution of the LMFederationUnit
     *
     * @return <code>true</code> if the federation unit was actually canceled, <code>false</code> otherwise
     * such as when this method is called on an already completed federation unit
     */
    abstract boolean cancel();

    /**
     * Returns whether or not the federation unit has been completed or canceled and thus is done
     *
     * @return <code>true</code> if the federation unit is done, <code>false</code> otherwise
     */
    abstract boolean isDone();

    /**
     * Returns whether or not the federation unit was successful
     *
     * @return <code>true</code> if the federation unit was successful, <code>false</code> otherwise
     */
    public abstract boolean isSuccessful();

    /**
     * Gets the result of the federation unit
     *
     * @return <code>null</code> if the unit was not successful, the result otherwise
     */
    public abstract Object getResult();

    /**
     * Gets the error of the federation unit
     *
     * @return <code>null</code> if the unit was successful, the error otherwise
     */
    public abstract LFError getError();
}
