/*
 * Checks what the SDK reports about tests: the test infos and history written at enrollment,
 * participation and the test-version attributes it writes, and the order in which the enrollment,
 * processed, experiment-run and test-run listeners fire. Payloads go straight to the manager
 * through SdkFixture.enroll, so no download is needed. Listener calls are gathered into one list
 * and compared in order. The enrollment listener is set on Apptimize itself and outlives a setup,
 * so the tests that set it clear it in finally.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListenerTest {

    @Test
    public void testInfosAndHistoryNameTheTest_participationWritesTheTestVersions() throws Exception {
        try (SdkFixture sdk = new SdkFixture().setup()) {
            SdkFixture.enroll(SdkFixture.twoVariants());
            // twoVariants puts every bucket on variant 72 "green", so any user lands there.
            // Participation stays false until a code block runs.
            ApptimizeTestInfo info = Apptimize.runtime.getTestInfos().get("Checkout test");
            assertEquals("green", info.getEnrolledVariantName());
            assertEquals(72L, info.getEnrolledVariantId());
            assertFalse(info.userHasParticipated());
            // the history's keys are hidden (""), so each experiment's entry keeps its last value, the test name
            assertEquals(Collections.singletonMap("", "Checkout test"), Apptimize.runtime.getHistory().get(7L));

            // Running the checkout block is what marks participation. Both attribute keys then map
            // to 1: "772" joins experiment 7 with variant 72, and "checkout_test72" joins the
            // short name with variant 72.
            Apptimize.runtime.runTest("checkout", new CodeBlockTest.Checkout());
            assertTrue(Apptimize.runtime.getTestInfos().get("Checkout test").userHasParticipated());
            Map<String, Object> versions = Apptimize.runtime.getAttributes(AttributeScope.TEST_VERSIONS);
            assertEquals(1, versions.get("772"));
            assertEquals(1, versions.get("checkout_test72"));
        }
    }

    @Test
    public void eachListenerFiresOnceWithTheTest() throws Exception {
        List<String> calls = new ArrayList<>();
        // Held in a variable so that the same instance can be removed later.
        Apptimize.OnExperimentsProcessedListener processed = () -> calls.add("processed");
        try (SdkFixture sdk = new SdkFixture().setup()) {
            Apptimize.setOnTestEnrollmentChangedListener(new Apptimize.OnTestEnrollmentChangedListener() {
                @Override
                public void onEnrolledInTest(ApptimizeTestInfo info) {
                    calls.add("enrolled " + info.getTestName() + " " + info.getEnrolledVariantName());
                }

                @Override
                public void onUnenrolledInTest(ApptimizeTestInfo info, Apptimize.UnenrollmentReason reason) {
                    calls.add("unenrolled " + info.getTestName() + " " + reason);
                }
            });
            Apptimize.addOnExperimentsProcessedListener(processed);
            Apptimize.runtime.addExperimentRunListener((enrollment, first) ->
                    calls.add("experiment run " + enrollment.getTestName() + " " + first));
            Apptimize.runtime.addTestRunListener((info, first) ->
                    calls.add("test run " + info.getEnrolledVariantName() + " " + first));
            // Lets work queued by the registrations run before the enrollment whose calls are
            // checked.
            SdkFixture.idle();
            SdkFixture.enroll(SdkFixture.twoVariants());
            // The enrollment call comes before the processed callback.
            assertEquals(Arrays.asList("enrolled Checkout test green", "processed"), calls);

            // participation is new the first time only
            calls.clear();
            // runTest and then getVariable each count as a run of the same test. Only the first
            // reports true, and each run fires the experiment listener before the test listener.
            Apptimize.runtime.runTest("checkout", new CodeBlockTest.Checkout());
            Apptimize.runtime.getVariable(ApptimizeVar.createString("title", "Buy"));
            SdkFixture.idle();
            assertEquals(Arrays.asList("experiment run Checkout test true", "test run green true",
                    "experiment run Checkout test false", "test run green false"), calls);

            calls.clear();
            // A new user id unenrolls with CUSTOMER_USER_ID_CHANGED, then processes, then enrolls
            // into green again because variant 72 covers all buckets.
            Apptimize.runtime.setUserId("user-2");
            SdkFixture.idle();
            assertEquals(Arrays.asList("unenrolled Checkout test CUSTOMER_USER_ID_CHANGED", "processed",
                    "enrolled Checkout test green"), calls);

            // removed, it stays off after a new setup too
            Apptimize.runtime.removeExperimentsProcessedListener(processed);
            // Shut down and set up again on the same fixture and server. Only the enrollment call
            // follows, so the removal held across the new runtime.
            Apptimize.shutdown();
            SdkFixture.idle();
            calls.clear();
            sdk.setup();
            SdkFixture.enroll(SdkFixture.twoVariants());
            assertEquals(Arrays.asList("enrolled Checkout test green"), calls);

            // metadata without the experiment
            calls.clear();
            // Revision 2 with no rules leaves nothing to enroll in, so the only call is the
            // unenrollment with ENROLLMENT_RECALCULATED.
            SdkFixture.enroll(new ResponseParser(2, new ArrayList<>()));
            assertEquals(Arrays.asList("unenrolled Checkout test ENROLLMENT_RECALCULATED"), calls);
        } finally {
            // Cleared in finally because it is static state that would reach the next test.
            Apptimize.setOnTestEnrollmentChangedListener(null);
            SdkFixture.idle();
        }
    }

    @Test
    public void anAttributeChangeThatEndsATestGivesItsOwnReason_aNewUserIdStillItsOwn() throws Exception {
        List<String> calls = new ArrayList<>();
        try (SdkFixture sdk = new SdkFixture().setup()) {
            Apptimize.setOnTestEnrollmentChangedListener(new Apptimize.OnTestEnrollmentChangedListener() {
                @Override
                public void onEnrolledInTest(ApptimizeTestInfo info) {
                }

                @Override
                public void onUnenrolledInTest(ApptimizeTestInfo info, Apptimize.UnenrollmentReason reason) {
                    calls.add(info.getTestName() + " " + reason);
                }
            });
            SdkFixture.enroll(EnrollmentTest.payload());   // "gold" for plan gold, "silver" for plan silver
            // gold enrolls the gold test. Switching to silver ends gold with
            // ENROLLMENT_RECALCULATED and enrolls silver. The user id change then ends silver with
            // its own reason.
            Apptimize.runtime.setAttribute(AttributeScope.CUSTOM, "plan", "gold");
            Apptimize.runtime.setAttribute(AttributeScope.CUSTOM, "plan", "silver");
            SdkFixture.idle();
            Apptimize.runtime.setUserId("user-2");
            SdkFixture.idle();
            assertEquals(Arrays.asList("gold ENROLLMENT_RECALCULATED", "silver CUSTOMER_USER_ID_CHANGED"), calls);
        } finally {
            Apptimize.setOnTestEnrollmentChangedListener(null);
            SdkFixture.idle();
        }
    }
}
