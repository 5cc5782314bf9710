package com.obletix.mobile.manager.shared.federation;

import android.util.SparseArray;

import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.loader.LFLoader;
import com.obletix.mobile.foundation.model.LFError;
import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.networkqueue.LMNetQueueManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Federation Unit that runs a number of Loaders and executes in parallel.
 * <p/>
 * <p/>
 * See LMFederationUnit for further details.
 */
@SuppressWarnings("rawtypes")
public class LMParallelLoaderFederationUnit extends LMFederationUnit implements LFLoader.LFLoaderListener {

	/**
	 * Units keyed by their tag. If two units share a tag, the later one replaces the earlier, so
	 * only one of them runs.
	 */
	protected final SparseArray<LoaderUnit> mLoaderUnits;
	/**
	 * Loaders still in flight, mapped to their unit's tag. The run completes when this map empties
	 * after a listener callback.
	 */
	protected final Map<LFLoader<?>, Integer> mRunningLoaders;
	/**
	 * Finished units keyed by tag. It holds both succeeded and failed units, and is the object
	 * returned by getResult.
	 */
	protected final Map<Integer, LoaderUnit> mLoaderResults;
	protected final Callback mCallback;
	protected boolean mIsDone;
	protected boolean mIsSuccessful;
	protected LFError mError;

	/**
	 * Constructor
	 *
	 * @param tag
	 * @param callback
	 * @param loaderUnits
	 */
	public LMParallelLoaderFederationUnit(int tag, Callback callback, LoaderUnit... loaderUnits) {
		super(tag);
		Validate.notNull(callback);
		Validate.notNull(loaderUnits);
		mCallback = callback;
		mLoaderUnits = new SparseArray<LoaderUnit>(loaderUnits.length);
		for(LoaderUnit loaderUnit : loaderUnits) {
			// SparseArray keeps keys sorted, so execute walks the units in ascending tag order,
			// not argument order.
			mLoaderUnits.append(loaderUnit.getTag(), loaderUnit);
		}
		mRunningLoaders = new HashMap<LFLoader<?>, Integer>();
		mLoaderResults = new HashMap<Integer, LoaderUnit>();
		mIsDone = false;
		mIsSuccessful = false;
	}

	/**
	 * Is this Federation Unit done executing
	 *
	 * @return
	 */
	@Override
	public synchronized boolean isDone() {
		return mIsDone;
	}

	/**
	 * Was the execution a success
	 *
	 * @return
	 */
	@Override
	public boolean isSuccessful() {
		return mIsSuccessful;
	}

	/**
	 * Cancel all running loaders and set cancel state by setting mIsDone to True and Successful to False
	 *
	 * @return
	 */
	@Override
	public synchronized boolean cancel() {
		for(LFLoader<?> loader : mRunningLoaders.keySet()) {
			// The listener is detached before cancelling so a cancelled loader cannot call back
			// and report into this unit.
			loader.setListener(null);
			loader.cancelFetch();
		}
		// After this, any late callback fails the running-set check and only logs an assert.
		mRunningLoaders.clear();
		setListener(null);

		mIsDone = true;
		mIsSuccessful = false;
		return true;
	}

	/**
	 * Execute all the loaders contained in this Federation Unit
	 *
	 * @param input                  The Input from the LMLoaderFederation
	 * @param federationUnitResults  All the results passed from the Federation
	 * @param loaderFederationNetQueueManager
	 */

	@Override
	synchronized boolean execute(Object input, Map<Integer, LMFederationUnit> federationUnitResults, LMNetQueueManager loaderFederationNetQueueManager) {
		boolean executed = false;

		// no loaders added, consider done
		if(mLoaderUnits == null || mLoaderUnits.size() == 0) {
			mIsDone = true;
			mIsSuccessful = false;
		} else {
			for(int i=0; i<mLoaderUnits.size(); ++i) {
				int loaderKey = mLoaderUnits.keyAt(i);
				LoaderUnit loaderUnit = mLoaderUnits.get(loaderKey);
				LFLoader<?> loader = loaderUnit.getLoader();
				int loaderTag = loaderUnit.getTag();
				// A unit that cannot be prepared or enqueued is recorded as failed at once and
				// never enters mRunningLoaders.
				boolean success = mCallback.prepareParallelLoader(getFederationUnitTag(), loader, loaderTag, input, federationUnitResults);
				if(success) {
					// The callbacks are synchronized on this unit, as is execute. A loader
					// finishing on another thread waits until execute returns, so its entry is
					// already in mRunningLoaders.
					loader.setListener(this);
					// All loaders go on the HIGH priority queue. They run in parallel, and the
					// order they finish in is not fixed.
					if(loaderFederationNetQueueManager.enqueueForLoader(loader, LMNetQueueManager.LMNetQueueManagerPriority.HIGH)) {
						mRunningLoaders.put(loader, loaderTag);
					} else {
						loaderUnit.setFailed(new LFError("Could not enqueue loader!"));
						mLoaderResults.put(loaderTag, loaderUnit);
					}
				} else {
					loaderUnit.setFailed(new LFError("Could not prepare loader!"));
					mLoaderResults.put(loaderTag, loaderUnit);
				}
			} //for
			executed = true;
			// No loader is running, so no callback will arrive to finish the run.
			if(mRunningLoaders.isEmpty()) {
				mIsDone = true;
				mIsSuccessful = true;
				LMFederationUnitListener listener = getListener();
				if(listener != null) {
					listener.onSuccess(this, mLoaderResults);
				}
			}
		}
		return executed;
	}

