package com.obletix.mobile.manager.reachability;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;

import org.apache.commons.lang.Validate;
import com.obletix.mobile.manager.event.LMEventManager;

/**
 * <p>
 * Core responsibility of this class is to Monitor the device Internet connectivity changes(Connected/Disconnected) and provide
 * meaningful information to the core application components.
 * </p>
 * <p>
 * The main purpose of this Class is to Raise Device Internet connectivity Events based on the variations in Connectivity state.
 * {@link #EVENT_REACHABILITY_CHANGED_REACHABLE}. The concerned component can enable interaction(networking) with the Internet
 * based on the current connectivity state. Interested components can subscribe to either or both of these Event to gain appropriate
 * information about the state of Internet Connectivity. {@link LMEventManager} provides methods facilitate registering for Events.
 * </p>
 * <p>
 * Notes: <br/>
 * 1. User of this class "Must" make a call to {@link #startMonitoring(Context)} and {@link #stopMonitoring(Context)} at the
 * appropriate Android components lifecycle stage.
 * </p>
 */

public class LMReachabilityManager {

    /**
     * Event identifier: Reachability has changed to Unreachable from Reachable
     */
    public static final String EVENT_REACHABILITY_CHANGED_UNREACHABLE = "event.reachability.changed.unreachable";

    /**
     * Event identifier: Reachability has changed to Reachable from Unreachable
     */
    public static final String EVENT_REACHABILITY_CHANGED_REACHABLE = "event.reachability.changed.reachable";

    /**
     * Latest reachable state of the Active network
     */
    private boolean mActiveNetworkReachable;

    /**
     * Local event manager instance which is used to fire events. {@link LMEventManager}
     */
    private LMEventManager mEventManager;

    /**
     * Broadcast Receiver used to detect network connectivity change events
     */
    protected LMConnectivityChangeBroadcastReceiver mConnectivityChangeBroadcastReceiver;

    /**
     * Default public constructor
     *
     * @param eventManager INSTANCE of the {@link LMEventManager}
     * @throws IllegalArgumentException if Invalid <tt>eventManager</tt> is passed
     */
    public LMReachabilityManager(final LMEventManager eventManager) {
        // A null event manager fails here rather than later, when the receiver first tries to
        // post.
        Validate.notNull(eventManager, "<eventManager> can not be null!");
        this.mEventManager = eventManager;

    }

    /**
     * <p>
     * This function should be called from the Android component's onResume/onStart ...etc. method to Start monitor for any change in
     * the Device Internet connectivity state.
     * </p>
     * <p>
     * This function should generally be called when the interaction with the Internet is desired.
     * </p>
     *
     * @param context App Context
     * @throws IllegalArgumentException if <tt>context</tt> is null
     */
    public void startMonitoring(final Context context) {
        Validate.notNull(context, "<context> should not be null");
        /* get the initial network reachable state */
        final boolean isReachable = isActiveNetworkConnected(context);
        /* set the current state. */
        setActiveNetworkReachable(isReachable);

        // The lock guards only the receiver field. The null check makes repeated startMonitoring
        // calls register a single receiver. Each call still refreshes the reachable state above,
        // outside the lock.
        synchronized (this) {
            /*
             * create a receiver and configure it detect networking state/connectivity change. start delegating the changes to the
             * Overloaded function wherever applicable.
             */
            if (this.mConnectivityChangeBroadcastReceiver == null) {
                final IntentFilter connectivityIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                // The receiver comes from an overridable factory. It is stored in the field before
                // registration so that stopMonitoring can find and unregister it.
                this.mConnectivityChangeBroadcastReceiver = getNewConnectivityChangeBroadcastReceiver();
                /*
                 * register for connectivity change.
                 */
                context.registerReceiver(this.mConnectivityChangeBroadcastReceiver, connectivityIntentFilter);
            }
        }
    }

    /**
     * <p>
     * This function should be called from the Android component's onPause/onStop ...etc. method to Stop monitor for any change in
     * the Device Internet connectivity state.
     * </p>
     * <p>
     * This function should mostly be called in-tandem while calling {@link #startMonitoring(Context)}
     * </p>
     *
     * @param context App Context
     * @throws IllegalArgumentException if <tt>context</tt> is null
     */
    public void stopMonitoring(final Context context) {
        Validate.notNull(context, "<context> should not be null");
        synchronized (this) {
            /* unregister for the connectivity change receiver */
            if (this.mConnectivityChangeBroadcastReceiver != null) {
                // Pass the same Context that was given to startMonitoring. Android rejects
                // unregistering a receiver that this Context never registered.
                context.unregisterReceiver(this.mConnectivityChangeBroadcastReceiver);
                // Clearing the field makes a second stopMonitoring a no-op and lets a later
                // startMonitoring register a fresh receiver.
                this.mConnectivityChangeBroadcastReceiver = null;
            }
        }
    }

