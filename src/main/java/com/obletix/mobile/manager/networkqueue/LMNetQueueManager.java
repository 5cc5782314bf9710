package com.obletix.mobile.manager.networkqueue;

import java.util.Deque;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import com.obletix.mobile.foundation.LFLog;
import com.obletix.mobile.foundation.loader.LFLoader;

import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This class takes work queues and processes loaders for them based on priorities.
 * <p/>
 * Intended functionality: Make sure important work is not overwhelmed by unimportant work.
 * <p/>
 * Prioritization is set up through instances of {@link LMNetQueueManagerPriority}.
 */
public class LMNetQueueManager implements LFLoader.LFLoaderObserver {

    /**
     * Default minimum number of loaders that should be loading per each priority
     */
    public static final int DEFAULT_MIN_LOADING_SLOTS_VERY_LOW = 10;
    public static final int DEFAULT_MIN_LOADING_SLOTS_LOW = 10;
    public static final int DEFAULT_MIN_LOADING_SLOTS_MEDIUM = 10;
    public static final int DEFAULT_MIN_LOADING_SLOTS_HIGH = 10;
    public static final int DEFAULT_MIN_LOADING_SLOTS_VERY_HIGH = 10;
    public static final int DEFAULT_MIN_LOADING_SLOTS_UNSPECIFIED = 0;

    /**
     * All possible queues
     */
    protected EnumMap<LMNetQueueManagerPriority, BlockingDeque<LFLoader>> mAllQueues = new EnumMap<LMNetQueueManagerPriority, BlockingDeque<LFLoader>>(LMNetQueueManagerPriority.class);

    /**
     * Keep track of which loaders are being fetched for which priority
     */
    protected EnumMap<LMNetQueueManagerPriority, List<LFLoader>> mActiveLoaders = new EnumMap<LMNetQueueManagerPriority, List<LFLoader>>(LMNetQueueManagerPriority.class);

    public LMNetQueueManager() {
        // set up queues by priority
        LinkedBlockingDeque<LFLoader> lLoaderQueue;
        List<LFLoader> lActiveLoaders;
        for (LMNetQueueManagerPriority lPriority : LMNetQueueManagerPriority.values()) {
            // UNSPECIFIED gets neither a queue nor an active list, so every lookup with it returns
            // null.
            if (LMNetQueueManagerPriority.UNSPECIFIED != lPriority) {
                // initialize possible work queues
                lLoaderQueue = new LinkedBlockingDeque<LFLoader>();
                mAllQueues.put(lPriority, lLoaderQueue);

                // keep track of which loaders are being processed
                lActiveLoaders = new LinkedList<LFLoader>();
                // Single calls are synchronized by the wrapper. Compound reads across lists still
                // lock mActiveLoaders.
                lActiveLoaders = Collections.synchronizedList(lActiveLoaders);
                mActiveLoaders.put(lPriority, lActiveLoaders);
            }
        }

    } // END: constructor

    /**
     * Enqueue items for loading
     *
     * @param pLoader   loader to enqueue
     * @param pPriority priority for queue that loader should be inserted into
     * @return true if successfully enqueued
     */
    public boolean enqueueForLoader(LFLoader pLoader, LMNetQueueManagerPriority pPriority) {
        boolean rRetVal = false;

        // if loader not valid
        if (null == pLoader) {
            LFLog.assertFail("LFNetworkQueue", "need to pass in loader!");
        }
        // else loader valid
        else {
            // find proper queue to put loader thru
            BlockingDeque<LFLoader> lLoaderQueue = mAllQueues.get(pPriority);

            // if queue not valid
            if (null == lLoaderQueue) {
                LFLog.assertFail("LFNetworkQueue", "priority queue must be specified");
            }
            // else queue valid
            else {
                // try to insert loader into queue
                if (lLoaderQueue.offerLast(pLoader)) {
                    // If the loader already had an observer, this only logs. The loader stays
                    // queued and true is still returned.
                    setUpLoader(pLoader);
                    rRetVal = true;

                    // start loading item(s)
                    processQueue();
                }
            }
        }

        return rRetVal;
    } // END: method

