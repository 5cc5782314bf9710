/*
 * Routes session lifecycle, sync, trigger, geofence, card and error events to the objects that own
 * them, mostly through static dispatch methods that take the target handler as their first
 * argument. A session start resets per-session stores and asks for a trigger refresh and a card
 * sync; a session end publishes an end event and requests an immediate data flush. Trigger work is
 * deferred: requestTriggerRefresh and handlePushClickTrigger set flags and publish a refresh
 * request. A later sync result that requires a refresh, or a cards update, flushes those flags.
 * The shared state is the two AtomicBoolean flags, the pending push-click event guarded by the
 * instance lock, and the last refresh time.
 */
package app.core;

import android.content.Context;

import com.appboy.Appboy;
import com.appboy.configuration.AppboyConfigurationProvider;
import com.appboy.events.InAppMessageEvent;
import com.appboy.support.AppboyLogger;
import com.appboy.support.DateTimeUtils;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;

import location.geofence.support.util.Preconditions;

/**
 * Consumes session events and handles them accordingly.
 * Bridges events between publisher, session, and event manager.
 * Writes higher level session objects, like the session start and end events.
 */
public class SessionEventHandler {
  public static final String TAG = AppboyLogger.getAppboyLogTag(SessionEventHandler.class);
  public final SessionStore sessionStore;
  public final EventDispatcher eventManager;
  public final EventPublisher eventPublisher;
  public final Context context;
  public final InAppMessageManager inAppMessageManager;
  public final DeviceCache deviceCache;
  public final BrazeManager brazeManager;
  public final InAppMessageStore inAppMessageStore;
  public final StorageManager storageManager;
  public final GeofenceManager geofenceManager;
  public final CardManager cardManager;
  public final EventBus eventBus;
  public final ServerConfigStorage configStorage;
  public final AppboyConfigurationProvider configurationProvider;
  /**
   * Set by requestTriggerRefresh and cleared only by flushTriggerRefresh through compareAndSet, so
   * racing flushes submit at most one TriggerRefresh per request.
   */
  public final AtomicBoolean triggerRefreshRequested = new AtomicBoolean(false);
  /**
   * Set together with pendingTriggerEvent under the instance lock, so flushPendingTrigger sees the
   * flag and the event as a pair.
   */
  public final AtomicBoolean triggerUpdateRequested = new AtomicBoolean(false);
  /**
   * Time in seconds of the last accepted refresh request; starting at 0 lets the first request
   * through.
   */
  public long lastTriggerRefreshSeconds = 0;
  public PushClickTriggerEvent pendingTriggerEvent;

  public SessionEventHandler(Context context, SessionStore sessionStore, EventDispatcher eventManager,
                             DefaultEventPublisher eventPublisher, InAppMessageManager inAppMessageManager,
                             DeviceCache deviceCache, BrazeManager brazeManager,
                             InAppMessageStore inAppMessageStore, StorageManager storageManager,
                             GeofenceManager geofenceManager, CardManager cardManager, EventBus eventBus,
                             AppboyConfigurationProvider appboyConfigurationProvider, ServerConfigStorage configStorage) {
    this.sessionStore = sessionStore;
    this.eventManager = eventManager;
    this.eventPublisher = eventPublisher;
    this.context = context;
    this.inAppMessageManager = inAppMessageManager;
    this.deviceCache = deviceCache;
    this.brazeManager = brazeManager;
    this.inAppMessageStore = inAppMessageStore;
    this.storageManager = storageManager;
    this.geofenceManager = geofenceManager;
    this.cardManager = cardManager;
    this.eventBus = eventBus;
    this.configurationProvider = appboyConfigurationProvider;
    this.configStorage = configStorage;
  }

