/*
 * Checks how setup handles the Properties passed to it. A key that is not accepted, or an interval
 * that is not a number, ends setup with a logged SetupException. Poll and flush intervals are
 * raised to a 3000 ms floor, and padded values are trimmed in place.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Properties;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    // The readers' keys are all "" (hidden strings): "" is the one key the validation takes, and it is read as
    // every setting at once.
    private static Properties props(String key, String value) {
        Properties p = new Properties();
        p.setProperty(key, value);
        return p;
    }

    @Test
    public void rejectedKeyOrNonNumberIntervalEndsInSetupException_intervalsHaveA3000msFloor() throws Exception {
        // The fixture is not set up here; each setup call below brings its own Properties.
        try (SdkFixture sdk = new SdkFixture()) {
            Apptimize.clientSettingsOverride = new ClientSettings(sdk.server.getBaseUrl(),
                    sdk.server.getBaseUrl() + "/results", null, 3000L, 3000L, null, false);
            // Each bad set must leave the SDK not set up. The count of two logged SetupExceptions
            // below means one per attempt.
            for (Properties bad : new Properties[] {props("no.such.key", "x"), props("", "not a number")}) {
                Apptimize.setup(sdk.app, "KEY1", new ApptimizeOptions(), bad);
                SdkFixture.idle();
                assertFalse(Apptimize.isSetUp());
            }
            assertEquals(2, ShadowLog.getLogsForTag(Apptimize.logTag).stream()
                    .filter(item -> item.throwable instanceof SetupException).count());

            // 100 is below the floor and comes back as 3000, 5000 passes unchanged, and no entry
            // gives null.
            assertEquals(Long.valueOf(3000), ApptimizeRuntime.readPollInterval(props("", "100")));
            assertEquals(Long.valueOf(3000), ApptimizeRuntime.readFlushInterval(props("", "100")));
            assertEquals(Long.valueOf(5000), ApptimizeRuntime.readPollInterval(props("", "5000")));
            assertNull(ApptimizeRuntime.readPollInterval(new Properties()));

            Properties padded = props("", " 100 ");
            Apptimize.setup(sdk.app, "KEY1", new ApptimizeOptions(), padded);
            SdkFixture.idle();
            assertTrue("accepted key, value trimmed", Apptimize.isSetUp());
            // Setup writes the trimmed value back into the caller's own Properties object.
            assertEquals("100", padded.getProperty(""));
        }
    }
}
