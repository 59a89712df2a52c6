package com.apptimize;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MetadataTest {

    private static boolean parseErrorLogged(Class<?> type) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ActionSink.logTag)) {
            Throwable t = item.throwable;
            if (item.type == Log.ERROR && t != null && (type.isInstance(t) || type.isInstance(t.getCause())
                    || (t.getCause() != null && type.isInstance(t.getCause().getCause())))) {
                return true;
            }
        }
        return false;
    }

    private static void restart(SdkFixture sdk) {
        Apptimize.shutdown();
        SdkFixture.idle();
        ShadowLog.clear();
        sdk.setup();
    }

    @Test
    public void missingMetadataIsRetriedReleasesTheWaitAndIsPolled_malformedMetadataEndsInTheParseErrorPath() throws Exception {
        try (SdkFixture sdk = new SdkFixture().setup()) {
            assertTrue(sdk.server.getRequests().toString(), SdkFixture.await(() ->
                    sdk.server.getRequests().size() >= 2 && Apptimize.metadataLatch.getCount() == 0));
            assertEquals(Collections.nCopies(2, "/KEY1"), sdk.server.getRequests().subList(0, 2));
            assertTrue("polled again after the interval", SdkFixture.await(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                return sdk.server.getRequests().size() >= 4;
            }));

            File file = new File(sdk.folder, "KEY1");
            Files.write(file.toPath(), "{\"revision\":".getBytes("UTF-8"));   // not JSON
            restart(sdk);
            assertTrue(SdkFixture.await(() -> parseErrorLogged(ParseFailure.class)));

            Files.write(file.toPath(), "{\"revision\":1}".getBytes("UTF-8")); // JSON, not metadata
            restart(sdk);
            assertTrue(SdkFixture.await(() -> parseErrorLogged(JSONException.class)));
            assertNull(Apptimize.runtime.getService().getCurrentVersion());
        }
    }

    @Test
    public void storedStateEnrollsTheSameAtTheNextStartWithoutTheServer() throws Exception {
        try (SdkFixture sdk = new SdkFixture().setup()) {
            EnrollmentTest.enrollGoldUser();
            long variant = Apptimize.runtime.getTestInfos().get("gold").getEnrolledVariantId();
            Apptimize.shutdown();
            SdkFixture.idle();
            sdk.server.stop();
            sdk.setup();
            assertEquals(Long.valueOf(7), Apptimize.runtime.getService().getCurrentVersion());
            Apptimize.runtime.setAttribute(AttributeScope.CUSTOM, "plan", "gold"); // the app sets it at each start
            assertEquals(Collections.singleton("gold"), Apptimize.runtime.getTestInfos().keySet());
            assertEquals(variant, Apptimize.runtime.getTestInfos().get("gold").getEnrolledVariantId());
        }
    }
}