  /**
   * Applies a successful sync: it flushes deferred trigger work only when the response asks for a
   * refresh. It passes false to the user and in-app caches and re-queues any returned events on
   * the event manager, where the failure path passes true and deletes them.
   */
  private void handleSyncResult(RealmObjectValidator realmObjectValidator) {
    SyncResponse responseEvent = realmObjectValidator.getSyncResponse();

    TriggerRefreshRequest triggerRefreshRequest = responseEvent.getTriggerRefreshRequest();
    if (triggerRefreshRequest != null && triggerRefreshRequest.isTriggerRefreshRequired()) {
      // The refresh is submitted before the pending push-click trigger update.
      flushTriggerRefresh();
      flushPendingTrigger();
    }

    UserUpdate userUpdate = responseEvent.getUserUpdate();
    if (userUpdate != null) {
      deviceCache.cacheUserUpdate(userUpdate, false);
    }

    InAppMessageUpdate inAppMessageUpdate = responseEvent.getInAppMessageUpdate();
    if (inAppMessageUpdate != null) {
      inAppMessageManager.updateInAppMessages(inAppMessageUpdate, false);
    }

    EventBatch eventBatch = responseEvent.getEventBatch();
    if (eventBatch != null) {
      for (BrazeEvent brazeEvent : eventBatch.getEvents()) {
        eventManager.addEvent(brazeEvent);
      }
    }
  }

  /**
   * If the JSON round trip fails, only a warning is logged and no end event is published.
   */
  private void handleSessionEnd(SessionEndSignal sessionEndEvent) {
    try {
      final BrazeEvent firstEvent = SessionEndBrazeEvent.fromJson(sessionEndEvent.getData().toJson());
      firstEvent.setSessionId(sessionEndEvent.getData().getSessionId());
      eventPublisher.publishEvent(firstEvent);
    } catch (JSONException e) {
      AppboyLogger.w(TAG, "Could not create session end event.");
    }
    // Outside the try, so the flush is requested even when building the event failed.
    Appboy.getInstance(context).requestImmediateDataFlush();
  }

  /**
   * The flag is cleared whenever it was set, but the update is submitted and the pending event
   * dropped only when the event has trigger data. Otherwise the event stays stored until the next
   * push click replaces it.
   */
  public synchronized void flushPendingTrigger() {
    if (triggerUpdateRequested.compareAndSet(true, false)) {
      if (pendingTriggerEvent.getTriggerData() != null) {
        brazeManager.submitTriggerUpdate(new TriggerUpdate(pendingTriggerEvent.getTriggerData(),
            pendingTriggerEvent.getClickInfo()));
        pendingTriggerEvent = null;
      }
    }
  }

  /**
   * Submits nothing unless requestTriggerRefresh set the flag since the last flush.
   */
  public void flushTriggerRefresh() {
    if (triggerRefreshRequested.compareAndSet(true, false)) {
      brazeManager.submitTriggerRefresh(new TriggerRefresh());
    }
  }

  /**
   * Throttles refresh requests to one per more than five seconds.
   */
  public void requestTriggerRefresh() {
    // With the last refresh at 100 and now at 105, 105 < 105 is false and the call does nothing;
    // at 106 it proceeds.
    if (lastTriggerRefreshSeconds + 5 < DateTimeUtils.nowInSeconds()) {
      triggerRefreshRequested.set(true);
      AppboyLogger.d(TAG, "Requesting trigger refresh.");
      eventPublisher.publishTriggerRefreshRequest(new TriggerRefreshRequest.Builder().setTriggerRefresh(true));
      // Read again after publishing, so the window starts from when the request went out.
      lastTriggerRefreshSeconds = DateTimeUtils.nowInSeconds();
    }
  }

