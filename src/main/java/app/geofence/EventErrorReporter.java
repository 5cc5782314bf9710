/*
 * Turns exceptions into error-level events: apart from the two exception types it skips, each
 * exception becomes a timestamped ERROR event carrying its message, sent through an event manager
 * built for that call.
 */
package app.geofence;

import com.ixtaren.api.types.events.EventLevel;
import com.ixtaren.api.types.events.PilgrimEvent;
import com.ixtaren.internal.exceptions.ForcedFailException;
import com.ixtaren.pilgrim.PilgrimErrorReporter;
import com.ixtaren.pilgrim.PilgrimEventManager;
import com.ixtaren.pilgrim.PilgrimSdk;

import sdk.pilgrim.internal.network.config.ClientConfigProvider;

public final class EventErrorReporter implements PilgrimErrorReporter {

    @Override
    public void reportException(Exception ex) {
        // Exceptions of these two types are dropped without producing any event.
        if (ex instanceof ForcedFailException || ex instanceof IllegalAccessException) return;

        PilgrimComponents services = PilgrimComponents.Companion.getInstance();
            // A new manager is built on every call, with the shared component instance passed as
            // both its second and third arguments.
            PilgrimEventManager eventManager = new PilgrimEventManager(PilgrimSdk.Companion
                .get().getContext$pilgrimsdk_library_release(), services, services,
                ClientConfigProvider.get());
            PilgrimEvent.Builder event = new PilgrimEvent.Builder()
                .timestamp(System.currentTimeMillis())
                    .level(EventLevel.ERROR)
                .message(ex.getMessage());
        event.reportException(ex, eventManager);
    }

}
