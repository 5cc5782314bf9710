package com.obletix.mobile.manager.shared.federation;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.model.LFError;
import com.obletix.mobile.manager.networkqueue.LMNetQueueManager;

import java.util.List;

/**
 * Executes a Federation of FederationUnits in a Sequence
 */
class LMSequentialLoaderFederation extends LMLoaderFederation {

	/**
	 * Index of the unit running now. When it equals the list size, every unit has finished or been
	 * skipped.
	 */
	private int mCurrentFederationUnit = 0;

	/**
	 * Constructor
	 *
	 * @param federationUnits
	 * @param netQueueManager
	 */
	LMSequentialLoaderFederation(List<LMFederationUnit> federationUnits, LMNetQueueManager netQueueManager) {
		super(federationUnits, netQueueManager);
	}

	/**
	 * Cancel all the FederationUnits
	 */
	@Override
	public void cancelFederation() {
		// The listener is cleared first so that cancelling cannot lead to onFederationComplete.
		setFederationListener(null);
		// if we are executing
		if(mCurrentFederationUnit < mFederationUnits.size()) {
			LMFederationUnit federationUnit = getCurrentFederation();
			federationUnit.cancel();
			federationUnit.setListener(null);
		}
	}

	/**
	 * Execute the Federation with the provided input
	 * @param input  Any input for the first LMFederationUnit
	 * @return true if started execution, false otherwise
	 */
	@Override
	public boolean execute(Object input) {
		mFederationInput = input;
		// An empty list returns false without starting anything or notifying the listener.
		return hasMoreFederations() && executeNextFederation();
	}

	/**
	 * Internal method for determining if there is more Federations to execute
	 * @return  true there is another FederationUnit to run
	 */
	private boolean hasMoreFederations() {
		return mCurrentFederationUnit < mFederationUnits.size();
	}

	/**
	 * Internal method that executes the next FederationUnit
	 * @return  true if execution started
	 */
	private boolean executeNextFederation() {
		LMFederationUnit federationUnit = getCurrentFederation();
		federationUnit.setListener(this);
		// A false return means the unit did not start and will never call back. continueExecution
		// handles that case itself.
		return federationUnit.execute(mFederationInput, mFederationUnitResults, mNetQueueManager);
	}

	/**
	 * Move to the next LMFederationUnit if exist
	 */
	private void continueExecution() {
		++mCurrentFederationUnit;
		if(hasMoreFederations()) {
			if(!executeNextFederation()) {
				// A unit that did not start is still stored in the results under its tag, then
				// skipped. Each unit in a run of consecutive non-starters adds one level of
				// recursion.
				mFederationUnitResults.put(getCurrentFederation().getFederationUnitTag(), getCurrentFederation());
				continueExecution();
			}
		} else if(mFederationListener != null) {
			mFederationListener.onFederationComplete(this, mFederationUnitResults);
		}
	}

	// Federation unit was successfully executed, we can continue execution
	@Override
	public void onSuccess(LMFederationUnit federationUnit, Object result) {
		LMFederationUnit currentFederation = getCurrentFederation();
		// Callbacks are accepted only from the current unit. Anything else is asserted and
		// ignored, so the sequence does not advance.
		if(federationUnit != currentFederation) {
			LFLog.assertFail("LFFederation", "Federation Unit is not the Current Federation Unit!");
		} else {
			mFederationUnitResults.put(currentFederation.getFederationUnitTag(), federationUnit);
			continueExecution();
		}
	}

	/**
	 * Retrieve the current FederationUnit
	 * @return
	 */
	private LMFederationUnit getCurrentFederation() {
		return mFederationUnits.get(mCurrentFederationUnit);
	}

	// Federation unit failed execution, we can continue execution
	@Override
	public void onFailure(LMFederationUnit federationUnit, LFError error) {
		// Unlike onSuccess, this does not check that the caller is the current unit before
		// advancing.
		mFederationUnitResults.put(federationUnit.getFederationUnitTag(), federationUnit);
		continueExecution();
	}
}