  /**
   * Handles a sync that failed: it caches any user and in-app updates with true and drops the
   * batch's events from storage.
   */
  private void handleFailedEvents(UserStateProvider userStateProvider) {
    SyncResponse syncResponse = userStateProvider.getSyncResponse();
    UserUpdate userUpdate = syncResponse.getUserUpdate();
    if (null != userUpdate) {
      deviceCache.cacheUserUpdate(userUpdate, true);
    }
    InAppMessageUpdate inAppMessageUpdate = syncResponse.getInAppMessageUpdate();
    if (null != inAppMessageUpdate) {
      inAppMessageManager.updateInAppMessages(inAppMessageUpdate, true);
    }
    EventBatch eventBatch = syncResponse.getEventBatch();
    if (eventBatch != null) {
      // The failed events are deleted from local storage.
      storageManager.deleteEvents(eventBatch.getEvents());
      // Duplicate events in the batch are reported as an error,
      // listing the push notification tracking events.
      if (eventBatch.getUniqueEvents().size() != eventBatch.getEvents().size()) {
        StringBuilder stringBuilder = new StringBuilder();
        for (BrazeEvent e : eventBatch.getEvents()) {
          // Only push notification tracking events are listed in the error text; other duplicated
          // events add nothing.
          if (e.getType().equals(Realm.PUSH_NOTIFICATION_TRACKING)) {
            stringBuilder.append("data: ");
            stringBuilder.append(e.forJsonPut());
            stringBuilder.append("\n");
            stringBuilder.append("guid: ");
            stringBuilder.append(e.getGuid());
            stringBuilder.append('\n');
          }
        }
        // Each listed event appends at least "data: ", so the length is 0 unless a push tracking
        // event was found. Duplicates without one publish no error.
        if (stringBuilder.length() > 1) {
          stringBuilder.append("\nandroid-issue-40274");
          eventPublisher.publishError(new Throwable(stringBuilder.toString()), false);
        }
      }
    }
  }

  private void handleInAppMessageTrigger(InAppMessageTriggerEvent triggerEvent) {
    Card inAppMessage = triggerEvent.getCard();

    // Locking the store makes the eligibility check and markPublished one step, so two triggers
    // for the same card cannot both pass the check.
    synchronized (inAppMessageStore) {
      if (inAppMessageStore.isEligible(inAppMessage)) {
        eventBus.post(new InAppMessageEvent(triggerEvent.getInAppMessage(), triggerEvent.getTriggerContext()), InAppMessageEvent.class);
        inAppMessageStore.markPublished(inAppMessage, DateTimeUtils.nowInSeconds());
        brazeManager.setLastInAppMessageTime(DateTimeUtils.nowInSeconds());
      } else {
        AppboyLogger.d(TAG, "Could not publish in-app message with trigger action id: " + inAppMessage.getId());
      }
    }
  }

  /**
   * Order matters: the session start is published before the session store and device cache are
   * cleared, and the card sync goes out last with the stored timestamps.
   */
  private void handleSessionStart(final SessionStartSignal sessionStartEvent) {
    AppboyLogger.d(TAG, "Session start event for new session received.");
    SessionStartBrazeEvent event = SessionStartBrazeEvent.create();
    eventPublisher.publishSessionStart(event);
    sessionStore.clear();
    // Subject to the five-second throttle, so a session started right after a refresh request does
    // not request another.
    requestTriggerRefresh();
    inAppMessageManager.resetSession();
    deviceCache.clear();
    if (configurationProvider.getIsAutomaticGeofenceRequestsEnabled()) {
      Preconditions.requestGeofenceRefresh(context, false);
    } else {
      AppboyLogger.d(TAG, "Not automatically requesting Braze Geofence refresh on session created event due to configuration.");
    }
    // Age of last updated card
    long cardsLastUpdated = configStorage.getLastCardsUpdatedAt();

    // Last full sync
    long configLastAttemptedFullSyncAt = configStorage.getLastAttemptedFullSyncAt();

    // Passes the last card update time and the last attempted full sync time, both read from
    // server config storage.
    eventPublisher.requestCardSync(cardsLastUpdated, configLastAttemptedFullSyncAt);
  }

  /**
   * The event's contents are ignored; only the throttled refresh request is made.
   */
  public static void handleTriggerRefresh(SessionEventHandler target, TriggerRefreshEvent triggerRefreshEvent) {
    target.requestTriggerRefresh();
  }

  /**
   * The same server config is handed to both the geofence and the card manager.
   */
  private void handleGeofenceConfig(GeofenceConfigEvent geofenceConfigEvent) {
    geofenceManager.configure(geofenceConfigEvent.getServerConfig());
    cardManager.configure(geofenceConfigEvent.getServerConfig());
  }

