package com.obletix.mobile.manager.event;

import com.obletix.mobile.foundation.LFLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Event Manager for posting and managing application events and their listeners.
 * 
 * The event manager allows for any object within the {@link com.obletix.mobile.manager} package to listen
 * for events that other objects in the application post.
 * This allows for a decoupling of the listening objects and the caller, as both the listener and caller
 * just know about the string key for a given event.
 * 
 */
public class LMEventManager {

	/** Listener interface for objects to receive {@link LMEventManager} events. */
	public interface LMEventListener {
		/**
		 * eventData is passed on exactly as given to post and may be null. Every listener of one
		 * post receives the same map instance.
		 */
		public void onEvent(String eventType,  Map<String, Object> eventData);
	}
	
	/**
	 * Map storing the relationship between event type strings and the list of listeners interested in that event.
	 * We are using weak references when storing the listeners.
	 * 
	 * Note, these weak references are not null until the GC has been called.
	 * This means that a listener which is no longer used may still receive events until it has been collected.
	 * 
	 */
	protected HashMap<String, List<WeakReference<LMEventListener>>> mEventListeners = 
			new HashMap<String, List<WeakReference<LMEventListener>>>();	

	
	public LMEventManager()
	{}
	
	/** 
	 * Register `listener` for `eventType` with an event manager. 
	 * 
	 * @param eventType is the `String` event to listen for.
	 * @param listener is the `LMEventListener` object to register.
	 *
	 */
	public void register(String eventType, LMEventListener listener)
	{
		// The map's monitor guards both the map and every listener list inside it. All reads and
		// writes of either take this lock.
		synchronized (mEventListeners) {
			List<WeakReference<LMEventListener>> eventListeners = mEventListeners.get(eventType);
			// Lists are created lazily on the first registration. unregister drops them again once
			// they become empty.
			if (eventListeners == null) { 
				eventListeners = new LinkedList<WeakReference<LMEventListener>>();
				mEventListeners.put(eventType, eventListeners);
			}
			
			
			// Matching is by identity. A duplicate is only logged and not added, so a listener is
			// stored at most once per event type and gets one call per post.
			if (isRegistered(eventListeners, listener)) {
				LFLog.assertFail("LFEventManager", "registering an already registered listener for event is likely an error: " + eventType);
			}
			else {
				eventListeners.add(new WeakReference<LMEventListener>(listener));
			}
		}
		
	}
	
	/** 
	 * Returns check if the `listener` is already registered given the list of event listeners in `eventListeners`. 
	 * 
	 * @param eventListeners is a list of {@link LMEventListener} objects.
	 * @param listener is the {@code LFEventListener} object to check for.
	 * 
	 * @return {@code true} if the listener is already registered;{@code false} otherwise.
	 *
	 */
	protected boolean isRegistered(List<WeakReference<LMEventListener>> eventListeners, LMEventListener listener)
	{
		// The caller must hold the mEventListeners lock. Cleared references yield null, so a null
		// listener matches any collected entry.
		for (WeakReference<LMEventListener> listenerReference : eventListeners) {
			LMEventListener eventListener = listenerReference.get();
			if (listener == eventListener) { return true; }
		}
		return false;
	
	}
	
	/** 
	 * Unregisters `listener` to listen for event given `eventType`. 
	 *
	 * @param eventType is the string name of the event
	 * @param listener is the listener to unregister
	 *
	 */
	public void unregister(String eventType, LMEventListener listener)
	{
		synchronized (mEventListeners) {
			List<WeakReference<LMEventListener>> eventListeners = mEventListeners.get(eventType);
			if (eventListeners != null) {
			    Iterator<WeakReference<LMEventListener>> itr = eventListeners.iterator();
			    while (itr.hasNext()) {
			    	// Each pass also sweeps out collected references, so this is the only place
			    	// dead entries leave a list.
			    	WeakReference<LMEventListener> listenerReference = itr.next();
			    
					// always remove if weak reference has been GC'd or we found our listener.
					if (listenerReference.get() == null || listenerReference.get() == listener) {
						itr.remove();
					}
			    }
				
				// Dropping the empty list keeps keys with no live listeners out of the map. An
				// unknown eventType is ignored.
				if (eventListeners.size() == 0) {
					mEventListeners.remove(eventType);
				}
			}
		}
	}
	
	/** 
	 * Unregisters `listener` to listen for all events. 
	 *
	 * @param listener is the listener to unregister
	 *
	 */
	public void unregisterAll(LMEventListener listener)
	{
		// The lock is reentrant, so holding it across the nested unregister calls does not
		// deadlock. It also makes the whole removal atomic against other threads.
		synchronized (mEventListeners) {
			// first create a copy of list as we will change the dictionary keys
			Set<String> keys = new HashSet<String>(mEventListeners.keySet());
			
			// Iterates over the copy because unregister may remove keys from mEventListeners
			// during the loop.
			for (String eventType : keys) {
				unregister(eventType, listener);
			}
		}
	}
	
	/** 
	 * Posts an event to all registered listeners for a given `eventType`.
	 *
	 * @param eventType is the string name of the event 
	 * @param event is the event(s) to post.
	 *
	 */
	public void post(String eventType, Map<String, Object> event)
	{
		// The lock stays held for the whole dispatch, so other threads block on register,
		// unregister and post until every listener returns.
		synchronized (mEventListeners) {
			List<WeakReference<LMEventListener>> eventListeners = mEventListeners.get(eventType);
			if (eventListeners != null) {
				// create a local list so we do not have to apply our own read/write locks during posting event.
				List<WeakReference<LMEventListener>> listeners = new ArrayList<WeakReference<LMEventListener>>(eventListeners);
				
				// dispatch in reverse, as we define dispatch order to be reverse (in practice it is LIFO order)
				for (int i = listeners.size() - 1; i >= 0; --i) {
					// The copy lets a listener register or unregister from inside onEvent on this
					// thread without disturbing this loop. Such changes apply from the next post.
					// Listeners registered last are called first.
					WeakReference<LMEventListener> listenerReference = listeners.get(i);
					LMEventListener listener = listenerReference.get();
					// Collected listeners are skipped here but stay in the list until an
					// unregister for this type sweeps them.
					if (listener != null) { 
						listener.onEvent(eventType, event);
					}
				}
			}	
		}
	}
}
