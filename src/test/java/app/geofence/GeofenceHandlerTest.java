/*
 * Drives the geofence engine with single location fixes under Robolectric and checks which events
 * reach the host's notification handler. setUp configures the test SDK and installs a handler that
 * records each event as "id TYPE". It also lists a circle and a square fence on the API object
 * before the first fix. Each test checks the events of successive fixes, and two tests also
 * inspect the requests the API object recorded.
 */
package app.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import app.jobs.GeofenceEventsJob;
import app.jobs.PilgrimJobCreator;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

import com.ixtaren.api.FoursquareLocation;
import com.ixtaren.api.types.LatLng;
import com.ixtaren.api.types.Venue;
import com.ixtaren.api.types.geofence.Geofence;
import com.ixtaren.api.types.geofence.GeofenceEvent;
import com.ixtaren.api.types.geofence.GeofenceType;
import com.ixtaren.api.types.geofence.area.Boundary;
import com.ixtaren.api.types.geofence.area.CircularBoundary;
import com.ixtaren.api.types.geofence.area.PolygonBoundary;
import com.ixtaren.internal.api.types.BackgroundWakeupSource;
import com.ixtaren.pilgrim.PilgrimNotificationHandler;
import com.ixtaren.pilgrim.PilgrimSdkGeofenceEventNotification;
import com.ixtaren.test.PilgrimTestSdk;

import f.k.a.model.SdkConfig;