	@Override
	public Object getResult() {
		return mLoaderResults;
	}

	@Override
	public LFError getError() {
		return mError;
	}

	//
	// -----------------------------------------------------------------------------------
	// Loader Listener
	// -----------------------------------------------------------------------------------
	//
	@Override
	public synchronized void onLoaderSuccess(LFLoader loader, Object result) {
		// Late callbacks land here: after cancel, or from a loader this unit did not start.
		if(!mRunningLoaders.containsKey(loader)) {
			LFLog.assertFail("LFFederation", "loader not in running set");
		} else {
			int tag = mRunningLoaders.get(loader);
			LoaderUnit loaderUnit = mLoaderUnits.get(tag);
			loaderUnit.setSucceeded(result);
			mLoaderResults.put(tag, loaderUnit);
			mRunningLoaders.remove(loader);
			LMFederationUnitListener listener = getListener();
			// run is done
			if(listener != null && mRunningLoaders.isEmpty()) {
				mIsDone = true;
				mIsSuccessful = true;
				listener.onSuccess(this, mLoaderResults);
				mRunningLoaders.clear();
			}
		}
	}

	@Override
	public synchronized void onLoaderFailure(LFLoader loader, LFError error) {
		if(!mRunningLoaders.containsKey(loader)) {
			LFLog.assertFail("LFFederation", "loader not in running set");
		} else {
			int tag = mRunningLoaders.get(loader);
			LoaderUnit loaderUnit = mLoaderUnits.get(tag);
			// The failure is recorded on the unit. Callers inspect each LoaderUnit in the result
			// map to see which loaders failed.
			loaderUnit.setFailed(error);
			mLoaderResults.put(tag, loaderUnit);
			mRunningLoaders.remove(loader);
			LMFederationUnitListener listener = getListener();
			// run is done
			if(listener != null && mRunningLoaders.isEmpty()) {
				mIsDone = true;
				mIsSuccessful = true;
				listener.onSuccess(this, mLoaderResults);
				mRunningLoaders.clear();
			}
		}
	}

	//
	// -----------------------------------------------------------------------------------
	// Interfaces
	// -----------------------------------------------------------------------------------
	//

	/**
	 * Special case callback for loading Federation Units
	 */
	public interface Callback {

		/**
		 * Prepare the LFLoader.  This must be implemented by the developer
		 *
		 * @param federationUnitTag      The tag of the federation that this LFLoader was added to
		 * @param loader                 The LFloader
		 * @param loaderTag              The tag for the loader
		 * @param input                  The Input from the LMLoaderFederation
		 * @param federationUnitResults  All the results passed from the Federation
		 * @return true is Prepared Successfully.  False otherwise.
		 */
        boolean prepareParallelLoader(int federationUnitTag, LFLoader loader, int loaderTag, Object input, Map<Integer, LMFederationUnit> federationUnitResults);

	}

	//
	// -----------------------------------------------------------------------------------
	// Loader Unit
	// -----------------------------------------------------------------------------------
	//

	/**
	 * A LoaderUnit associates a Loader with a tag.  You add an array of LoaderUnits to the Federation Unit and the
	 * result is based off the LoaderUnit.
	 */
	public static class LoaderUnit {
		private LFLoader mLoader;
		private int mTag;
		private boolean mSucceeded;
		private Object mResult;
		private LFError mError;

		/**
		 * Constructor
		 *
		 * @param loader
		 * @param tag
		 */
		public LoaderUnit(LFLoader loader, int tag) {
			mLoader = loader;
			mTag = tag;
		}

		public LFLoader getLoader() {
			return mLoader;
		}

		public int getTag() {
			return mTag;
		}

		public boolean isSuccessful() {
			return mSucceeded;
		}

		public Object getResult() {
			return mResult;
		}

		public LFError getError() {
			return mError;
		}

		void setSucceeded(Object result) {
			// mError is left as it was. Callers should read isSuccessful before reading getResult
			// or getError.
			mSucceeded = true;
			mResult = result;
		}

		void setFailed(LFError error) {
			mSucceeded = false;
			mError = error;
		}
	}
}
