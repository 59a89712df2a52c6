/*
 * Checks that setup builds the runtime's service and data store and requests the app key's
 * metadata from the server, and that shutdown leaves the SDK not set up.
 */
package com.apptimize;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {

    @Test
    public void setupJoinsThePartsAndFetchesMetadata_shutdownStopsThem() throws Exception {
        try (SdkFixture sdk = new SdkFixture().setup()) {
            assertTrue(Apptimize.isSetUp());
            assertNotNull(Apptimize.runtime.getService());
            assertNotNull(Apptimize.runtime.getDataStore());
            // The request list serves as the failure message, so a miss shows which paths were
            // requested.
            assertTrue(sdk.server.getRequests().toString(), SdkFixture.await(() -> sdk.server.getRequests().contains("/KEY1")));
            Apptimize.shutdown();
            SdkFixture.idle();
            assertFalse(Apptimize.isSetUp());
        }
    }
}