    /**
     * Enqueue items for loading immediately; puts the loader at the front of its queue so it is
     * prioritized above the others waiting there
     *
     * @param pLoader   loader to enqueue immediately
     * @param pPriority priority for queue that loader should see loading immediately
     * @return true if successfully enqueued immediately
     */
    public boolean cutInLineForLoader(LFLoader pLoader, LMNetQueueManagerPriority pPriority) {
        boolean rRetVal = false;

        if (null != pLoader) {
            BlockingDeque<LFLoader> lLoaderQueue = mAllQueues.get(pPriority);
            if (null != lLoaderQueue) {
                // Puts the loader at the head, so the next poll of this queue takes it ahead of
                // the others waiting there.
                if (lLoaderQueue.offerFirst(pLoader)) {
                    setUpLoader(pLoader);
                    rRetVal = true;

                    processQueue();
                }
            }
            // else queue not provided
            else {
                LFLog.assertFail("LFNetworkQueue", "priority queue must be specified");
            }
        }
        // else loader not provided
        else {
            LFLog.assertFail("LFNetworkQueue", "need to pass in loader!");
        }

        return rRetVal;
    } // END: method

    /**
     * Remove loaders from queues.
     *
     * @param pLoader   the loader to remove
     * @param pPriority the priority of the queue to remove from (optional)
     * @return true if able to remove in at least one queue
     */
    public boolean removeLoader(LFLoader pLoader, LMNetQueueManagerPriority pPriority) {
        boolean rRetVal = false;

        if (null != pLoader) {
            if (LMNetQueueManagerPriority.UNSPECIFIED == pPriority) {
                // remove loader from any priority queue that has it
                for (Map.Entry<LMNetQueueManagerPriority, BlockingDeque<LFLoader>> lCurrQueue : mAllQueues.entrySet()) {
                    if (lCurrQueue.getValue().remove(pLoader)) {
                        rRetVal = true;
                        break;
                    }
                }
            }
            // else remove loader from specific priority queue
            else {
                BlockingDeque<LFLoader> lSpecificQueue = mAllQueues.get(pPriority);
                if (null != lSpecificQueue) {
                    // Removes only the first occurrence from this queue. It returns false if the
                    // loader is already active or finished.
                    rRetVal = lSpecificQueue.remove(pLoader);
                }
                else {
                    LFLog.assertFail("LFNetworkQueue", "priority queue must be specified");
                }
            }
        }
        // else loader was not provided
        else {
            LFLog.assertFail("LFNetworkQueue", "need to specify which loader to remove!");
        }

        return rRetVal;
    } // END: method

    /**
     * Set up observation
     *
     * @param pLoader the loader to observe
     */
    protected void setUpLoader(LFLoader pLoader) {
        // if loader already observed
        if (null != pLoader.getObserver()) {
            LFLog.assertFail("LFNetworkQueue", "loader should not have observer already");
        }
        // else loader not already observed
        else {
            // get notified when loader is done
            pLoader.setObserver(this);
        }
    } // END: method

    /**
     * Clean up observation
     *
     * @param pLoader the loader to stop observing
     */
    protected void cleanUpLoader(LFLoader pLoader) {
        // stop notifications
        pLoader.setObserver(null);
    } // END: method