import sdk.pilgrim.internal.network.config.ApiRequest;
import sdk.pilgrim.internal.network.config.PilgrimApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GeofenceHandlerTest {
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Filled by the handler installed in setUp and cleared at the start of each fix.
     */
    private final List<String> notified = new ArrayList<>();

    private static Geofence geofence(String id, GeofenceType type, Boundary boundary) {
        // Every fence built here gets 10 in the slot where the venue test passes 5; all fields
        // except id, boundary and type are null or empty.
        return new Geofence(id, null, null, null, null, null, boundary, 10, null, type, Collections.emptyMap());
    }

    /**
     * Radius 100 m around 40, -74. Fixes at latitude 40.0005 lie about 56 m north of the centre,
     * since a degree of latitude is about 111 km.
     */
    private final Geofence circle = geofence("circle", GeofenceType.LATLNG, new CircularBoundary(new LatLng(40.0, -74.0), 100.0));
    /**
     * A 0.01 by 0.01 degree square from 41.0 to 41.01 north and -75.0 to -74.99 east; the point
     * 41.005, -74.995 is its centre.
     */
    private final Geofence square = geofence("square", GeofenceType.POLYGON, new PolygonBoundary(Arrays.asList(
            new LatLng(41.0, -75.0), new LatLng(41.0, -74.99), new LatLng(41.01, -74.99), new LatLng(41.01, -75.0))));

    @Before
    public void setUp() {
        PilgrimTestSdk.INSTANCE.configure(context);
        SdkConfig.Companion.getOptions().setNotificationHandler(new PilgrimNotificationHandler() {
            @Override
            public void handleGeofenceEventNotification(Context c, PilgrimSdkGeofenceEventNotification n) {
                for (GeofenceEvent e : n.getGeofenceEvents()) notified.add(e.getId() + " " + e.getGeofenceEventType());
            }
        });
        // Added before any fix, so the engine's first fetch finds them.
        PilgrimApi.INSTANCE.getGeofences().addAll(Arrays.asList(circle, square));
    }

    /** One fix through the engine, which fetches the geofences near its first fix; returns the events the host was told about. */
    private List<String> fix(double lat, double lng, double accuracy) {
        return fix(lat, lng, accuracy, System.currentTimeMillis());
    }

    private List<String> fix(double lat, double lng, double accuracy, long time) {
        // Clearing first means the result holds only the events of this fix.
        notified.clear();
        EngineController.get().process(Collections.singletonList(
                new FoursquareLocation(lat, lng, accuracy, time, null, null, null, null)),
                BackgroundWakeupSource.FUSED_CONTINUOUS);
        // The list is copied so that the next fix's clear does not empty a list already returned.
        return new ArrayList<>(notified);
    }

    @Test
    public void enteringAndLeavingACircleGivesEntranceThenExit() {
        assertEquals(Collections.singletonList("circle ENTRANCE"), fix(40.0005, -74.0, 10));
        assertEquals(Collections.emptyList(), fix(40.0005, -74.0, 10));
        // Latitude 40.01 is about 1.1 km north, far beyond the radius.
        assertEquals(Collections.singletonList("circle EXIT"), fix(40.01, -74.0, 10));
        // still outside: the exit was told once
        assertEquals(Collections.emptyList(), fix(40.01, -74.0, 10));
    }

    @Test
    public void enteringAndLeavingAPolygonGivesEntranceThenExit() {
        assertEquals(Collections.singletonList("square ENTRANCE"), fix(41.005, -74.995, 10));
        // Latitude 41.02 is about 1.1 km north of the square's top edge.
        assertEquals(Collections.singletonList("square EXIT"), fix(41.02, -74.995, 10));
    }

    @Test
    public void aFixJustOutsideTheCircleWithinItsAccuracyIsNoExit() {
        // This fix enters the circle, so the next one can only give an exit or nothing.
        fix(40.0005, -74.0, 10);
        // 133 m from the centre: outside the 100 m radius, but within radius plus 50 m accuracy
        assertEquals(Collections.emptyList(), fix(40.0012, -74.0, 50));
    }

    @Test
    public void theNotifiedEventsAreSubmittedByTheirJob() throws Exception {
        fix(40.0005, -74.0, 10);
        // The entrance above leaves a pending request under this tag, and next() takes the first
        // one.
        JobRequest request = JobManager.instance().getAllJobRequestsForTag("GeofenceEventSubmissionJob").iterator().next();
        // Job.Params is built by reflection, made accessible first, from the request and an empty
        // bundle.
        Constructor<Job.Params> params = Job.Params.class.getDeclaredConstructor(JobRequest.class, Bundle.class);
        params.setAccessible(true);
        // The creator picks the job class by tag; the cast throws if another job type comes back.
        GeofenceEventsJob job = (GeofenceEventsJob) new PilgrimJobCreator(PilgrimComponents.get()).create(request.getTag());

        assertEquals(Job.Result.SUCCESS, job.runJob(params.newInstance(request, Bundle.EMPTY)));
        List<ApiRequest<?>> received = PilgrimApi.INSTANCE.getReceived();
        ApiRequest<?> sent = received.get(received.size() - 1);
        assertEquals("geofences/events", sent.getPath());
        // The events parameter is JSON text, checked by substring for the circle's id.
        assertTrue(sent.getParams().get("events").contains("\"id\":\"circle\""));
    }

    @Test
    public void stayingInAVenueGeofenceBeyondItsDwellTimeAsksToConfirmTheVenue() {
        Venue venue = new Venue("v1", "Cafe", Collections.emptyList(), Collections.emptyList(), Collections.emptyList());
        // A venue fence at 42, -73 with radius 100 m and venue v1, given 5 where the other fences
        // have 10.
        PilgrimApi.INSTANCE.getGeofences().add(new Geofence("cafe", "Cafe", "v1", null, null, null,
                new CircularBoundary(new LatLng(42.0, -73.0), 100.0), 5, venue, GeofenceType.VENUE, Collections.emptyMap()));
        long now = System.currentTimeMillis();

        assertEquals(Collections.singletonList("cafe ENTRANCE"), fix(42.0, -73.0, 10, now));
        // Four minutes after the entrance brings nothing, while six minutes brings DWELL.
        assertEquals(Collections.emptyList(), fix(42.0, -73.0, 10, now + 4 * 60_000L));
        assertEquals(Collections.singletonList("cafe DWELL"), fix(42.0, -73.0, 10, now + 6 * 60_000L));
        List<String> confirmations = new ArrayList<>();
        for (ApiRequest<?> r : PilgrimApi.INSTANCE.getReceived()) {
            // Collects the venueId of every confirm request; exactly one, for v1, must have been
            // sent.
            if (r.getPath().equals("geofences/confirm")) confirmations.add(r.getParams().get("venueId"));
        }
        assertEquals(Collections.singletonList("v1"), confirmations);
    }

    @Test
    public void fixesOf300MetresAccuracyOrWorseAreIgnored() {
        // A 300 m fix at the circle's exact centre still produces no entrance.
        assertEquals(Collections.emptyList(), fix(40.0, -74.0, 300));
    }
}
