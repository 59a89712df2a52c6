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

/** Job 14: another library's calls, routed through the interception stand-in to the handlers setup started. */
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
        Apptimize.eventDispatcher = null; // the last test's
        SdkFixture sdk = new SdkFixture().setup();
        assertTrue(SdkFixture.await(() -> Apptimize.eventDispatcher != null && Apptimize.eventDispatcher.started));
        return sdk;
    }

    private Object call(DebugFlags handler, String name, Object... args) throws Exception {
        for (Method m : Analytics.class.getMethods()) {
            if (m.getName().equals(name)) {
                engine.register(m, handler);
                return engine.call(analytics, m, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    public void trackCallIsCountedAsAnEventAndWaitsForUpload() throws Exception {
        try (SdkFixture sdk = setUp()) {
            ExperimentManager2 manager = Apptimize.runtime.getService();
            List<Rule> variants = new ArrayList<>();
            variants.add(new Enrollment(7L, 70L, 1, "test", "variant", "test", "variant", null, new ArrayList<Rule>()));
            manager.recordEnrollmentWithCallback(new ResponseParser(1, variants), null, Apptimize.runtime.getDeviceId(), null);
            assertTrue(SdkFixture.await(() -> manager.getSnapshot() != null && manager.getSnapshot().getSnapshots().containsKey(7L)));

            Map<String, Object> properties = new HashMap<>();
            properties.put("item", "shoes");
            properties.put("price", 30);
            call(Apptimize.eventDispatcher.mapHandler, "track", "purchase", properties);

            SnapshotData.Results results = manager.getSnapshot().getSnapshots().get(7L).getResults();
            assertEquals(Double.valueOf(1), results.getTotal("custom:purchase"));
            EventSnapshot event = null;
            for (BaseEvent pending : manager.eventTracker.getPendingEvents()) {
                if (pending instanceof EventSnapshot && "purchase".equals(((EventSnapshot) pending).getName())) {
                    event = (EventSnapshot) pending;
                }
            }
            assertEquals(properties, event.getProperties());
        }
    }

    @Test
    public void idStyleCallsSetTheHandlersAttribute_emptyValueSkipped_bareCallClears() throws Exception {
        try (SdkFixture sdk = setUp()) {
            EventDispatcher2 d = Apptimize.eventDispatcher;
            call(d.stringEventHandler, "identify", "user-42");
            Map<String, Object> profile = Apptimize.runtime.getAttributes(AttributeScope.USER_PROFILE);
            assertEquals(1, profile.size());
            assertEquals("user-42", profile.values().iterator().next()); // the handler's key is a hidden string

            call(d.stringEventHandler, "identify", "");
            assertEquals(profile, Apptimize.runtime.getAttributes(AttributeScope.USER_PROFILE));

            call(d.simpleEventHandler, "reset");
            assertTrue(Apptimize.runtime.getAttributes(AttributeScope.USER_PROFILE).isEmpty());
        }
    }

    @Test
    public void resultThatIsNotAViewIsLogged() throws Exception {
        try (SdkFixture sdk = setUp()) {
            assertEquals("not a view", call(Apptimize.eventDispatcher.viewTargetHandler, "find"));
            assertEquals(Log.ERROR, ShadowLog.getLogsForTag(ViewBinder.TAG).get(0).type);
        }
    }
}
