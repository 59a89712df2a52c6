/*
 * Checks that logged events and recorded values count into the enrolled experiment's metrics and
 * are queued as pending events. metricsStore reads the manager's private store by reflection, and
 * results takes one experiment's counts from its snapshot. The second test covers null names,
 * which throw and queue nothing, and the one-time reset of counts at first participation.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    /** The manager's metrics store (ExperimentStore): its snapshot is what the uploads carry. */
    static ExperimentStore metricsStore() throws Exception {
        // The field is private, so reflection with setAccessible reads it from the running
        // manager.
        java.lang.reflect.Field field = ExperimentManager.class.getDeclaredField("metricsStore");
        field.setAccessible(true);
        return (ExperimentStore) field.get(Apptimize.runtime.getService());
    }

    static SnapshotData.Results results(long experimentId) throws Exception {
        return metricsStore().getSnapshot().getVariantsById().get(experimentId).getResults();
    }

    @Test
    public void eventsAndValuesCountIntoTheEnrolledExperiment() throws Exception {
        try (SdkFixture sdk = new SdkFixture().setup()) {
            SdkFixture.enroll(SdkFixture.twoVariants());
            Apptimize.runtime.logEvent("tap");
            Apptimize.runtime.logEvent("tap");
            Apptimize.runtime.recordValue("price", 2.5);
            Apptimize.runtime.recordValue("price", 4.0);
            SnapshotData.Results results = results(7L);
            // The variant enrolled for experiment 7 is 72.
            assertEquals(72L, metricsStore().getSnapshot().getVariantsById().get(7L).getVariant().getVariantId());
            // The two taps add up to a total of 2.0.
            assertEquals(2.0, results.getTotal("tap"), 0);
            assertEquals("the latest value", 4.0, results.getMetric("price"), 0);
            // Each of the four calls above queues one EventSnapshot.
            assertEquals(4, Apptimize.runtime.getService().eventTracker.getPendingEvents().stream()
                    .filter(e -> e instanceof EventSnapshot).count());
        }
    }

    @Test
    public void nullEventNameThrows_countsNothing_firstParticipationStartsTheCountsAfresh() throws Exception {
        try (SdkFixture sdk = new SdkFixture().setup()) {
            SdkFixture.enroll(SdkFixture.twoVariants());
            ApptimizeRuntime runtime = Apptimize.runtime;
            runtime.logEvent("tap");
            // Taken after one valid event, so the null-name calls can be shown to queue nothing.
            int queued = runtime.getService().eventTracker.getPendingEvents().size();
            // All three entry points reject a null name with a NullPointerException.
            Runnable[] nullNames = {() -> runtime.logEvent(null), () -> runtime.recordValue(null, 1.0),
                    () -> runtime.trackEvent(null, EventSource.CUSTOM, new HashMap<String, Object>())};
            for (Runnable call : nullNames) {
                try {
                    call.run();
                    fail();
                } catch (NullPointerException expected) {
                }
            }
            assertEquals(queued, runtime.getService().eventTracker.getPendingEvents().size());
            runtime.logEvent("tap");
            // Counts 2.0: the tap before the null calls and this one.
            assertEquals("later events still count", 2.0, results(7L).getTotal("tap"), 0);
            // activation (reading the variant's variable) clears what was counted before the first participation, once
            assertEquals("Buy now", runtime.getVariable(ApptimizeVar.createString("title", "x")));
            assertTrue(results(7L).hasParticipated());
            // The earlier taps are cleared, so the total is null rather than zero.
            assertNull(results(7L).getTotal("tap"));
            runtime.logEvent("tap");
            // A second read of the variable does not reset again, so the tap after activation
            // still counts 1.0.
            runtime.getVariable(ApptimizeVar.createString("title", "x"));
            assertEquals(1.0, results(7L).getTotal("tap"), 0);
        }
    }
}