    /**
     * Process the queue - Starts fetching of the loaders
     * <p><b>Algorithm</b>:<ul>
     * <li>Step 1: go through queues from lowest to highest, filling the minimum required slots for
     * each<br/>
     * <li>Step 2: go through queues from highest to lowest and distribute any unfilled slots</ul>
     */
    protected void processQueue() {
        // prepare ordered list of priorities
        LMNetQueueManagerPriority[] lAllPriorities = LMNetQueueManagerPriority.values();
        LMNetQueueManagerPriority lCurrPriority;
        BlockingDeque<LFLoader> lCurrQueue;
        List<LFLoader> lCurrActiveLoaders;
        int lMinLoadingSlots;

        // need lock here to prevent possible problem with the loop
        synchronized (mActiveLoaders) {

            // step1 - assign initial loaders to initial slots
            for (LMNetQueueManagerPriority lLoopPriority : lAllPriorities) {

                // unspecified priority has no queue
                if(LMNetQueueManagerPriority.UNSPECIFIED.equals(lLoopPriority)){
                    continue;
                }
                lCurrPriority = lLoopPriority;
                lCurrQueue = mAllQueues.get(lCurrPriority);
                lCurrActiveLoaders = mActiveLoaders.get(lCurrPriority);
                lMinLoadingSlots = lCurrPriority.getMinLoadingSlots();
                processQueue(lCurrQueue, lCurrActiveLoaders, lMinLoadingSlots);
            }

            // step 2 - try to give overflowing priority queues any slots that are not being utilized
            for (int ii = (lAllPriorities.length - 1); ii >= 0; ii--) {
                // unspecified priority has no queue
                if(LMNetQueueManagerPriority.UNSPECIFIED.equals(lAllPriorities[ii])){
                    continue;
                }
                lCurrPriority = lAllPriorities[ii];
                lCurrQueue = mAllQueues.get(lCurrPriority);
                lCurrActiveLoaders = mActiveLoaders.get(lCurrPriority);
                lMinLoadingSlots = lCurrPriority.getMinLoadingSlots();
                processOverflowForQueues(lCurrQueue, lCurrActiveLoaders, lMinLoadingSlots);
            }
        }
    } // END: method

    /**
     * Process the queue - Starts fetching
     *
     * @param pQueue          Queue for which fetch to be start
     * @param pActiveLoaders  Set for loading queues
     * @param pNumActiveSlots total number of slots for loading from this queue
     * @see #processQueue()
     */
    protected void processQueue(Deque<LFLoader> pQueue, List<LFLoader> pActiveLoaders, int pNumActiveSlots) {
        synchronized (mActiveLoaders) {
            LFLoader lNextLoader;

            while (pActiveLoaders.size() < pNumActiveSlots) {

                // Starts loaders until the slots are filled or the queue is empty.
                lNextLoader = pQueue.poll();

                // if found item in list to send to backend
                if (null != lNextLoader) {
                    // A loader whose startFetch() returns false has already been polled, so it
                    // leaves its queue and is not counted as active.
                    if (lNextLoader.startFetch()) {
                        pActiveLoaders.add(lNextLoader);
                    }
                }
                else {
                    break;
                }
            }
        }
    } // END: method

    /**
     * Process the queue for queues with overflows
     * <p/>
     * Processes one queue only
     * <p/>
     * Figures out how many just freed up slots to give to starting current queue
     *
     * @param pQueue          Queue for which fetch to be start
     * @param pActiveLoaders  Set for loading queues
     * @param pNumActiveSlots total number of slots for loading from this queue
     */
    protected void processOverflowForQueues(Deque<LFLoader> pQueue, List<LFLoader> pActiveLoaders, int pNumActiveSlots) {

        synchronized (mActiveLoaders) {
            // filling other Active slots
            int lUnfilledSlots = getTotalLoadingSlots() - getTotalActiveLoaders();
            // add extra available slots
            pNumActiveSlots += lUnfilledSlots;
            processQueue(pQueue, pActiveLoaders, pNumActiveSlots);
        }
    } // END: method

    /**
     * @return total minimum allowable number of loading slots
     * @see LMNetQueueManagerPriority#getTotalLoadingSlots()
     */
    protected int getTotalLoadingSlots() {
        return LMNetQueueManagerPriority.getTotalLoadingSlots();
    } // END: method

