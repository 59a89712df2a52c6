/*
 * Checks how the runtime's runTest picks which method of an ApptimizeTest subclass to call. It
 * matches the enrolled variant's name against the object's methods and falls back to baseline.
 * Each test sets the SDK up through SdkFixture and enrolls the fixture's two-variant payload. It
 * then reads the Checkout object's ran list to see which methods were called and in what order.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CodeBlockTest {

    /**
     * Each method appends its own name to ran before doing anything else, so the list shows which
     * methods ran and in what order. fail also appends before it throws, so the list shows it was
     * attempted.
     */
    public static class Checkout extends ApptimizeTest {
        final List<String> ran = new ArrayList<>();

        @Override
        public void baseline() {
            ran.add("baseline");
        }

        public void green() {
            ran.add("green");
        }

        public void fail() {
            ran.add("fail");
            throw new IllegalStateException("variant failed");
        }

        /**
         * Declares a checked exception in its signature; the second test shows runTest runs
         * baseline instead of such a method.
         */
        public void checked() throws Exception {
            ran.add("checked");
        }
    }

    @Test
    public void runTestRunsTheEnrolledVariantsMethod() throws Exception {
        try (SdkFixture sdk = new SdkFixture().setup()) {
            SdkFixture.enroll(SdkFixture.twoVariants());
            Checkout test = new Checkout();
            // runTest returns null when the chosen method finishes without throwing; for the
            // checkout test, only green is recorded.
            assertNull(Apptimize.runtime.runTest("checkout", test));
            assertEquals(Arrays.asList("green"), test.ran);
        }
    }

    @Test
    public void baselineRunsWithoutAVariantMethod_theVariantsRuntimeExceptionIsReturned() throws Exception {
        try (SdkFixture sdk = new SdkFixture().setup()) {
            SdkFixture.enroll(SdkFixture.twoVariants());
            Checkout test = new Checkout();
            // no variant for this test: the default method name is hidden (""), no method has it
            assertNull(Apptimize.runtime.runTest("unknown", test));
            // the variant names a method the test lacks; one that declares a checked exception is not run
            assertNull(Apptimize.runtime.runTest("missing", test));
            assertNull(Apptimize.runtime.runTest("checked", test));
            // One baseline per call above; the checked method never ran.
            assertEquals(Arrays.asList("baseline", "baseline", "baseline"), test.ran);

            // A runtime exception from the variant's method is returned rather than thrown, and
            // fail was recorded before it threw.
            RuntimeException thrown = Apptimize.runtime.runTest("failing", test);
            assertEquals("variant failed", thrown.getMessage());
            // the editor's preview names the method itself
            assertNull(Apptimize.runtime.invokeOverride(test, "checkout", "green"));
            assertEquals(Arrays.asList("baseline", "baseline", "baseline", "fail", "green"), test.ran);
        }
    }
}