    /**
     * Check if the active network connected to the Internet
     *
     * @return <tt>true</tt> if Internet is reachable else <tt>false</tt>
     */
    public boolean isActiveNetworkReachable() {
        // This returns the last cached value, not a fresh check. It stays false until
        // startMonitoring runs, and it changes afterwards only while the receiver is registered.
        return this.mActiveNetworkReachable;
    }

    /**
     * Set the active network current reachable state
     *
     * @param isReachable <tt>true</tt> if the active network is reachable
     */
    protected void setActiveNetworkReachable(final boolean isReachable) {
        this.mActiveNetworkReachable = isReachable;
    }

    /**
     * <p>
     * Check if the Active network is connected to the Internet.
     * </p>
     * <p>
     * <b> CAVEAT <b/> This API does not guarantee that the Internet is reachable. It only verifies that the Mobile device network
     * interface is UP and has valid link to the Internet feeder.
     * </p>
     *
     * @param context App Context
     * @return <tt>true</tt> if Active network is connected else <tt>false</tt>
     * @throws IllegalArgumentException if <tt>context</tt> is null
     */
    private boolean isActiveNetworkConnected(final Context context) {
        boolean reachable;

        Validate.notNull(context, "<context> should not be null");


        // The service is obtained through an overridable method, so a subclass can supply its own
        // ConnectivityManager.
        final ConnectivityManager connManager = getConnectivityManager(context);
        /*
         * get active network information about currently chosen active route to transmit data.
         */
        NetworkInfo activeNetworkInfo = connManager.getActiveNetworkInfo();

        reachable = isNetworkConnected(activeNetworkInfo);

        return reachable;
    }

    /**
     * Check if the network is connected and reachable to the Internet
     *
     * @param activeNetworkInfo Active network information
     * @return <tt>true</tt> if Active network is connected
     */
    private static boolean isNetworkConnected(NetworkInfo activeNetworkInfo) {
        // A null NetworkInfo means there is no active network, which reads as unreachable. A
        // network that is still connecting already counts as reachable.
        return activeNetworkInfo != null ? activeNetworkInfo.isConnectedOrConnecting() : false;
    }

    /**
     * Creates a new receiver for detecting network connectivity changes.
     *
     * @return new Receiver for detecting {@link ConnectivityManager#CONNECTIVITY_ACTION}
     */
    protected LMConnectivityChangeBroadcastReceiver getNewConnectivityChangeBroadcastReceiver() {
        return new LMConnectivityChangeBroadcastReceiver();
    }

    /**
     * Get INSTANCE of Connectivity manager system service.
     *
     * @param context App context
     * @return {@link ConnectivityManager} service
     */
    protected ConnectivityManager getConnectivityManager(Context context) {
        ConnectivityManager connectivityManager;
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager;
    }

    /**
     * Get instance of the Application specific {@link LocalBroadcastManager}
     *
     * @param context App Context
     * @return returns Local event broadcast manager of the application
     */
    protected LocalBroadcastManager getLocalBroadcastManager(final Context context) {
        final LocalBroadcastManager broadcastManager;
        broadcastManager = LocalBroadcastManager.getInstance(context);
        return broadcastManager;
    }

    /**
     * <p>
     * Broadcast Receiver the Detect and process the {@link ConnectivityManager#CONNECTIVITY_ACTION} and post events to the
     * {@link LMEventManager}
     * </p>
     *
     * @see {@link #EVENT_REACHABILITY_CHANGED_REACHABLE}, {@link #EVENT_REACHABILITY_CHANGED_UNREACHABLE}
     */
    class LMConnectivityChangeBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // The Intent action is checked again, so any broadcast other than CONNECTIVITY_ACTION
            // leaves the state untouched.
            final String intentAction = intent.getAction();
            /* process only CONNECTIVITY_CHANGE event */
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intentAction)) {
                final boolean isReachable = isActiveNetworkConnected(context);
                // Read the previous state before setActiveNetworkReachable overwrites it. Swapping
                // these two lines makes the comparison below always equal, so no event would ever
                // be posted.
                final boolean prevActiveNetworkReachableState = LMReachabilityManager.this.mActiveNetworkReachable;
                setActiveNetworkReachable(isReachable);
                /*
                 * decide the event and post the event to the LMEventManager if there is any change in the network reachable
                 * STATE(reachable/unreachable).
                 */
                if (isReachable != prevActiveNetworkReachableState) {
                    // Events fire only on a transition. startMonitoring already seeded the state,
                    // so a broadcast reporting that same state, such as the first one after
                    // registering, posts nothing.
                    final String event;
                    event = isReachable ? EVENT_REACHABILITY_CHANGED_REACHABLE : EVENT_REACHABILITY_CHANGED_UNREACHABLE;
                    // The event carries no payload. Listeners learn the new state only from the
                    // event identifier or from isActiveNetworkReachable.
                    LMReachabilityManager.this.mEventManager.post(event, null);
                }
            }
        }
    }

}