    /**
     * Calculate number of loaders currently loading across all priorities.
     *
     * @return number of active loaders
     */
    protected int getTotalActiveLoaders() {
        synchronized (mActiveLoaders) {
            return calculateTotalActiveLoaders();
        }
    } // END: method

    /**
     * Calculate how many items are currently processing being loaded
     *
     * @return number of active loaders
     */
    private int calculateTotalActiveLoaders() {
        int rRetVal = 0;

        synchronized (mActiveLoaders) {
            for (List<LFLoader> lCurrSet : mActiveLoaders.values()) {
                rRetVal += lCurrSet.size();
            }
        }

        return rRetVal;
    } // END: method

    /**
     * Observer implementation<ul>
     * <li>stop observing the loader<br/>
     * <li>remove loader<br/>
     * <li>try to process more items if list is queued</ul>
     *
     * @param pLoader The finished loader
     * @see LFLoader.LFLoaderObserver#loaderNetworkActivityStopped(LFLoader)
     */
    @Override
    public void loaderNetworkActivityStopped(LFLoader pLoader) {
        // stop notifications
        cleanUpLoader(pLoader);

        // take the loader out of the queue
        boolean lLoaderFoundInQueue = removeLoader(pLoader, LMNetQueueManagerPriority.UNSPECIFIED);
        // remove it also from the set of loading items
        if (true != lLoaderFoundInQueue) {

            synchronized (mActiveLoaders) {
                for (List<LFLoader> lCurrSet : mActiveLoaders.values()) {
                    lCurrSet.remove(pLoader);
                }
            }
        }

        // try to fetch more items
        processQueue();
    } // END: method

    /**
     * Lets clients specify priorities for loaders
     */
    public enum LMNetQueueManagerPriority {
        VERY_LOW(DEFAULT_MIN_LOADING_SLOTS_VERY_LOW),
        LOW(DEFAULT_MIN_LOADING_SLOTS_LOW),
        MEDIUM(DEFAULT_MIN_LOADING_SLOTS_MEDIUM),
        HIGH(DEFAULT_MIN_LOADING_SLOTS_HIGH),
        VERY_HIGH(DEFAULT_MIN_LOADING_SLOTS_VERY_HIGH),
        /**
         * Intended for when TBD what priority it is (in case used by accident)
         */
        UNSPECIFIED(DEFAULT_MIN_LOADING_SLOTS_UNSPECIFIED);

        /**
         * Minimum number of loading slots for queue with this priority
         */
        int mMinLoadingSlots;

        private LMNetQueueManagerPriority(int pDefaultMinLoadingSlots) {
            setMinLoadingSlots(pDefaultMinLoadingSlots);
        } // END: constructor

        /**
         * @param pMinLoadingSlots minimum allowable number of loading slots
         */
        protected void setMinLoadingSlots(int pMinLoadingSlots) {
            // Zero or negative values are ignored and the previous value is kept. For UNSPECIFIED
            // that leaves the int default of 0, so it never gains slots.
            if (pMinLoadingSlots > 0) {
                mMinLoadingSlots = pMinLoadingSlots;
            }
        } // END: method

        /**
         * @return minimum allowable number of loading slots
         */
        public int getMinLoadingSlots() {
            return mMinLoadingSlots;
        } // END: method

        /**
         * @return total minimum allowable number of loading slots
         */
        public static int getTotalLoadingSlots() {
            return calculateTotalLoadingSlots();
        } // END: method

        protected static int calculateTotalLoadingSlots() {
            int rRetVal = 0;

            for (LMNetQueueManagerPriority lCurrPriority : values()) {
                // don't add unspecified to count
                if (UNSPECIFIED != lCurrPriority) {
                    // With the default minimums this is 5 × 10 = 50.
                    rRetVal += lCurrPriority.getMinLoadingSlots();
                }
            }

            return rRetVal;
        } // END: method

    } // END: enumerated types


} // END: class
