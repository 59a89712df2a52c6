/*
 * Robolectric tests that calls to an app's own analytics class, routed by an InterceptionEngine to
 * the handlers of Apptimize.analyticsCapture, become SDK effects: a track call becomes a custom
 * event counted in an enrolled test and uploaded, identify and reset set and clear a user-profile
 * attribute, and a handler expecting a view logs an error. Each test first runs setUp, then
 * registers handlers on the engine, then calls methods through it.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;
import com.apptimize.stubs.InterceptionEngine;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Captured analytics: another library's calls, routed through the interception stand-in to the handlers setup started. */
@RunWith(RobolectricTestRunner.class)
public class CapturedAnalyticsTest {

    /** An app's other analytics library. */
    public static class Analytics {
        public void track(String name, Map<String, Object> properties) {
        }

        public void identify(String userId) {
        }

        public void reset() {
        }

        public Object find() {
            return "not a view";
        }
    }

    private final InterceptionEngine engine = new InterceptionEngine();
    private final Analytics analytics = new Analytics();

    private static SdkFixture setUp() throws Exception {
        // Clearing the static first makes the wait below see only the capture this setup creates.
        Apptimize.analyticsCapture = null; // the last test's
        SdkFixture sdk = new SdkFixture().setup();
        // Tests hook the capture's handlers, so it must exist and report started before any call.
        assertTrue(SdkFixture.await(() -> Apptimize.analyticsCapture != null && Apptimize.analyticsCapture.started));
        return sdk;
    }

    /**
     * Looks up the first public Analytics method with this name by reflection; an unknown name
     * throws IllegalArgumentException carrying it.
     */
    private static Method method(String name) {
        for (Method m : Analytics.class.getMethods()) {
            if (m.getName().equals(name)) {
                return m;
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** Registers the handler for the method (once a test), as the engine's hook would be set. */
    private void hook(String name, HookHandler handler) {
        engine.register(method(name), handler);
    }

    private Object call(String name, Object... args) throws Exception {
        return engine.call(analytics, method(name), args);
    }

    @Test
    public void trackCallIsCountedAsAnEventAndUploaded() throws Exception {
        try (SdkFixture sdk = setUp()) {
            ExperimentManager manager = Apptimize.runtime.getService();
            List<Rule> variants = new ArrayList<>();
            // An enrollment with id 7 and no child rules, so a tracked event has a test to be
            // counted in.
            variants.add(new Enrollment(7L, 70L, 1, "test", "variant", "test", "variant", null, new ArrayList<Rule>()));
            manager.recordEnrollmentWithCallback(new ResponseParser(1, variants), null, Apptimize.runtime.getDeviceId(), null);
            // Recording finishes in the background; the snapshot must hold id 7 before the results
            // are read from it.
            assertTrue(SdkFixture.await(() -> manager.getSnapshot() != null && manager.getSnapshot().getSnapshots().containsKey(7L)));

            Map<String, Object> properties = new HashMap<>();
            properties.put("item", "shoes");
            properties.put("price", 30);
            // The map handler receives track's event name and property map.
            hook("track", Apptimize.analyticsCapture.mapHandler);
            call("track", "purchase", properties);

            SnapshotData.Results results = manager.getSnapshot().getSnapshots().get(7L).getResults();
            // One purchase call gives a total of 1.0 under the name with the custom: prefix.
            assertEquals(Double.valueOf(1), results.getTotal("custom:purchase"));
            EventSnapshot event = null;
            // Keeps the last pending EventSnapshot named purchase; if none is found, event stays
            // null and the assertion below throws NullPointerException.
            for (BaseEvent pending : manager.eventTracker.getPendingEvents()) {
                if (pending instanceof EventSnapshot && "purchase".equals(((EventSnapshot) pending).getName())) {
                    event = (EventSnapshot) pending;
                }
            }
            // The event's properties must equal the map passed to track.
            assertEquals(properties, event.getProperties());
            // Uploads run in the background, so the test polls until some upload body holds the
            // quoted event name.
            assertTrue(SdkFixture.await(() -> sdk.server.getUploads().stream().anyMatch(u -> u.bodyAsString().contains("\"purchase\""))));
        }
    }

    @Test
    public void idStyleCallsSetTheHandlersAttribute_emptyValueSkipped_bareCallClears() throws Exception {
        try (SdkFixture sdk = setUp()) {
            AnalyticsCapture d = Apptimize.analyticsCapture;
            hook("identify", d.stringEventHandler);
            hook("reset", d.simpleEventHandler);
            // identify's single string argument becomes a user-profile attribute.
            call("identify", "user-42");
            // the attribute the handler names is a hidden string: ""
            assertEquals("user-42", Apptimize.runtime.getAttributes(AttributeScope.USER_PROFILE).get(""));

            // An empty id is skipped, so the earlier value stays.
            call("identify", "");
            assertEquals("user-42", Apptimize.runtime.getAttributes(AttributeScope.USER_PROFILE).get(""));

            // reset takes no arguments and clears the whole user-profile scope.
            call("reset");
            assertTrue(Apptimize.runtime.getAttributes(AttributeScope.USER_PROFILE).isEmpty());
        }
    }

    @Test
    public void resultThatIsNotAViewIsLogged() throws Exception {
        try (SdkFixture sdk = setUp()) {
            hook("find", Apptimize.analyticsCapture.viewTargetHandler);
            // The call still returns the method's own result even though the handler cannot use
            // it.
            assertEquals("not a view", call("find"));
            // The first log entry under ViewBinder's tag must be at error level.
            assertEquals(Log.ERROR, ShadowLog.getLogsForTag(ViewBinder.TAG).get(0).type);
        }
    }
}