  public static void handleGeofenceEvent(SessionEventHandler target, RealmSchemaCache geofenceEvent) {
    target.geofenceManager.processEvent(geofenceEvent.getGeofenceUpdate());
  }

  /**
   * Replaces any earlier pending event. It publishes a refresh request directly, bypassing
   * requestTriggerRefresh, so no throttle applies and triggerRefreshRequested is left unchanged.
   */
  private synchronized void handlePushClickTrigger(PushClickTriggerEvent event) {
    triggerUpdateRequested.set(true);
    pendingTriggerEvent = event;
    AppboyLogger.i(TAG, "Requesting trigger update due to trigger-eligible push click event");
    eventPublisher.publishTriggerRefreshRequest(new TriggerRefreshRequest.Builder().setTriggerRefresh(true));
  }

  /**
   * After submitting the cards, it flushes any outstanding refresh and pending trigger, as a
   * required-refresh sync result does.
   */
  public static void handleCardsUpdate(SessionEventHandler target, CardsUpdate cardsUpdate) {
    target.brazeManager.submitCardsUpdate(cardsUpdate.getCards());
    target.flushTriggerRefresh();
    target.flushPendingTrigger();
  }

  public static void handleCardEvent(SessionEventHandler target, CardEvent cardEvent) {
    target.brazeManager.submitTriggeredAction(cardEvent.getCardEvent());
  }

  /**
   * Publishes the error with true. The finally block releases the semaphore even if publishing
   * throws, so a waiting thread is not left blocked; a null semaphore is skipped.
   */
  private void logErrorAndRelease(Semaphore semaphore, Throwable throwable) {
    try {
      eventPublisher.publishError(throwable, true);
    } catch (Exception e) {
      AppboyLogger.e(TAG, "Failed to log error.", e);
    } finally {
      if (semaphore != null) {
        semaphore.release();
      }
    }
  }

  public static void handleTriggeredAction(SessionEventHandler target, TriggeredActionEvent action) {
    target.brazeManager.submitTriggeredActionWithCard(action.getTriggeredAction(), action.getCard());
  }

  /**
   * Publishes with false and swallows any exception from publishing, logging it instead.
   */
  private void logStorageException(StorageException e) {
    try {
      eventPublisher.publishError(e, false);
    } catch (Exception ex) {
      AppboyLogger.e(TAG, "Failed to log the storage exception.", ex);
    }
  }

  /**
   * This and the following dispatch methods only forward to the matching private handler on the
   * given target.
   */
  public static void dispatchSyncResult(SessionEventHandler target, RealmObjectValidator realmObjectValidator) {
    target.handleSyncResult(realmObjectValidator);
  }

  public static void dispatchFailedEvents(SessionEventHandler target, UserStateProvider userStateProvider) {
    target.handleFailedEvents(userStateProvider);
  }

  public static void dispatchInAppMessageTrigger(SessionEventHandler target, InAppMessageTriggerEvent triggerEvent) {
    target.handleInAppMessageTrigger(triggerEvent);
  }

  public static void dispatchGeofenceConfig(SessionEventHandler target, GeofenceConfigEvent geofenceConfigEvent) {
    target.handleGeofenceConfig(geofenceConfigEvent);
  }

  public static void dispatchSessionStart(SessionEventHandler target, SessionStartSignal sessionStartEvent) {
    target.handleSessionStart(sessionStartEvent);
  }

  public static void dispatchSessionEnd(SessionEventHandler target, SessionEndSignal sessionEndEvent) {
    target.handleSessionEnd(sessionEndEvent);
  }

  public static void dispatchPushClickTrigger(SessionEventHandler target, PushClickTriggerEvent event) {
    target.handlePushClickTrigger(event);
  }

  public static void dispatchStorageException(SessionEventHandler target, StorageException e) {
    target.logStorageException(e);
  }

  /**
   * The caller's semaphore is released by logErrorAndRelease whether or not the error is
   * published.
   */
  public static void dispatchErrorLog(SessionEventHandler target, Semaphore semaphore, Throwable throwable) {
    target.logErrorAndRelease(semaphore, throwable);
  }
}
