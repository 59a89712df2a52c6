/*
 * Checks how experiment variables resolve after enrollment in the two-variant experiment. A known
 * name gives the variant's value, and an unknown name gives the variable's default. A name whose
 * stored value has another type also gives the default and logs a VARIABLE_MISMATCH error.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class VariableTest {

    @Test
    public void getVariableGivesTheVariantsValues_elseTheDefault() throws Exception {
        try (SdkFixture sdk = new SdkFixture().setup()) {
            ApptimizeVar<String> title = ApptimizeVar.createString("title", "Buy");
            ApptimizeVar<Integer> count = ApptimizeVar.createInteger("count", 1);
            SdkFixture.enroll(SdkFixture.twoVariants());
            // value() reads through the loader on the main thread, getVariable directly
            assertEquals("Buy now", title.value());
            assertEquals(Integer.valueOf(3), Apptimize.runtime.getVariable(count));
            // No variant defines "unknown", so the lookup falls back to the default true.
            assertEquals(Boolean.TRUE, Apptimize.runtime.getVariable(ApptimizeVar.createBoolean("unknown", true)));
        }
    }

    @Test
    public void aTypeMismatchIsReportedAndGivesTheDefault() throws Exception {
        try (SdkFixture sdk = new SdkFixture().setup()) {
            SdkFixture.enroll(SdkFixture.twoVariants());
            // Clearing the log first means the error found below comes from this lookup alone.
            ShadowLog.clear();
            // the variant's price is a Double
            assertEquals(Integer.valueOf(4), Apptimize.runtime.getVariable(ApptimizeVar.createInteger("price", 4)));
            // The error handler logs under its simple class name as tag, and the message must name
            // the error code.
            assertTrue(ShadowLog.getLogsForTag(ApptimizeErrorHandler.class.getSimpleName()).stream()
                    .anyMatch(log -> log.msg.contains(ErrorCode.VARIABLE_MISMATCH.name())));
        }
    }
}
